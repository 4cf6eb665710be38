/**
 * Stand-in for the "ailalala" BLE Wi-Fi module (a device, not rebuilt here) and the Wi-Fi
 * networks around it, played over Robolectric's Bluetooth and WifiManager shadows; it needs those
 * shadows, so it is compiled with the tests (stubs/host/). The module advertises every second under its name
 * with a 30-byte beacon record; on connect it reports connected and offers service 000000ff with
 * characteristic ff01 and its 2902 descriptor (Robolectric's gatt answers the MTU request and
 * acknowledges the descriptor write). What the app writes on ff01 is XORed with the address's
 * last byte: the module undoes that, takes SID<ssid>\0 then PAS<password>\0 and notifies "OK" on
 * ff01 when the password is that of the network it was told to join, else "error".
 */
package ailalala

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

class AilaModule(val address: String, private val networks: List<Network>) {
    class Network(val ssid: String, val password: String, val frequency: Int, val level: Int)

    val name = "ailalala_" + address.takeLast(5).replace(":", "")
    private val main = Handler(Looper.getMainLooper())
    private val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
    private val key = address.takeLast(2).toInt(16)
    private val ff01 = BluetoothGattCharacteristic(
        UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"),
        BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
    )
    private val service = BluetoothGattService(UUID.fromString("000000ff-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY)

    init {
        ff01.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(ff01)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val link = shadowOf(gatt)
            link.addDiscoverableService(service)
            link.allowCharacteristicNotification(ff01)
            link.setGattCallback(Link(link.gattCallback))
            main.postDelayed({ link.notifyConnection(address) }, 100)
        }
        advertise()
    }

    private fun advertise() {
        val mac = address.split(":").map { it.toInt(16).toByte() }
        // Flags, then an iBeacon: 16-byte UUID, major and minor from the address, tx power; then the name.
        val record = byteArrayOf(2, 1, 6, 0x1A, 0xFF.toByte(), 0x4C, 0, 2, 0x15) + ByteArray(16) { (0xA0 + it).toByte() } +
            byteArrayOf(mac[2], mac[3], mac[4], mac[5], -59) + byteArrayOf((name.length + 1).toByte(), 9) + name.toByteArray()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).leScanCallbacks.toList().forEach { it.onLeScan(device, -48, record) }
        main.postDelayed(::advertise, 1000)
    }

    /** The phone's Wi-Fi radio ends a scan: the networks' results in WifiManager, then the system's broadcast. */
    fun finishWifiScan() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(networks.map {
            ScanResult().apply { SSID = it.ssid; frequency = it.frequency; level = it.level }
        })
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true))
    }

    /** The radio link: what Robolectric's gatt hands the app passes here, so the module hears the app's writes. */
    private inner class Link(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        private var notifying = false
        private var ssid: String? = null

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(gatt, status, newState)
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(gatt, mtu, status)
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (descriptor.uuid == CCCD) notifying = descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            app.onDescriptorWrite(gatt, descriptor, status)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val bytes = characteristic.value.map { (it.toInt() xor key).toByte() }.toByteArray()
            app.onCharacteristicWrite(gatt, characteristic, status)
            val text = String(bytes, Charsets.UTF_8).substringBefore('\u0000')
            when (text.take(3)) {
                "SID" -> ssid = text.drop(3)
                "PAS" -> {
                    val joined = networks.any { it.ssid == ssid && it.password == text.drop(3) }
                    main.postDelayed({ notify(gatt, if (joined) "OK" else "error") }, 300)
                }
            }
        }

        private fun notify(gatt: BluetoothGatt, text: String) {
            if (!notifying) return
            val value = text.toByteArray()
            ff01.value = value
            app.onCharacteristicChanged(gatt, ff01, value)
        }
    }

    companion object {
        private val CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
