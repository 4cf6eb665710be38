/*
 * Drives MainActivity's Home tab with Robolectric against the back end. setUp signs in, clears
 * Aila's static device lists and builds a module with four networks. Tests tap the add icon and
 * answer the permission or Bluetooth-enable request, then use AppHost.runUntil to wait for the
 * search sheet to show the module as connected. The Wi-Fi tests tap that icon to open the list,
 * end the module's scan, pick a row by position, type a password and wait for the alert the
 * attempt ends in. Waits step the main looper 50 ms at a time, so each check sees what the app has
 * posted by then.
 */
package com.welrato.app

import ailalala.AilaModule
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.get
import com.echo.wificonfig.Aila
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The Home tab finds the "ailalala" module, connects it and gives it a Wi-Fi network. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * The test's application; the permission grants and the receiver check below act on it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set fresh in setUp; its address and name are what the connected-icon description and the
     * detail dialog are matched against.
     */
    private lateinit var module: AilaModule

    @Before
    fun setUp() {
        // Points Retrofit at the back end and drops the kept client, so the sign-in below uses
        // this test's application.
        AppHost.pointAppAtBackend()
        // Stores a user and tokens, as a phone login leaves them, before any MainActivity is
        // built.
        AppHost.signIn("13800000008")
        // Aila keeps its devices in statics: a new process starts with none.
        Aila.mBleList.clear()
        Aila.deviceInfoList.clear()
        Aila.bluetoothAdapter = null
        // With the adapter on, the search goes straight on after permissions; the Bluetooth test
        // turns it off itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Rows are later picked by list position: the list is expected as Study, Home-2G, Cafe, so
        // row 0 goes with bookshelf9 and row 1 with sunflower42.
        module = AilaModule(
            "24:0A:C4:5E:71:9B", listOf(
                AilaModule.Network("Home-2G", "sunflower42", 2437, -61),
                AilaModule.Network("Home-5G", "sunflower42", 5180, -40),
                AilaModule.Network("Study", "bookshelf9", 2412, -52),
                AilaModule.Network("Cafe", "espresso77", 2462, -80)
            )
        )
    }

    @Test
    fun searchConnectsTheModuleAndItsDetailShowsTheMac() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        addDeviceIcon(main).performClick()
        // The notice shown before the permission request; the request only follows its btn_iknow
        // tap.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_iknow).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        // containsAll rather than equality, so the request may carry more permissions than these
        // three.
        assertTrue(asked.requestedPermissions.toList().containsAll(
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)))
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // IntArray defaults to 0, which is PERMISSION_GRANTED, so this reports every permission
        // granted; the shadow grant above makes later permission checks agree.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))

        connectedHead(ShadowDialog.getLatestDialog())
        // Once the module is connected its row comes first in the container and the add icon stays
        // last, which addDeviceIcon relies on.
        val row = main.findViewById<LinearLayout>(R.id.connected_device_container)
        val name = row[0].findViewById<TextView>(R.id.device_name)
        assertEquals(module.name, name.text.toString())
        name.performClick()
        // Tapping the name opens a detail dialog whose MAC line is the module's address after the
        // prefix "MAC: ".
        assertEquals("MAC: ${module.address}", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.device_detail_mac).text.toString())
    }

    @Test
    fun deniedPermissionsOrBluetoothLeftOffStopTheSearch() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        addDeviceIcon(main).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_iknow).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        // Every result is PERMISSION_DENIED and nothing is granted, so the activity shows the
        // alert titled 权限错误 (permission error) instead of searching.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals("权限错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // Keeps the shadow so Bluetooth can be turned back on further down.
        val bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter()).apply { setEnabled(false) }
        addDeviceIcon(main).performClick()
        // With permissions held but the adapter off, the tap starts ACTION_REQUEST_ENABLE as an
        // activity expecting a result.
        val refused = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, refused.action)
        // Cancelling that request ends in the alert titled 蓝牙错误 (Bluetooth error).
        shadowOf(main).receiveResult(refused, Activity.RESULT_CANCELED, null)
        assertEquals("蓝牙错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        // A second try: the adapter is turned on before RESULT_OK is delivered, so once the result
        // arrives the search goes on and the module connects.
        addDeviceIcon(main).performClick()
        bluetooth.setEnabled(true)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        connectedHead(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aDeviceJoinsThePickedWifiNetwork() {
        val wifi = wifiSheet()
        val list = wifi.findViewById<ListView>(R.id.wifi_list_view)
        // Home-5G is expected to be left out, and the other three are expected in the order of
        // their last constructor values, -52, -61, -80.
        assertEquals(listOf("Study", "Home-2G", "Cafe"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as ScanResult).SSID })

        // Row 1 is Home-2G, whose password given to the module is sunflower42, so this join is
        // expected to end in 配网成功 (success).
        shadowOf(list).performItemClick(1)
        join(wifi, "sunflower42", "配网成功")
        wifi.dismiss()
        // Once the sheet is dismissed, no receiver may still be registered for scan results.
        assertFalse(shadowOf(app).hasReceiverForIntent(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)))
    }

    @Test
    fun onAndroid11TheModuleIsFoundWithoutTheAndroid12Permissions() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static field, so it is forced to 30 (Android 11) for this test and restored
        // in finally, whatever the outcome.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            // Only the older permissions are granted and no notice button is tapped, so the search
            // is expected to start without any Android 12 request.
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            addDeviceIcon(main).performClick()
            connectedHead(ShadowDialog.getLatestDialog())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun leavingWithTheWifiListOpenThenLosingTheModuleIsQuiet() {
        // Kept as the controller so the activity can be taken through pause, stop and destroy.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        openWifiList(main.get())
        main.pause().stop().destroy()
        // The GATT of Aila's only device entry reports a disconnect after the activity is gone;
        // single() fails unless the list holds exactly one device.
        shadowOf((Aila.deviceInfoList.single() as Map<*, *>)["gatt"] as BluetoothGatt).notifyDisconnection(module.address)
        // Ten seconds of looper time let any posted work run; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
    }

    @Test
    fun shortOrWrongPasswordsAreRefused() {
        val wifi = wifiSheet()
        // Row 0 is Study, whose module password is bookshelf9.
        shadowOf(wifi.findViewById<ListView>(R.id.wifi_list_view)).performItemClick(0)
        // An empty password gets an alert titled 提示 (notice), and its message is checked next.
        join(wifi, "", "提示")
        assertEquals("密码不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // bookshe has 7 characters, one short of the 8 the message asks for.
        join(wifi, "bookshe", "提示")
        assertEquals("密码长度不能少于8位", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // sunflower42 is Home-2G's password, not Study's, so this try ends in 配网失败 (failure).
        join(wifi, "sunflower42", "配网失败")
        // A retry just before the failed try's 30 s timeout runs out: only the retry's own timeout counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(28800))
        join(wifi, "bookshelf9", "配网成功")
        // No alert titled 配网超时 (timeout) may have been shown at any point, including one from the
        // failed try.
        assertTrue(ShadowDialog.getShownDialogs().none { it is AlertDialog && shadowOf(it).title == "配网超时" })
    }

    /** Types [password], taps join and waits for the alert titled [title]. */
    private fun join(wifi: Dialog, password: String, title: String) {
        wifi.findViewById<EditText>(R.id.wifi_password_input).setText(password)
        wifi.findViewById<View>(R.id.join_button).performClick()
        // isShowing matters: the previous alert may still be the latest one, and once dismissed it
        // no longer matches, even when the title repeats.
        AppHost.runUntil { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && shadowOf(it).title == title } }
        // Dismisses the matched alert, so the next join only matches a new one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
    }

    /** With permissions granted: search, tap the connected module, the radio's scan ends. */
    private fun wifiSheet(): Dialog {
        val wifi = openWifiList(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // Until the module's scan finishes the list has no adapter, and runUntil waits for one to
        // be set.
        module.finishWifiScan()
        AppHost.runUntil { wifi.findViewById<ListView>(R.id.wifi_list_view).adapter }
        return wifi
    }

    /** With permissions granted: search and tap the connected module; the Wi-Fi list opens, its scan running. */
    private fun openWifiList(main: MainActivity): Dialog {
        // Both the Android 12 and the older permission sets are granted, so the search starts on
        // either SDK branch without a notice dialog.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE)
        addDeviceIcon(main).performClick()
        connectedHead(ShadowDialog.getLatestDialog()).performClick()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * The add icon is the device_avatar of the container's last child.
     */
    private fun addDeviceIcon(main: MainActivity) =
        main.findViewById<LinearLayout>(R.id.connected_device_container).children.last().findViewById<ImageView>(R.id.device_avatar)

    /** The search sheet's icon for the module, once Aila has it connected. */
    private fun connectedHead(sheet: Dialog): View = AppHost.runUntil {
        // Each child is taken as a ViewGroup whose first child carries the description, and other
        // children map to null and never match. The description reads name - address - 已连接
        // (connected).
        sheet.findViewById<LinearLayout>(R.id.device_avatar_container).children.map { (it as? ViewGroup)?.getChildAt(0) }
            .firstOrNull { it?.contentDescription == "${module.name} - ${module.address} - 已连接" }
    }
}
