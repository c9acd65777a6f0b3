package org.libsdl.app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import org.qtproject.qt5.android.bindings.BluetoothMonitorReceiver;
import org.qtproject.qt5.android.bindings.GameDeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The main screen. It holds the video surface, the payment manager and the game-device list
 * where the native library reaches them, through mSingleton.
 */
public class SDLActivity extends Activity {
    private static final String TAG = "J-SDL";

    // The running activity; null before onCreate and after onDestroy.
    public static SDLActivity mSingleton;

    public RelativeLayout mLayout;
    public VideoSurfaceView mVideoSurface;
    public PayManager mPayManager;
    public final List<GameDeviceInfo> gameDevices = new ArrayList<>();
    /**
     * Set once the unsupported-resolution toast was shown, so it shows only once.
     */
    public boolean ToastRes = false;

    private BluetoothMonitorReceiver mBluetoothReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleton = this;
        LocalizedStrings.setLanguageConfig(LocalizedStrings.LANGS[LocalizedStrings.systemLangIndex()]);

        // VideoSurfaceView moves itself with RelativeLayout.LayoutParams.
        mLayout = new RelativeLayout(this);
        mVideoSurface = new VideoSurfaceView(this, null);
        mLayout.addView(mVideoSurface);
        setContentView(mLayout);

        mPayManager = new PayManager(this);

        mBluetoothReceiver = new BluetoothMonitorReceiver();
        mBluetoothReceiver.setCallBackObj(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mBluetoothReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBluetoothReceiver);
        if (mSingleton == this) mSingleton = null;
        super.onDestroy();
    }

    /**
     * PayManager reports an Alipay result here: pay_status 0 success, 1 failure, 2 cancel, and -1
     * (being confirmed) shows nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int status = intent.getIntExtra("pay_status", -1);
        Log.i(TAG, "pay result: status=" + status + ", code=" + intent.getIntExtra("pay_code", 0)
                + ", tag=" + intent.getStringExtra("pay_tag"));
        String[] text = status == 0 ? LocalizedStrings.pay_success
                : status == 1 ? LocalizedStrings.pay_failure
                : status == 2 ? LocalizedStrings.pay_cancel : null;
        if (text != null) {
            Toast.makeText(this, LocalizedStrings.get(text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from any thread; shows the toast on the running activity's UI thread.
     */
    public static void showToast(String message, int duration, int gravity, int xOffset, int yOffset) {
        final SDLActivity activity = mSingleton;
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity, message, duration);
            toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
        });
    }

    /**
     * Hides the system bars while video plays; a swipe brings them back for a moment.
     */
    public void autoShowSystemBars() {
        runOnUiThread(() -> {
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        });
    }

    /**
     * Brings the system bars back with the app's light look: transparent status bar, white
     * navigation bar, dark icons.
     */
    public void setThemeMode() {
        runOnUiThread(() -> {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.WHITE);
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
            controller.show(WindowInsetsCompat.Type.systemBars());
            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(true);
        });
    }

    public void setKeepAliveService(boolean on) {
        Intent intent = new Intent(this, KeepAliveService.class);
        if (on) {
            ContextCompat.startForegroundService(this, intent);
        } else {
            stopService(intent);
        }
    }

    /**
     * The display's largest supported mode, as "WxH@RATEHz", for the logs.
     */
    public String getMaxDisplayMode() {
        Display.Mode max = Arrays.stream(getWindowManager().getDefaultDisplay().getSupportedModes())
                .max(Comparator.comparingInt((Display.Mode mode) -> mode.getPhysicalWidth() * mode.getPhysicalHeight())
                        .thenComparingDouble(Display.Mode::getRefreshRate))
                .orElse(null);
        String text = max == null ? "" : max.getPhysicalWidth() + "x" + max.getPhysicalHeight() + "@" + max.getRefreshRate() + "Hz";
        Log.i(TAG, "MaxDisplayMode: " + text);
        return text;
    }

    /**
     * Adds every gamepad or joystick now present that the list does not hold yet.
     */
    public void gameDeviceAdd() {
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device == null || gameDevices.stream().anyMatch(info -> info.id == id)) continue;
            int sources = device.getSources();
            if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                GameDeviceInfo info = new GameDeviceInfo();
                info.id = id;
                info.name = device.getName();
                gameDevices.add(info);
                Log.i(TAG, "gameDeviceAdd: " + info.id + " " + info.name);
            }
        }
    }

    /**
     * Drops the entries whose device is gone.
     */
    public void gameDeviceRemove() {
        gameDevices.removeIf(info -> InputDevice.getDevice(info.id) == null);
    }
}
