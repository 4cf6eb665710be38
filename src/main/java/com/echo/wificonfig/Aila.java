/*
 * Scans for Bluetooth LE peripherals whose name contains "ailalala", connects to each one and
 * sends it a two-frame configuration: an "SID" frame and then a "PAS" frame. Each scan hit becomes
 * a state map in deviceInfoList and a row in mBleList. Posted messages and GATT callbacks then
 * take that device through connecting, an MTU request, service discovery and enabling
 * notifications on its ff01 characteristic. Callers first pass a context and a result handler to
 * setLightHandler, which starts scanning, and then call ConfigWifi. The device's notified reply
 * becomes EVENT_SUCCESS or EVENT_FAIL, and all of this state is static and shared.
 */
package com.echo.wificonfig;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The service instance only registers the adapter-state receiver and looks up the adapter.
 * Scanning, connecting and writing all run through the static members below, which callers use
 * directly.
 */
public class Aila extends Service {
    /**
     * Event codes sent as empty messages to callbackHandler. CONNECT follows a successful
     * notification setup, DISCONNECT follows a listed device dropping, and SUCCESS or FAIL follow
     * a notification whose text contains "OK" or "error".
     */
    public static final int EVENT_CONNECT = 1;
    public static final int EVENT_DISCONNECT = 2;
    public static final int EVENT_SUCCESS = 3;
    public static final int EVENT_FAIL = 4;

    /**
     * Shared adapter that every scan, connect and state check reads. It is filled by onCreate or,
     * if still null, by setLightHandler.
     */
    public static BluetoothAdapter bluetoothAdapter;
    /**
     * Assigned only by setLightHandler. The Android 12+ permission checks and connectGatt read it,
     * so setLightHandler must run before anything scans or connects.
     */
    public static Context context;
    /**
     * Caller's handler for the EVENT_ codes. Every send checks it for null, so events are dropped
     * until setLightHandler supplies one.
     */
    public static Handler callbackHandler;
    /**
     * Set by the four-argument ConfigWifi and read only when message 21 fires. A later call
     * therefore redirects a password frame that is still pending.
     */
    public static String targetAddress="";
    /**
     * Held between the SID write and the delayed password write. Messages 20 and 21 read the value
     * present when they run, not the value present when they were posted.
     */
    public static String password="";


    public Aila() {
    }

    /**
     * Returns no binder, so clients start the service instead of binding to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The receiver is registered before the BLE and adapter checks below. That way onDestroy's
        // unconditional unregisterReceiver always has a matching registration, even when an early
        // return is taken.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        //注册监听广播
        registerReceiver(stateReceiver, filter);
        //检查设备是否支持BLE功能
        //当系统不支持蓝牙功能时返回
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))//检查BLE硬件功能
            return;
        //获取蓝牙适配器
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Stored in the static field so that setLightHandler, which only fetches an adapter while
        // this is null, reuses it.
        bluetoothAdapter = bluetoothManager.getAdapter();
        //设备不支持蓝牙时返回
        if (null == bluetoothAdapter)
            return;
        bluetoothAdapter.getState();
    }

    @Override
    public void onDestroy() {
        // Only undoes the registration made in onCreate; scans and GATT connections are left as
        // they are.
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }


    /**
     * Frame prefixes. Each outgoing frame is the header, the text and a trailing zero byte, so
     * "SID" plus "home" becomes the eight bytes S I D h o m e 0.
     */
    final static String SID_HEADER = "SID";
    final static String PASS_HEADER = "PAS";
    /**
     * One row per discovered device, in the same order as deviceInfoList. Rows are appended
     * together with the maps in onLeScan and removed at the same index, which is how
     * onDescriptorWrite finds the row to mark connected.
     */
    public static List<BleItem> mBleList = new ArrayList<BleItem>();

    /**
     * The standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it on the ff01 characteristic asks the peripheral to send
     * notifications.
     */
    public static final UUID notifyDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Holds one HashMap per device, keyed by "addr". Each map holds flags such as connecting,
     * connect and notify, the counters logincount and notifycount, fields parsed from the
     * advertisement, the BluetoothGatt and the characteristics found in discovery. Every lookup is
     * a linear search by address, and each removal shifts the indices of later entries.
     */
    public static ArrayList deviceInfoList = new ArrayList();

    // main handler
    public static Handler messageHandler = new Handler() {
        // Built with the no-argument Handler constructor, so it runs on the looper of the thread
        // that first initializes Aila. Message 2 advances the connection queue and 5 connects the
        // address in the bundle. Message 7 retries notification setup, 9 starts scanning, 11 turns
        // the adapter on, and 12 resets an unconnected entry before advancing the queue. Messages
        // 20 and 21 send the password frame.
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message message) {
            // The address comes from the bundle's "addr" entry. Index stays -1 when there is no
            // bundle or no entry matches, and then cases 7 and 12 do nothing.
            String deviceAddress = "";
            int index = -1;
            Bundle bundle = message.getData();
            if (bundle != null && message.getData() != null) {
                deviceAddress = message.getData().getString("addr");
                if (deviceInfoList.size() > 0) {
                    for (int j = 0; j < deviceInfoList.size(); j++) {
                        String itemAddress = (String) ((Map) deviceInfoList.get(j)).get("addr");
                        if (itemAddress.equals(deviceAddress)) {
                            index = j;
                            break;
                        }
                    }
                }
            }

            // The password frame is rebuilt on every message from the current static password,
            // though only cases 20 and 21 send it. For example, password "abc" gives "PASabc" plus
            // a zero, seven bytes in all.
            String password2 = PASS_HEADER + password;
            byte[] src = password2.getBytes();
            byte[] bytes = new byte[src.length + 1];
            for (int k = 0; k < src.length; k++) {
                bytes[k] = src[k];
            }
            bytes[src.length] = 0;

            switch (message.what) {
                case 2:
                    connectNextDevice();
                    break;
                case 5:
                    connectDevice((String) message.getData().get("addr"));
                    break;
                // Retries notification setup until onDescriptorWrite sets notify. Each pass with
                // notifycount below 2 increments the count, enables the notification, writes the
                // descriptor and reposts itself after 500 ms. Counts 0 and 1 each make one
                // attempt, so the pass that finds count 2, about one second in, disconnects the
                // device instead.
                case 7:
                    try {
                        if (index >= 0) {
                            if ((((Map) deviceInfoList.get(index)).get("notify_characteristic")) != null) {
                                if (!(Boolean) ((Map) deviceInfoList.get(index)).get("notify")) {
                                    BluetoothGatt gatt = (BluetoothGatt) ((Map) deviceInfoList.get(index)).get("gatt");
                                    BluetoothGattCharacteristic notifyChar = (BluetoothGattCharacteristic) (((Map) deviceInfoList.get(index)).get("notify_characteristic"));
                                    int notifyCount = (int) ((Map) deviceInfoList.get(index)).get("notifycount");
                                    if (notifyCount < 2) {
                                        ((Map) deviceInfoList.get(index)).put("notifycount", notifyCount + 1);

                                        // Turns on local delivery for the characteristic. The
                                        // descriptor write below is what reaches the peripheral,
                                        // and its result arrives in onDescriptorWrite.
                                        gatt.setCharacteristicNotification(notifyChar, true);
                                        BluetoothGattDescriptor descriptor = notifyChar.getDescriptor(notifyDescriptorUuid);
                                        if (descriptor != null) {
                                            //注册notime后，一定要添加这两句代码
                                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                            gatt.writeDescriptor(descriptor);
                                        } else { // 如果匹配不到应该调用以下方法
                                            // Without the configuration descriptor notifications
                                            // cannot be turned on, so the device is disconnected.
                                            // The repost below still happens.
                                            if (gatt != null) {
                                                gatt.disconnect();
                                            }
                                        }
                                        Message msg = new Message();
                                        msg.what = 7;
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putString("addr", deviceAddress);
                                        msg.setData(bundle2);
                                        messageHandler.sendMessageDelayed(msg, 500);
                                    } else {
                                        if (gatt != null) {
                                            gatt.disconnect();
                                        }
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        // Any exception in this case, for example a missing map value that is
                        // unboxed, is caught and ignored. Because the repost is the last step,
                        // such an exception ends the retry chain for that device.
                        e.getMessage();
                    }
                    break;
                case 9:
                    // On Android 12 and later scanning needs BLUETOOTH_SCAN. Without it the method
                    // returns before super.handleMessage and no scan starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Uses the legacy startLeScan API. The scan keeps running until
                    // setLightHandler or the state receiver calls stopLeScan.
                    bluetoothAdapter.startLeScan(leScanCallback);
                    break;
                case 11:
                    bluetoothAdapter.enable();
                    break;
                case 12:
                    // Only an entry whose connect flag is still false is reset, its GATT closed
                    // and the queue advanced; an entry that is already connected is left alone.
                    // The reset entry now has connecting false, so connectNextDevice picks it
                    // again if it is the first such entry.
                    if (index >= 0) {
                        if (!(Boolean) ((Map) deviceInfoList.get(index)).get("connect")) {
                            BluetoothGatt gatt = (BluetoothGatt) ((Map) deviceInfoList.get(index)).get("gatt");
                            ((Map) deviceInfoList.get(index)).put("logincount", 0);
                            ((Map) deviceInfoList.get(index)).put("connecting", false);
                            ((Map) deviceInfoList.get(index)).put("connect", false);
                            ((Map) deviceInfoList.get(index)).put("login", false);
                            ((Map) deviceInfoList.get(index)).put("notify", false);
                            ((Map) deviceInfoList.get(index)).put("notifycount", 0);
                            try {
                                gatt.close();
                            } catch (Exception e) {

                            }
                            connectNextDevice();
                        }
                    }
                    break;
                case 20:
                    // Message 20 sends to every listed device and message 21 only to
                    // targetAddress. Each is posted 500 ms after the matching ConfigWifi call
                    // writes the SID frame.
                    writeBytesToAll(bytes);
                    break;
                case 21:
                    sendData(Aila.targetAddress, bytes);
                    break;
            }
            super.handleMessage(message);
        }
    };

    //创建枚举回调实例
    public static BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Only devices whose name contains "ailalala" are considered. A new address is added once,
        // and a repeated hit only refreshes its exist flag and rssi.
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Reading the device name needs BLUETOOTH_CONNECT on Android 12 and later, so results
            // are ignored without that grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (device.getName() != null && (device.getName()).contains("ailalala")) {
                String address = device.getAddress();
                boolean exist = false;
                int index = 0;
                if (deviceInfoList.size() > 0) {
                    for (int idx = 0; idx < deviceInfoList.size(); idx++) {
                        String itemAddress = (String) ((Map) deviceInfoList.get(idx)).get("addr");
                        if (itemAddress.equals(address)) {
                            exist = true;
                            index = idx;
                            break;
                        }
                    }
                }
                if (!exist) {
                    byte[] data = new byte[6];
                    // An entry is created only when the scan record is longer than 8 bytes and the
                    // address splits into six octets. Otherwise nothing is stored, and the next
                    // hit treats the device as new again.
                    if (scanRecord != null && scanRecord.length > 8) {
                        String[] addressString = address.split(":");
                        if (addressString.length == 6) {
                            for (int i = 0; i < 6; i++) {
                                // Each hex octet is parsed into a byte. The last one, data[5], is
                                // stored as "random" and is XORed into every byte later written to
                                // this device.
                                int value = Integer.valueOf(addressString[i], 16);
                                data[i] = (byte) (value & 0xff);
                            }

                            String uuid = "";
                            // Bytes 9 through 24 become 32 hex digits, with a dash after bytes 12,
                            // 14, 16 and 18, which gives the 8-4-4-4-12 UUID grouping.
                            for (int j = 9; j < 25; j++) {
                                uuid += String.format("%02X", scanRecord[j]);
                                if (j == 12 || j == 14 || j == 16 || j == 18)
                                    uuid += "-";
                            }

                            // Major and minor are read as big-endian 16-bit values. Masking with
                            // 0xff00 and 0xff removes sign extension, so bytes 0x80 and 0x01 give
                            // 0x8001 = 32769 rather than a negative number.
                            int major = (((scanRecord[25] << 8) & 0xff00) | (scanRecord[26] & 0xff));
                            int minor = (((scanRecord[27] << 8) & 0xff00) | (scanRecord[28] & 0xff));
                            // The transmit power byte stays signed, so 0xC5 is stored as -59.
                            byte txpower = scanRecord[29];


                            // A new entry starts with all flags false and counters at zero, plus
                            // the advertisement fields. connectDevice later adds "gatt", and
                            // onServicesDiscovered adds the characteristics.
                            Map map = new HashMap();
                            map.put("addr", address);
                            map.put("login", false);
                            map.put("notify", false);
                            map.put("logincount", 0);
                            map.put("notifycount", 0);
                            map.put("testing", false);
                            map.put("result", 0);
                            map.put("reconnect", 0);
                            map.put("connecting", false);
                            map.put("connect", false);
                            map.put("exist", true);
                            map.put("uuid", uuid);
                            map.put("rssi", rssi);
                            map.put("major", major);
                            map.put("minor", minor);
                            map.put("txpower", (int) txpower);
                            map.put("battery_read", false);
                            map.put("uuid_read", false);
                            map.put("txpower_read", false);
                            map.put("interval_read", false);
                            map.put("major_read", false);
                            map.put("minor_read", false);
                            map.put("working", false);
                            map.put("random", data[5]);
                            String name = device.getName();
                            map.put("name", name);

                            deviceInfoList.add(map);

                            // Added in the same step as the map so that both lists use the same
                            // index for this device.
                            BleItem bleItem = new BleItem(name, address, false);
                            mBleList.add(bleItem);

                            Message message = new Message();
                            message.what = 5;

                            Bundle bundle = new Bundle();
                            bundle.putCharSequence("addr", address);
                            message.setData(bundle);
                            // Connections are staggered at 200 ms plus 200 ms for each earlier
                            // entry not yet notified. With three earlier entries, one of them
                            // notified, the delay is 200 + 2 × 200 = 600 ms. The loop stops before
                            // the last element, which is the entry just added.
                            int delayTime = 200;
                            if (deviceInfoList.size() > 1) {
                                for (int idx = 0; idx < deviceInfoList.size() - 1; idx++) {
                                    if (!(Boolean) ((Map) deviceInfoList.get(idx)).get("notify")) {
                                        delayTime += 200;
                                    }
                                }
                            }
                            messageHandler.sendMessageDelayed(message, delayTime);
                        }
                    }
                } else {
                    ((Map) deviceInfoList.get(index)).put("exist", true);
                    ((Map) deviceInfoList.get(index)).put("rssi", rssi);
                }
            }
        }
    };

    /**
     * Writes the SID frame directly to addr and schedules message 21, which sends the password
     * frame to the same address 500 ms later. Removing any pending message 21 first means repeated
     * calls within that window send the password only once, using the latest password and address.
     * A null or empty addr or SID, or a null password, makes the call do nothing.
     */
    public static void ConfigWifi(String addr, String sid, String password) {
        if (sid != null && password != null && addr != null && !addr.equals("") && !sid.equals("")) {
            String sid2 = SID_HEADER + sid;
            Aila.password = password;
            Aila.targetAddress = addr;
            try {
                // The SID is encoded as UTF-8 before the zero terminator is appended.
                byte[] src = sid2.getBytes("UTF-8");
                byte[] bytes = new byte[src.length + 1];
                for (int i = 0; i < src.length; i++)
                    bytes[i] = src[i];
                bytes[src.length] = 0;
                sendData(addr, bytes);
                messageHandler.removeMessages(21);
                messageHandler.sendEmptyMessageDelayed(21, 500);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Works like the four-argument form but broadcasts. The SID frame goes to every listed device
     * that has a write characteristic, and message 20 sends the password frame to all of them 500
     * ms later. An empty SID is accepted here.
     */
    public static void ConfigWifi(String sid, String password) {
        if (sid != null && password != null) {
            String sid2 = SID_HEADER + sid;
            Aila.password = password;
            try {
                byte[] src = sid2.getBytes("UTF-8");
                byte[] bytes = new byte[src.length + 1];
                for (int i = 0; i < src.length; i++)
                    bytes[i] = src[i];
                bytes[src.length] = 0;
                writeBytesToAll(bytes);
                messageHandler.removeMessages(20);
                messageHandler.sendEmptyMessageDelayed(20, 500);
            } catch (Exception e) {

            }

        }
    }

    // 连接从设备
    public static boolean connectDevice(String deviceAddress) {
        // Finds the entry by address, marks it connecting and opens a GATT connection with
        // autoConnect false, storing the BluetoothGatt in the entry. Returns false for an unknown
        // address, an unresolved device or a missing BLUETOOTH_CONNECT grant. Otherwise it returns
        // true, even when connectGatt throws, because that exception is caught.
        boolean exist = false;
        int index = 0;
        if (deviceInfoList.size() > 0) {
            for (int i = 0; i < deviceInfoList.size(); i++) {
                String itemAddress = (String) ((Map) deviceInfoList.get(i)).get("addr");
                if (itemAddress.equals(deviceAddress)) {
                    exist = true;
                    index = i;
                    break;
                }
            }
        }
        if (exist) {
            try {
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                if (device == null) {
                    return false;
                }
                ((Map) deviceInfoList.get(index)).put("connecting", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                // From Android 8 the callbacks run on messageHandler's (main) thread, the only one
                // that then touches deviceInfoList and mBleList.
                BluetoothGatt bluetoothGatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_AUTO, BluetoothDevice.PHY_LE_1M_MASK, messageHandler)
                        : device.connectGatt(context, false, gattCallback);
                ((Map) deviceInfoList.get(index)).put("gatt", bluetoothGatt);
            } catch (Exception e) {
                e.getMessage();
            }
            return true;
        } else {
            return false;
        }
    }

    // 连接下一个未在连接中的设备
    public static void connectNextDevice() {
        // Picks the first entry whose connecting flag is false, marks it connecting so the next
        // call moves on, and posts message 5 for it after 20 ms. Nothing is posted when the list
        // is empty or every entry is already connecting.
        int index = -1;
        if (deviceInfoList.size() > 0) {
            for (int i = 0; i < deviceInfoList.size(); i++) {
                if (!(Boolean) ((Map) deviceInfoList.get(i)).get("connecting")) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                if ((Boolean) ((Map) deviceInfoList.get(index)).get("connecting")) {
                    return;
                }
                ((Map) deviceInfoList.get(index)).put("connecting", true);
                Message message = new Message();
                message.what = 5;

                Bundle bundle = new Bundle();
                bundle.putCharSequence("addr", (String) ((Map) deviceInfoList.get(index)).get("addr"));
                message.setData(bundle);
                messageHandler.sendMessageDelayed(message, 20);
            }
        }
    }

    // 发现服务
    public static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Every callback first finds the entry by the gatt's address. Setup runs in this order:
        // connected, requestMtu, onMtuChanged, discoverServices, onServicesDiscovered, message 7,
        // the descriptor write, and finally onDescriptorWrite.
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            int event = EVENT_CONNECT;
            boolean exist = false;
            String deviceAddress = gatt.getDevice().getAddress();
            int index = 0;
            if (deviceInfoList.size() > 0) {
                for (int i = 0; i < deviceInfoList.size(); i++) {
                    String itemAddress = (String) ((Map) deviceInfoList.get(i)).get("addr");
                    if (itemAddress.equals(deviceAddress)) {
                        exist = true;
                        index = i;
                        break;
                    }
                }
            }
            // On a connect with GATT_SUCCESS the entry is marked connected and a 247-byte MTU is
            // requested. Any other status resets the flags, closes the GATT and removes the device
            // from both lists. A connect from an address that is not listed just advances the
            // queue.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (exist) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        ((Map) deviceInfoList.get(index)).put("connect", true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        gatt.requestMtu(247);
                    } else {
                        ((Map) deviceInfoList.get(index)).put("logincount", 0);
                        ((Map) deviceInfoList.get(index)).put("connecting", false);
                        ((Map) deviceInfoList.get(index)).put("connect", false);
                        ((Map) deviceInfoList.get(index)).put("login", false);
                        ((Map) deviceInfoList.get(index)).put("notify", false);
                        ((Map) deviceInfoList.get(index)).put("notifycount", 0);
                        try {
                            gatt.close();
                        } catch (Exception e) {

                        }
                        if (mBleList.size() > index) {
                            mBleList.remove(index);
                        }
                        deviceInfoList.remove(index);
                    }
                } else {
                    connectNextDevice();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                messageHandler.sendEmptyMessage(6);
                try {
                    gatt.close();
                } catch (Exception e) {

                }
                if (exist) {
                    if (mBleList.size() > index) {
                        mBleList.remove(index);
                    }
                    deviceInfoList.remove(index);
                    if (callbackHandler != null) {
                        callbackHandler.sendEmptyMessage(EVENT_DISCONNECT);
                    }
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // Discovery starts only after a successful MTU exchange. After a failure, setup for
            // that device goes no further.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String deviceAddress = gatt.getDevice().getAddress();
            int index = 0;
            boolean exist = false;
            if (deviceInfoList.size() > 0) {
                for (int j = 0; j < deviceInfoList.size(); j++) {
                    String itemAddress = (String) ((Map) deviceInfoList.get(j)).get("addr");
                    if (itemAddress.equals(deviceAddress)) {
                        exist = true;
                        index = j;
                        break;
                    }
                }
            }
            // An unknown address advances the queue. A failed discovery, or a first service
            // without characteristics, resets the entry, closes it and removes it; a null device
            // name disconnects and removes it. Otherwise characteristics are matched by UUID
            // substring, and the device is kept only if ff01 or ff02 was found.
            if (exist) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    boolean write = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    if (gatt.getDevice().getName() != null) {
                        if (((String) ((Map) deviceInfoList.get(index)).get("name")).equals("")) {
                            String name = gatt.getDevice().getName();
                            ((Map) deviceInfoList.get(index)).put("name", name);
                            try {
                                gatt.disconnect();
                            } catch (Exception e) {

                            }
                        }
                        List<BluetoothGattService> serviceList = gatt.getServices();

                        if (serviceList != null && serviceList.size() > 0
                                && serviceList.get(0).getCharacteristics() != null && serviceList.get(0).getCharacteristics().size() > 0) {
                            for (BluetoothGattService ser : serviceList) {
                                Map map = new HashMap();
                                String uuid = ser.getUuid().toString();
                                // Matching runs on the lower-case string form of each UUID. Here
                                // 180f is the standard Battery Service and 2a19 its Battery Level
                                // characteristic.
                                if (uuid.contains("180f")) {
                                    List<BluetoothGattCharacteristic> chList =
                                            ser.getCharacteristics();
                                    for (BluetoothGattCharacteristic cha : chList) {
                                        uuid = cha.getUuid().toString();
                                        if (uuid.contains("2a19")) {
                                            ((Map) deviceInfoList.get(index)).put("battery_characteristic", cha);
                                        }
                                    }
                                }
                                // Inside the 00ff service, ff01 becomes both the write and the
                                // notify characteristic and schedules message 7 after 100 ms. ff02
                                // also sets the write characteristic and is read once, so
                                // whichever of the two comes later wins. The ffbX UUIDs are stored
                                // under their own keys.
                                if (uuid.contains("00ff")) {
                                    List<BluetoothGattCharacteristic> chList =
                                            ser.getCharacteristics();
                                    for (BluetoothGattCharacteristic cha : chList) {
                                        uuid = cha.getUuid().toString();
                                        if (uuid.contains("ff01")) {
                                            ((Map) deviceInfoList.get(index)).put("write_characteristic", cha);
                                            ((Map) deviceInfoList.get(index)).put("notify_characteristic", cha);
                                            Message msg = new Message();
                                            msg.what = 7;
                                            Bundle bundle2 = new Bundle();
                                            bundle2.putString("addr", deviceAddress);
                                            msg.setData(bundle2);
                                            messageHandler.sendMessageDelayed(msg, 100);
                                            write = true;
                                        }
                                        if (uuid.contains("ffb1")) {
                                            ((Map) deviceInfoList.get(index)).put("uuid_characteristic", cha);
                                        } else if (uuid.contains("ff02")) {
                                            ((Map) deviceInfoList.get(index)).put("write_characteristic", cha);
                                            gatt.readCharacteristic(cha);
                                            write = true;
                                        } else if (uuid.contains("ffb3")) {
                                            ((Map) deviceInfoList.get(index)).put("minor_characteristic", cha);
                                        } else if (uuid.contains("ffb4")) {
                                            ((Map) deviceInfoList.get(index)).put("name_characteristic", cha);
                                        } else if (uuid.contains("ffb5")) {
                                            ((Map) deviceInfoList.get(index)).put("interval_characteristic", cha);
                                        } else if (uuid.contains("ffb7")) {
                                            ((Map) deviceInfoList.get(index)).put("txpower_characteristic", cha);
                                        } else if (uuid.contains("fff7")) {
                                            // fff7 不处理
                                        }else if (uuid.contains("ffb6")) {
                                            ((Map) deviceInfoList.get(index)).put("enable_characteristic", cha);
                                        }
                                    }
                                }
                            }
                            // With neither ff01 nor ff02 the device is disconnected and removed
                            // from both lists at once. The later disconnect callback then finds no
                            // entry and sends no EVENT_DISCONNECT.
                            if (!write) {
                                gatt.disconnect();
                                if (mBleList.size() > index) {
                                    mBleList.remove(index);
                                }
                                deviceInfoList.remove(index);
                            }
                        } else {
                            ((Map) deviceInfoList.get(index)).put("logincount", 0);
                            ((Map) deviceInfoList.get(index)).put("connecting", false);
                            ((Map) deviceInfoList.get(index)).put("connect", false);
                            ((Map) deviceInfoList.get(index)).put("login", false);
                            ((Map) deviceInfoList.get(index)).put("notify", false);
                            ((Map) deviceInfoList.get(index)).put("notifycount", 0);
                            try {
                                gatt.close();
                            } catch (Exception e) {

                            }
                            if (mBleList.size() > index) {
                                mBleList.remove(index);
                            }
                            deviceInfoList.remove(index);
                        }
                    } else {
                        gatt.disconnect();
                        if (mBleList.size() > index) {
                            mBleList.remove(index);
                        }
                        deviceInfoList.remove(index);
                    }
                } else {
                    ((Map) deviceInfoList.get(index)).put("logincount", 0);
                    ((Map) deviceInfoList.get(index)).put("connecting", false);
                    ((Map) deviceInfoList.get(index)).put("connect", false);
                    ((Map) deviceInfoList.get(index)).put("login", false);
                    ((Map) deviceInfoList.get(index)).put("notify", false);
                    ((Map) deviceInfoList.get(index)).put("notifycount", 0);
                    try {
                        gatt.close();
                    } catch (Exception e) {

                    }
                    if (mBleList.size() > index) {
                        mBleList.remove(index);
                    }
                    deviceInfoList.remove(index);
                }

            } else {
                connectNextDevice();
            }
        }

        // A successful descriptor write sets notify, which stops the message 7 retries, marks the
        // matching BleItem connected and sends EVENT_CONNECT. A failed write changes nothing here
        // and leaves the pending retry to act.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor,
                                      int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            String address = gatt.getDevice().getAddress();
            boolean register = false;
            int index = 0;
            if (deviceInfoList.size() > 0) {
                for (int j = 0; j < deviceInfoList.size(); j++) {
                    String itemAddress = (String) ((Map) deviceInfoList.get(j)).get("addr");
                    if (itemAddress.equals(address)) {
                        register = true;
                        index = j;
                        break;
                    }
                }
            }
            if (register) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    ((Map) deviceInfoList.get(index)).put("notify", true);
                    if (mBleList.size() > index) {
                        mBleList.get(index).setConnected(true);
                    }
                    if (callbackHandler != null) {
                        callbackHandler.sendEmptyMessage(EVENT_CONNECT);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            String address = gatt.getDevice().getAddress();
            boolean register = false;
            if (deviceInfoList.size() > 0) {
                for (int j = 0; j < deviceInfoList.size(); j++) {
                    String itemAddress = (String) ((Map) deviceInfoList.get(j)).get("addr");
                    if (itemAddress.equals(address)) {
                        register = true;
                        break;
                    }
                }
            }
            if (register) {
                Message msg = new Message();
            }
        }

        // A successful read sets only battery_read for 2a19 or interval_read for ffb5, without
        // storing the value. Reads of other characteristics, such as the ff02 read from discovery,
        // change no state.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String address = gatt.getDevice().getAddress();
            boolean register = false;
            int index = 0;
            if (deviceInfoList.size() > 0) {
                for (int j = 0; j < deviceInfoList.size(); j++) {
                    String itemAddress = (String) ((Map) deviceInfoList.get(j)).get("addr");
                    if (itemAddress.equals(address)) {
                        register = true;
                        index = j;
                        break;
                    }
                }
            }
            if (register) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    byte[] bytes = characteristic.getValue();
                    StringBuilder sb = new StringBuilder(bytes.length);
                    for (byte byteChar : bytes)
                        sb.append(String.format("%02X ", byteChar));

                    if (characteristic.getUuid().toString().contains("2a19")) {
                        ((Map) deviceInfoList.get(index)).put("battery_read", true);
                    } else if (characteristic.getUuid().toString().contains("ffb5")) {
                        ((Map) deviceInfoList.get(index)).put("interval_read", true);
                    }
                }
            }
        }

        // A notification on ff01 is the device's reply. It clears the entry's connecting flag, so
        // connectNextDevice may pick the entry again, and decodes the bytes with the default
        // charset. Text containing "OK" becomes EVENT_SUCCESS, and otherwise text containing
        // "error" becomes EVENT_FAIL. Any other text or an empty value sends nothing, and a reply
        // containing both words counts as success.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String address = gatt.getDevice().getAddress();
            boolean register = false;
            int index = 0;
            if (deviceInfoList.size() > 0) {
                for (int j = 0; j < deviceInfoList.size(); j++) {
                    String itemAddress = (String) ((Map) deviceInfoList.get(j)).get("addr");
                    if (itemAddress.equals(address)) {
                        register = true;
                        index = j;
                        break;
                    }
                }
            }
            if (register) {
                String uuid = characteristic.getUuid().toString();//从接收的特征值去获取对应特征值的 UUID
                if (uuid.contains("ff01")) {
                    byte[] data = characteristic.getValue();

                    ((Map) deviceInfoList.get(index)).put("connecting", false);

                    if (data.length > 0) {
                        String result = new String(data);
                        if (result.contains("OK"))
                        {
                            if (callbackHandler!=null){
                                callbackHandler.sendEmptyMessage(EVENT_SUCCESS);
                            }
                        }
                        else if (result.contains("error"))
                        {
                            if (callbackHandler!=null){
                                callbackHandler.sendEmptyMessage(EVENT_FAIL);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * XORs the frame with each device's "random" byte and writes it to that device's write
     * characteristic, skipping entries that have none. With random 0x3C, 'S' (0x53) is sent as
     * 0x6F and the zero terminator as 0x3C. Without BLUETOOTH_CONNECT the method returns at the
     * first device that has a characteristic, so nothing is written.
     */
    public static void writeBytesToAll(final byte[] bytes) {
        if (deviceInfoList.size() > 0)
        {
           byte[] newbytes = new byte[bytes.length];
           for (int i=0 ;i<deviceInfoList.size();i++)
           {
               BluetoothGatt gatt = (BluetoothGatt) ((Map) deviceInfoList.get(i)).get("gatt");
               byte value = (byte) ((((Map) deviceInfoList.get(i))).get("random"));
               for (int j=0;j<bytes.length;j++)
               {
                   newbytes[j] = (byte) (bytes[j] ^ value);
               }
               BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) ((Map) deviceInfoList.get(i)).get("write_characteristic");

               if (characteristic != null) {
                   characteristic.setValue(newbytes);
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                       return;
                   }
                   gatt.writeCharacteristic(characteristic);

               }
           }
        }
    }

    /**
     * Uses the same XOR encoding and write as writeBytesToAll, but only for entries whose address
     * equals addr. An empty list, an unknown address or a missing write characteristic writes
     * nothing and reports nothing.
     */
    public static void sendData(String addr,final byte[] bytes) {
        if (deviceInfoList.size() <= 0)
        {
            return;
        }
        byte[] newbytes = new byte[bytes.length];
        for (int i=0 ;i<deviceInfoList.size();i++) {

            String address = (String) ((Map) deviceInfoList.get(i)).get("addr");
            if (address == null || !address.equals(addr))
            {
                continue;
            }
            BluetoothGatt gatt = (BluetoothGatt) ((Map) deviceInfoList.get(i)).get("gatt");
            byte value = (byte) ((((Map) deviceInfoList.get(i))).get("random"));
            for (int j = 0; j < bytes.length; j++) {
                newbytes[j] = (byte) (bytes[j] ^ value);
            }
            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) ((Map) deviceInfoList.get(i)).get("write_characteristic");

            if (characteristic != null) {
                characteristic.setValue(newbytes);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                gatt.writeCharacteristic(characteristic);

           }
        }
    }
    /**
     * Stores the context and result handler, obtains the adapter if onCreate has not, stops any
     * running scan and posts message 9 to start a new scan 500 ms later. On Android 12 and later,
     * without BLUETOOTH_SCAN it returns right after storing the context and handler. Without an
     * adapter it shows a short toast instead.
     */
    @SuppressLint("NewApi")
    public static void setLightHandler(Context c, Handler h) {
        context = c;
        callbackHandler = h;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(c, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (bluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) c.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            messageHandler.sendEmptyMessageDelayed(9, 500);
        } else {
            Toast.makeText(c, "mBluetoothAdapter null", Toast.LENGTH_SHORT).show();
        }
    }

    // 监听蓝牙开关状态
    public static BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        // Follows adapter power changes using the shared adapter, which onCreate or
        // setLightHandler must already have set. When the adapter turns on, a scan is posted after
        // 200 ms. While it is turning off the scan is stopped, provided BLUETOOTH_SCAN is held on
        // Android 12 and later, and other states are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                bluetoothAdapter.getState();
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    messageHandler.sendEmptyMessageDelayed(9, 200);
                } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }

            }
        }
    };
}
