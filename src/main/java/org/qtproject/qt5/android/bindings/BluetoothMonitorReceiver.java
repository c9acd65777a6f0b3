/*
 * Reacts to Bluetooth adapter and device broadcasts. Adapter state changes are shown as toasts.
 * Device connect and disconnect events are shown and also forwarded to the SDLActivity given
 * through setCallBackObj. Bond state changes are only logged, and any other action is logged with
 * its name.
 */
package org.qtproject.qt5.android.bindings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.util.Log;
import android.widget.Toast;

import org.libsdl.app.SDLActivity;

import java.io.OutputStream;

public class BluetoothMonitorReceiver extends BroadcastReceiver {
    private static final String TAG = "BluetoothMonitorReceiver";
    /**
     * Set by setCallBackObj, and it must be set before any ACL connect or disconnect broadcast
     * arrives, because those cases call it without a null check.
     */
    private SDLActivity mainActivity;
    BluetoothSocket socket = null;
    OutputStream socketOutput;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is ignored entirely.
        if (action != null) switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED: {
                // A missing EXTRA_STATE reads as 0, which matches none of the four adapter states
                // and falls to the default toast.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(context, "蓝牙已经关闭", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(context, "蓝牙已经打开", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Toast.makeText(context, "蓝牙正在关闭", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Toast.makeText(context, "蓝牙正在打开", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(context, "蓝牙内容更改", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            }
            case BluetoothDevice.ACTION_ACL_CONNECTED: {
                BluetoothDevice blueDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                ParcelUuid[] supportedUuids = blueDevice.getUuids();
                Toast.makeText(context, "蓝牙设备已连接", Toast.LENGTH_SHORT).show();
                // Each ACL connection notifies the activity, whatever kind of device connected.
                mainActivity.gameDeviceAdd();
                break;
            }
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                // Each ACL disconnection reports a removal, pairing with the gameDeviceAdd call
                // made on connect.
                mainActivity.gameDeviceRemove();
                Toast.makeText(context, "蓝牙设备已断开", Toast.LENGTH_SHORT).show();
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The bond state is read afresh for each test; a state other than the three listed
                // logs nothing.
                if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                    Log.d(TAG, "正在配对:" + device.getName());
                } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    Log.d(TAG, "完成配对:" + device.getName());
                } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    Log.d(TAG, "取消配对:" + device.getName());
                }
                break;
            }
            default:
                Log.d(TAG, "........blue action changed:" + action);
                break;
        }
    }

    /**
     * Must be called after the receiver is created and before it gets any device broadcast.
     */
    public void setCallBackObj(SDLActivity obj )
    {
        mainActivity=obj;
    }
}
