/*
 * Drives SDLActivity through AppRun.sdl, which marks privacy as agreed and follows the splash's
 * intent, so every test starts from the activity a returning user reaches. The tests reach the
 * Bluetooth receiver through broadcasts and the payment flow through mPayManager. They read the
 * outcome from Robolectric shadows: started and stopped intents, toasts, logs and registered
 * receivers. Broadcasts and posted work run only when AppRun.idle lets the main looper advance.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.view.Gravity;
import android.view.InputDevice;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.bindings.BluetoothMonitorReceiver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDLActivityTest {
    @Test
    public void launcherReachesSdlWithViewManagerAndReceiver() throws Exception {
        SDLActivity sdl = AppRun.sdl().get();
        // onCreate publishes the activity as mSingleton and adds the video surface as the layout's
        // first child.
        assertSame(sdl, SDLActivity.mSingleton);
        assertSame(sdl.mVideoSurface, sdl.mLayout.getChildAt(0));
        assertTrue(sdl.mPayManager != null);
        ShadowApplication.Wrapper receiver = shadowOf(AppRun.app()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof BluetoothMonitorReceiver).findFirst().get();
        // The four actions are adapter state change, ACL connect, ACL disconnect and bond state
        // change.
        assertEquals(4, receiver.intentFilter.countActions());
        assertTrue(receiver.intentFilter.hasAction(BluetoothDevice.ACTION_ACL_CONNECTED));
    }

    @Test
    public void bluetoothConnectAndDisconnectUpdateGameDevices() throws Exception {
        ActivityController<SDLActivity> controller = AppRun.sdl();
        SDLActivity sdl = controller.get();
        InputManager input = sdl.getSystemService(InputManager.class);
        // Only id 7 has the gamepad source. The keyboard at id 8 must be left out by the source
        // check in gameDeviceAdd.
        shadowOf(input).addInputDevice(InputDeviceBuilder.newBuilder().setId(7).setName("pad").setSources(InputDevice.SOURCE_GAMEPAD).build());
        shadowOf(input).addInputDevice(InputDeviceBuilder.newBuilder().setId(8).setName("keys").setSources(InputDevice.SOURCE_KEYBOARD).build());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");

        // The same connect is sent twice, and the list is still expected to hold one entry,
        // because gameDeviceAdd skips ids it already holds.
        sdl.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        sdl.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Broadcasts are delivered on the main looper, so the receiver sees nothing until the
        // looper idles.
        AppRun.idle(0);
        assertEquals(1, sdl.gameDevices.size());
        assertEquals(7, sdl.gameDevices.get(0).id);
        assertEquals("pad", sdl.gameDevices.get(0).name);

        // The input device is removed before the disconnect arrives, so InputDevice.getDevice(7)
        // returns null and gameDeviceRemove drops the entry.
        shadowOf(input).removeInputDevice(7);
        sdl.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        AppRun.idle(0);
        assertTrue(sdl.gameDevices.isEmpty());
        assertEquals("蓝牙设备已断开", ShadowToast.getTextOfLatestToast());

        // destroy runs onDestroy, which unregisters the receiver, so no receiver is left
        // registered.
        controller.destroy();
        assertTrue(shadowOf(AppRun.app()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void bluetoothStatesToastAndBondChangesOnlyLog() throws Exception {
        SDLActivity sdl = AppRun.sdl().get();
        // 99 matches none of the four adapter states. The texts pair with the states in order, and
        // the last text is the one expected for a value outside the four.
        int[] states = {BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_TURNING_ON, 99};
        String[] texts = {"蓝牙已经关闭", "蓝牙已经打开", "蓝牙正在关闭", "蓝牙正在打开", "蓝牙内容更改"};
        for (int i = 0; i < states.length; i++) {
            sdl.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, states[i]));
            AppRun.idle(0);
            assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        sdl.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        AppRun.idle(0);
        // The toast count stays at one per state, so the bond change adds no toast and is only
        // logged.
        assertEquals(states.length, ShadowToast.shownToastCount());
        assertTrue(ShadowLog.getLogsForTag("BluetoothMonitorReceiver").get(0).msg.startsWith("取消配对"));
    }

    @Test
    public void keepAliveServiceStartsAndStops() throws Exception {
        SDLActivity sdl = AppRun.sdl().get();
        // ContextCompat.startForegroundService records the intent as a started service, which the
        // next line reads back.
        sdl.setKeepAliveService(true);
        assertEquals(KeepAliveService.class.getName(), shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName());
        sdl.setKeepAliveService(false);
        assertEquals(KeepAliveService.class.getName(), shadowOf(AppRun.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void showToastFromAnotherThread() throws Exception {
        AppRun.sdl();
        // showToast reads mSingleton and posts to the UI thread. The toast therefore exists only
        // after the worker thread joins and the looper idles.
        Thread thread = new Thread(() -> SDLActivity.showToast("hello", 1, Gravity.BOTTOM, 0, 20));
        thread.start();
        thread.join();
        AppRun.idle(0);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // The gravity and offsets set inside the posted lambda must carry over to the shown toast.
        assertEquals(Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());
        assertEquals(20, ShadowToast.getLatestToast().getYOffset());
    }

    @Test
    public void weChatPaymentSendsPayReqAndBadJsonReportsFailure() throws Exception {
        SDLActivity sdl = AppRun.sdl().get();
        // lastRequest is cleared so the malformed case can show that no request was sent.
        WXAPIFactory.lastRequest = null;
        // The array holds a tag, a channel and a payload. With malformed JSON, the test expects an
        // intent carrying pay_status 1 and the tag instead of a request.
        sdl.mPayManager.receivePayData(new String[] {"t1", "WeiXin", "{bad"});
        assertNull(WXAPIFactory.lastRequest);
        Intent failure = shadowOf(sdl).getNextStartedActivity();
        assertEquals(1, failure.getIntExtra("pay_status", 9));
        assertEquals("t1", failure.getStringExtra("pay_tag"));

        // The payload keys fill the PayReq fields in order, with packageVal going to packageValue
        // and timestamp going to timeStamp. payTag keeps the latest tag.
        sdl.mPayManager.receivePayData(new String[] {"t2", "WeiXin", "{appid:a,partnerId:p,prepayId:r,packageVal:v,nonceStr:n,timestamp:s,sign:g}"});
        PayReq req = WXAPIFactory.lastRequest;
        assertEquals("a p r v n s g", String.join(" ", req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
        assertEquals("t2", PayManager.payTag);
    }

    @Test
    public void alipayResultReachesSdlAndShowsLocalizedToast() throws Exception {
        ActivityController<SDLActivity> controller = AppRun.sdl();
        // status, pay_status, pay_code and the toast in the system's language (en here).
        String[][] cases = {{"9000", "0", "9000", "Payment successful"}, {"6001", "2", "6001", "Payment cancelled"},
                {"8000", "-1", "8000", null}, {"busy", "1", "-1", "Payment failed"}};
        // Each row sets the status the payment returns. A non-numeric status such as busy expects
        // failure with pay_code -1, and 8000 expects pay_status -1.
        for (String[] c : cases) {
            PayTask.resultStatus = c[0];
            int toasts = ShadowToast.shownToastCount();
            Intent result = pay(controller.get(), "tag" + c[0]);
            assertEquals(Integer.parseInt(c[1]), result.getIntExtra("pay_status", 9));
            assertEquals(Integer.parseInt(c[2]), result.getIntExtra("pay_code", 9));
            assertEquals("tag" + c[0], result.getStringExtra("pay_tag"));
            // SINGLE_TOP lets the result reach the running SDLActivity through onNewIntent instead
            // of starting a new instance.
            assertTrue((result.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
            controller.newIntent(result);
            // For pay_status -1, onNewIntent shows no toast, so the count must not grow on that
            // row.
            assertEquals(toasts + (c[3] == null ? 0 : 1), ShadowToast.shownToastCount());
            if (c[3] != null) assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // resultStatus is static, so it is set to 4000 after the loop and later tests do not see
        // the last row's value.
        PayTask.resultStatus = "4000";
    }

    /**
     * The result intent may start after receivePayData returns. This helper polls up to 200 times,
     * idling the looper and sleeping 10 ms between tries, which gives about 2 s before it fails.
     */
    private static Intent pay(SDLActivity sdl, String tag) throws InterruptedException {
        sdl.mPayManager.receivePayData(new String[] {tag, "ZhiFuBao", "order"});
        for (int i = 0; i < 200; i++) {
            AppRun.idle(0);
            Intent next = shadowOf(sdl).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        throw new AssertionError("no pay result");
    }
}
