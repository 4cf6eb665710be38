/*
 * Drives a home screen that lists connected Bluetooth devices and walks the user through sending
 * Wi-Fi credentials to a device. A tap on the refresh button or the add-device avatar sets a
 * trigger flag, checks runtime permissions, then makes sure Bluetooth is on. When either step has
 * to ask the user, onRequestPermissionsResult or onActivityResult reads the flag and finishes the
 * job. Device events from Aila arrive on deviceHandler, which redraws the connected row and any
 * open search sheet and ends a provisioning attempt on success or failure. The Wi-Fi sheet scans
 * for networks at or below 4900 MHz, collects a password and calls sendWifiConfig, whose loading
 * dialog closes on the handler's result or after a timeout.
 */
package com.welrato.app.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.setPadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.welrato.app.R
import com.welrato.app.Utils.getDp
import com.welrato.app.databinding.FragmentHomeBinding
import com.echo.wificonfig.Aila
import com.echo.wificonfig.BleItem
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import timber.log.Timber

@SuppressLint("SetTextI18n", "InlinedApi", "UseKtx")
class HomeFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroy; binding throws if read
     * outside that window, so callbacks that touch it must run while the view exists.
     */
    private var _binding: FragmentHomeBinding? = null
    private val binding get() = _binding!!

    /**
     * Only one loading dialog exists at a time: showLoadingDialog closes the previous one before
     * storing a new one, and dismissLoadingDialog always clears the field.
     */
    private var loadingDialog: AlertDialog? = null // 用于显示配网加载动画的对话框
    private var wifiScanReceiver: BroadcastReceiver? = null // 用于接收 Wi-Fi 扫描结果的广播接收器
    private lateinit var wifiManager: WifiManager
    /**
     * Set when a network is picked in the Wi-Fi sheet; deviceHandler and the loading timeout
     * restore this button, and EVENT_SUCCESS climbs from it to find the sheet to close.
     */
    private var currentJoinButton: TextView? = null // 记录当前 join_button
    // 定义请求码
    private val REQUEST_CODE_PERMISSIONS = 1001
    /**
     * Both request codes are matched in onRequestPermissionsResult and onActivityResult to tell
     * these requests apart from any others the fragment receives.
     */
    private val REQUEST_ENABLE_BT = 1002
    // 获取默认的蓝牙适配器
    private val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    // 用于控制是否显示搜索设备弹框
    private var searchTriggerByIcon = false
    /**
     * Each flag records which entry point is waiting on a permission or Bluetooth prompt; it stays
     * true across that prompt, each refusal path clears both, and the path that finishes the
     * pending action clears its own.
     */
    private var refreshTriggerByButton = false
    // 添加弹窗引用
    private var searchDeviceDialog: BottomSheetDialog? = null
    private var searchingIcon: ImageView? = null
    private var loadingIcon: ImageView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // WifiManager comes from the application context, and the lateinit field is set here,
        // before onCreateView or any scan can use it.
        wifiManager =
            requireContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        // 刷新设备按钮点击事件
        binding.root.findViewById<Button>(R.id.search_device_button).setOnClickListener {
            Log.d("HomeFragment", "刷新设备按钮被点击")
            // The flag is set before the checks so that, if a permission or Bluetooth prompt is
            // shown, its callback can still complete the refresh; an early return leaves the flag
            // set for that purpose.
            refreshTriggerByButton = true // 标记由刷新按钮触发
            if (checkAndRequestPermissions()) {
                ensureBluetoothEnabled() // 权限已授予，检查并启用蓝牙
                // With Bluetooth already on nothing else resumes the refresh, so it ends here.
                if (bluetoothAdapter?.isEnabled == true) {
                    updateConnectedDevicesUI()
                    refreshTriggerByButton = false
                }
            }
        }

        return binding.root
    }

    // 检查并请求权限
    private fun checkAndRequestPermissions(): Boolean {
        // Example: on API 31 or later with only the two location permissions ungranted,
        // permissionsToRequest holds just those two, the tip sheet opens, and the method returns
        // false at once while the real answer arrives later in onRequestPermissionsResult.
        val permissionsNeeded = mutableListOf(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE
        )
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN exist only from Android 12 (API 31), so they are
        // added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT)
            permissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN)
        }

        val permissionsToRequest = permissionsNeeded.filter {
            ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }

        if (permissionsToRequest.isNotEmpty()) {
            // The permission request is handed to PermissionTipBottomSheet as a callback rather
            // than issued here, so when it happens depends on that sheet.
            PermissionTipBottomSheet.show(requireActivity()) {
                requestPermissions(
                    permissionsToRequest.toTypedArray(),
                    REQUEST_CODE_PERMISSIONS
                )
            }
            return false
        }
        return true
    }

    // 处理权限请求结果
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // An empty grantResults array counts as a refusal, as does any single denied
            // permission.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                Log.d("HomeFragment", "所有权限已授予")
                // When Bluetooth is already on, ensureBluetoothEnabled starts the service
                // synchronously and the checks below finish the pending action; when it is off,
                // those checks are skipped and onActivityResult finishes it after the enable
                // prompt.
                ensureBluetoothEnabled()
                if (searchTriggerByIcon && bluetoothAdapter?.isEnabled == true) {
                    showSearchDeviceBottomSheet()
                    searchTriggerByIcon = false
                }
                if (refreshTriggerByButton && bluetoothAdapter?.isEnabled == true) {
                    Aila.setLightHandler(requireContext(), deviceHandler)
                    updateConnectedDevicesUI()
                    refreshTriggerByButton = false
                }
            } else {
                Log.e("HomeFragment", "权限被拒绝")
                showAlert("权限错误", "需要必要的权限才能使用该功能")
                // Clearing both flags on refusal keeps a later unrelated grant or Bluetooth result
                // from opening the search sheet or refreshing on its own.
                searchTriggerByIcon = false
                refreshTriggerByButton = false
            }
        }
    }

    private fun ensureBluetoothEnabled() {
        // A null adapter, as getDefaultAdapter returns on hardware without Bluetooth, counts as
        // disabled here and also launches the enable request.
        if (bluetoothAdapter?.isEnabled != true) {
            Log.d("HomeFragment", "蓝牙未启用，请求用户启用蓝牙")
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // The user's answer comes back through onActivityResult under REQUEST_ENABLE_BT.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        } else {
            Log.d("HomeFragment", "蓝牙已启用，启动服务")
            startAilaService()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The resultCode is not read; the adapter is queried again instead, so the outcome follows
        // whatever Bluetooth state it reports after the prompt.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (bluetoothAdapter?.isEnabled == true) {
                Log.d("HomeFragment", "蓝牙已启用，启动服务")
                startAilaService()
                if (searchTriggerByIcon) {
                    showSearchDeviceBottomSheet()
                    searchTriggerByIcon = false
                }
                if (refreshTriggerByButton) {
                    Aila.setLightHandler(requireContext(), deviceHandler)
                    updateConnectedDevicesUI()
                    refreshTriggerByButton = false
                }
            } else {
                Log.e("HomeFragment", "用户未启用蓝牙")
                showAlert("蓝牙错误", "需要启用蓝牙才能使用该功能")
                searchTriggerByIcon = false
                refreshTriggerByButton = false
            }
        }
    }

    @SuppressLint("InlinedApi")
    private fun startAilaService() {
        Log.d("HomeFragment", "启动 Aila 服务...")
        // The service is started before deviceHandler is handed to Aila, and this method is
        // reached only when the adapter reports Bluetooth on.
        requireActivity().startService(Intent(requireContext(), Aila::class.java))
        Log.d("HomeFragment", "Aila 服务启动成功")
        Aila.setLightHandler(requireContext(), deviceHandler)
        Log.d("HomeFragment", "设备处理程序已设置，用于扫描和连接")
    }

    // Handler 处理消息
    private val deviceHandler = @SuppressLint("SetTextI18n")
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may update views and
     * dialogs directly; each case keys off msg.what and uses msg.data only for logging.
     */
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // 建议始终调用 super.handleMessage(msg) 确保消息正确分发
            super.handleMessage(msg)

            // 在调试阶段打印消息详情
            Log.d("HomeFragment", "收到消息，what=${msg.what}, data=${msg.data}")

            when (msg.what) {
                // 设备连接状态变化
                Aila.EVENT_CONNECT, Aila.EVENT_DISCONNECT -> {
                    Log.d("HomeFragment", "设备连接状态变化，刷新弹框设备列表")
                    // The open search sheet is redrawn from Aila.mBleList; its spinner stays while
                    // the list is empty, so when the list goes from 0 to 1 entry the sheet shows
                    // one device icon and no spinner.
                    if (searchDeviceDialog != null && searchDeviceDialog!!.isShowing) {
                        val avatarContainer =
                            searchDeviceDialog!!.findViewById<LinearLayout>(R.id.device_avatar_container)

                        // 列表为空时继续显示加载图标
                        val isStillSearching = Aila.mBleList.isEmpty()
                        avatarContainer?.let {
                            renderDeviceList(it, isStillSearching)
                        }
                    }
                    // The home row is redrawn on every connect or disconnect, whether or not the
                    // search sheet is open.
                    updateConnectedDevicesUI()
                }

                // 配网成功
                Aila.EVENT_SUCCESS -> {
                    Log.d("HomeFragment", "配网成功，data=${msg.data}")
                    // The loading dialog closes, the join button is re-enabled with its success
                    // label and an alert appears before the Wi-Fi sheet itself is closed below.
                    dismissLoadingDialog()
                    currentJoinButton?.let { stopJoinButtonAnimation(it, true) }
                    showAlert("配网成功", "Wi-Fi 配置已完成")

                    try {
                        // 沿父视图查找作为 tag 保存的 BottomSheetDialog
                        if (currentJoinButton?.context as? Activity != null) {
                            // Walks up from the join button through View ancestors until one
                            // carries a BottomSheetDialog tag; the loop stops at the first match,
                            // at a null parent or at the first parent that is not a View, and if
                            // none matched nothing is dismissed.
                            var parent: ViewParent? = currentJoinButton?.parent
                            if (parent != null) {
                                var dialog: BottomSheetDialog? = null
                                while (parent != null && dialog == null && parent is View) {
                                    val tag = parent.tag
                                    if (tag is BottomSheetDialog) {
                                        dialog = tag
                                    }
                                    parent = parent.parent
                                }
                                dialog?.dismiss()
                            }
                        }

                        val activity = currentJoinButton?.context as? Activity

                        // 如果获取到 Activity，尝试关闭可能存在的 BottomSheet
                        if (activity != null) {
                            if (activity is FragmentActivity) {
                                val fragments = activity.supportFragmentManager.fragments
                                val bottomSheet = fragments.firstOrNull { it is BottomSheetDialog }
                                (bottomSheet as? BottomSheetDialog)?.dismiss()
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("HomeFragment", "关闭Wi-Fi弹窗失败", e)
                    }
                }

                // 配网失败
                Aila.EVENT_FAIL -> {
                    Log.d("HomeFragment", "配网失败，data=${msg.data}")
                    // Failure leaves the Wi-Fi sheet open, so the user can correct the password
                    // and press the re-enabled join button again.
                    dismissLoadingDialog()
                    currentJoinButton?.let { stopJoinButtonAnimation(it, false) }
                    showAlert("配网失败", "请检查 Wi-Fi 密码是否正确，然后重试")
                }

                else -> {
                    Log.d("HomeFragment", "未知消息类型: ${msg.what}, data=${msg.data}")
                }
            }
        }
    }

    private fun showSearchDeviceBottomSheet() {
        Log.d("HomeFragment", "显示搜索设备底部弹框")
        // The handler is registered each time the sheet opens, so device events refresh this sheet
        // while it is showing.
        Aila.setLightHandler(requireContext(), deviceHandler)

        // A new dialog replaces the field on each call; only the latest sheet is refreshed by
        // deviceHandler and updateConnectedDevicesUI.
        searchDeviceDialog = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.search_device_bottom_shee, null)
        searchDeviceDialog?.setContentView(view)

        // 让背景和边缘没有系统默认的灰色阴影，由 XML 接管
        searchDeviceDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        searchDeviceDialog?.show()
        val avatarContainer = view.findViewById<LinearLayout>(R.id.device_avatar_container)
        // The first render always adds the spinner, even when Aila.mBleList already holds devices,
        // until a later redraw passes the list's emptiness instead.
        renderDeviceList(avatarContainer, true)
    }


    /**
     * isChangeWifi only picks the title: a connected device's avatar opens the sheet in change
     * mode, and the search sheet's device icons open it in configure mode.
     */
    private fun showWifiListBottomSheet(isChangeWifi: Boolean = false) {
        Timber.tag("HomeFragment").d("显示 Wi-Fi 列表底部弹框")
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        val bottomSheetView =
            LayoutInflater.from(context).inflate(R.layout.wifi_list_dialog, null)
        val wifiListView = bottomSheetView.findViewById<ListView>(R.id.wifi_list_view)
        val loadingIcon = bottomSheetView.findViewById<ImageView>(R.id.wifi_loading_icon)
        val networkTitle = bottomSheetView.findViewById<TextView>(R.id.config_network_title)

        if (isChangeWifi) {
            networkTitle.text = getString(R.string.Change_network)
        } else {
            networkTitle.text = getString(R.string.Configure_network)
        }


        bottomSheetDialog.setContentView(bottomSheetView)
        // EVENT_SUCCESS finds the sheet through this tag and closes it.
        bottomSheetView.tag = bottomSheetDialog


        // 禁止下拉关闭BottomSheet
        bottomSheetDialog.setOnShowListener { dialog ->
            val bottomSheet =
                (dialog as BottomSheetDialog).findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                // With dragging off, the sheet closes by an outside tap rather than a swipe.
                behavior.isDraggable = false // 禁止拖动
            }
        }

        bottomSheetDialog.setCanceledOnTouchOutside(true) // 点击外部可关闭
        bottomSheetDialog.show()

        val passwordContainer =
            bottomSheetView.findViewById<LinearLayout>(R.id.password_input_container)
        val passwordEditText = bottomSheetView.findViewById<EditText>(R.id.wifi_password_input)
        val passwordToggle = bottomSheetView.findViewById<ImageView>(R.id.password_toggle)
        val joinButton = bottomSheetView.findViewById<TextView>(R.id.join_button)

        // Local to this sheet, so each sheet starts with the password hidden and toggles on its
        // own.
        var isPasswordVisible = false
        passwordToggle.setOnClickListener {
            isPasswordVisible = !isPasswordVisible
            if (isPasswordVisible) {
                passwordEditText.inputType =
                    android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                passwordToggle.setImageResource(R.drawable.ic_eye_open)
            } else {
                passwordEditText.inputType =
                    android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                passwordToggle.setImageResource(R.drawable.ic_eye_closed)
            }
            // After the input type changes, the cursor is put back after the last character.
            passwordEditText.setSelection(passwordEditText.text.length)
        }

        loadingIcon.visibility = View.VISIBLE
        // One full turn per second around the icon's centre, repeated without end at constant
        // speed; it is cleared by the first scan broadcast or by the 10-second timeout below,
        // whichever comes first.
        val rotate = android.view.animation.RotateAnimation(
            0f, 360f,
            android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
            android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotate.duration = 1000
        rotate.repeatCount = android.view.animation.Animation.INFINITE
        rotate.interpolator = android.view.animation.LinearInterpolator()
        loadingIcon.startAnimation(rotate)

        // 注册广播接收器监听扫描结果
        wifiScanReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // EXTRA_RESULTS_UPDATED is false when the scan produced no fresh results; the list
                // is still filled, from whatever scanResults holds.
                val success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
                if (success) {
                    scanSuccess(wifiListView)
                } else {
                    // 扫描失败，无新结果
                    scanFailure(wifiListView)
                }
                loadingIcon.clearAnimation()
                loadingIcon.visibility = View.GONE
            }
        }
        // The receiver is also kept in the shared field so onDestroy can unregister it if the
        // fragment goes away with the sheet still open.
        requireContext().registerReceiver(
            wifiScanReceiver,
            IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        )
        // The receiver lives as long as this sheet: closing it unregisters the receiver.
        val receiver = wifiScanReceiver
        bottomSheetDialog.setOnDismissListener {
            // Identity check: if a newer sheet has since replaced wifiScanReceiver, dismissing
            // this older sheet leaves the newer registration and the field alone.
            if (wifiScanReceiver === receiver) {
                bottomSheetDialog.context.unregisterReceiver(receiver)
                wifiScanReceiver = null
            }
        }

        // 启动扫描
        startWifiScan()

        // 设置超时
        Handler(Looper.getMainLooper()).postDelayed({
            loadingIcon.clearAnimation()
            loadingIcon.visibility = View.GONE
            // The placeholder replaces only an absent or empty list, so results that arrived
            // within 10 seconds stay; its single String item is ignored by the click listener
            // below because it is not a ScanResult.
            if (wifiListView.adapter == null || wifiListView.adapter.count == 0) {
                wifiListView.adapter = ArrayAdapter(
                    wifiListView.context,
                    android.R.layout.simple_list_item_1,
                    listOf("未扫描到Wi-Fi")
                )
            }
        }, 10000) // 10秒超时

        // Picking a network resets the password field and shows the password row and join button;
        // the join listener is set again on each pick so it always sends the latest
        // selectedNetwork.
        wifiListView.setOnItemClickListener { _, _, position, _ ->
            val selectedNetwork =
                wifiListView.adapter.getItem(position) as? ScanResult ?: return@setOnItemClickListener
            Timber.tag("HomeFragment").d("选择的 Wi-Fi 网络: ${selectedNetwork.SSID}")
            passwordEditText.hint =
                bottomSheetView.context.getString(R.string.input_wifi_password_hint, selectedNetwork.SSID)
            passwordEditText.setText("")
            isPasswordVisible = false
            // The same hidden-password type the toggle sets, so each newly picked network starts
            // with its password masked.
            passwordEditText.inputType =
                android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
            passwordToggle.setImageResource(R.drawable.ic_eye_closed)
            passwordContainer.visibility = View.VISIBLE
            joinButton.visibility = View.VISIBLE
            // The handler restores this button on EVENT_SUCCESS or EVENT_FAIL, so it must point at
            // the button whose request is in flight.
            currentJoinButton = joinButton

            joinButton.setOnClickListener {
                val password = passwordEditText.text.toString()
                // Two checks run in order: an empty password gets its own message, then any
                // shorter than 8 characters, such as a 7-character one, is refused before anything
                // is sent.
                if (password.isEmpty()) {
                    showAlert("提示", "密码不能为空")
                    return@setOnClickListener
                }
                if (password.length < 8) {
                    showAlert("提示", "密码长度不能少于8位")
                    return@setOnClickListener
                }
                // The button is disabled before sending; deviceHandler or the 30-second loading
                // timeout turns it back on.
                startJoinButtonAnimation(joinButton)
                sendWifiConfig(selectedNetwork.SSID, password)
            }
        }


    }

    // 启动 Wi-Fi 扫描
    private fun startWifiScan() {
        // Wi-Fi is switched on if it is off, then a scan is started; its outcome reaches the
        // sheet's receiver through the SCAN_RESULTS_AVAILABLE_ACTION broadcast.
        if (!wifiManager.isWifiEnabled) {
            wifiManager.isWifiEnabled = true
        }
        @Suppress("DEPRECATION")
        wifiManager.startScan()
    }


    // 扫描成功，更新 UI
    private fun scanSuccess(wifiListView: ListView) {
        // Entries with a null or empty SSID and any network above 4900 MHz are dropped, then the
        // rest are ordered strongest first; level is in dBm, so -40 comes before -70.
        val results = wifiManager.scanResults
        val filteredResults = results.filter { result ->
            !result.SSID.isNullOrEmpty() && !is5GHz(result)
        }.sortedByDescending { it.level } // 按信号强度排序

        wifiListView.adapter = WifiNetworkAdapter(requireContext(), filteredResults)
    }

    // 扫描失败，更新 UI
    private fun scanFailure(wifiListView: ListView) {
        // 扫描失败，使用过往结果
        val results = wifiManager.scanResults
        // Same filter as scanSuccess but without sorting, so the list keeps the order scanResults
        // returns.
        val filteredResults = results.filter { result ->
            !result.SSID.isNullOrEmpty() && !is5GHz(result)
        }
        wifiListView.adapter = WifiNetworkAdapter(requireContext(), filteredResults)
    }

    // 判断是否为 5 GHz 网络
    private fun is5GHz(scanResult: ScanResult): Boolean {
        // Example: a 2437 MHz channel returns false and stays in the list, while a 5180 MHz
        // channel returns true and is filtered out.
        return scanResult.frequency > 4900 // 2.4 GHz 通常在 2400-2500 MHz，5 GHz 在 4900-5900 MHz
    }

    // 自定义适配器，显示 Wi-Fi 名称和信号强度
    private class WifiNetworkAdapter(
        context: Context,
        private val networks: List<ScanResult>
    ) : ArrayAdapter<ScanResult>(context, android.R.layout.simple_list_item_2, android.R.id.text1, networks) {
        /**
         * The base ArrayAdapter inflates or reuses the two-line row and fills text1; both lines
         * are then overwritten from networks at the same position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            val network = networks[position]
            val text1 = view.findViewById<TextView>(android.R.id.text1)
            val text2 = view.findViewById<TextView>(android.R.id.text2)
            text1.text = network.SSID
            // calculateSignalLevel with 5 levels returns 0 to 4, hence the fixed denominator of 4.
            text2.text = "信号强度: ${WifiManager.calculateSignalLevel(network.level, 5)}/4"
            return view
        }
    }

    /**
     * The alert has one button that only closes it; it is built from requireContext, so it must be
     * called while the fragment is attached.
     */
    private fun showAlert(title: String, message: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("确定", null)
            .show()
    }


    private fun showLoadingDialog(message: String) {
        dismissLoadingDialog() // 先关闭已有的 loadingDialog
        // Not cancelable, so the user cannot close it; only dismissLoadingDialog removes it,
        // called from the result events, the timeout below, a send exception or onDestroy.
        loadingDialog = AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setCancelable(false)
            .create()
        loadingDialog?.show()
        val dialog = loadingDialog
        // 设置 30 秒超时
        Handler(Looper.getMainLooper()).postDelayed({
            // The check reads the field at fire time. If EVENT_SUCCESS or EVENT_FAIL already
            // dismissed this dialog, or a later attempt replaced it, this timeout does nothing.
            if (loadingDialog === dialog && dialog?.isShowing == true) {
                dismissLoadingDialog()
                currentJoinButton?.let { stopJoinButtonAnimation(it, false) }
                showAlert("配网超时", "请检查设备状态后重试")
            }
        }, 30000) // 30秒
    }

    // 隐藏加载动画
    private fun dismissLoadingDialog() {
        // A failing dismiss is only logged, and the field is cleared either way, so the next
        // showLoadingDialog starts fresh.
        loadingDialog?.let {
            if (it.isShowing) {
                try {
                    it.dismiss()
                } catch (e: Exception) {
                    Log.e("HomeFragment", "关闭对话框失败", e)
                }
            }
        }
        loadingDialog = null
    }



    // 发送 Wi-Fi 配置数据
    private fun sendWifiConfig(ssid: String, password: String) {
        // Only the password's length is logged.
        Log.d("HomeFragment", "准备发送配网，SSID=$ssid, 密码长度=${password.length}")
        try {
            // 校验输入
            if (ssid.isEmpty()) {
                showAlert("配网失败", "Wi-Fi 名称不能为空")
                return
            }
            // The dialog is shown before ConfigWifi so that a thrown exception can close it in the
            // catch block. The normal result arrives later as EVENT_SUCCESS or EVENT_FAIL on
            // deviceHandler.
            showLoadingDialog("正在配置网络...")
            // ConfigWifi runs only after the empty-SSID check; any exception it throws is logged,
            // closes the loading dialog and is shown to the user with its message.
            Aila.ConfigWifi(ssid, password)
            Log.d("HomeFragment", "Wi-Fi 配置命令已发送")
        } catch (e: Exception) {
            Log.e("HomeFragment", "配网命令发送异常", e)
            dismissLoadingDialog()
            showAlert("配网失败", "发生错误：${e.message}")
        }
    }

    // 更新已连接设备的 UI
    @SuppressLint("SetTextI18n")
    private fun updateConnectedDevicesUI() {
        // The row is rebuilt from scratch on each call: it is cleared, one avatar is added per
        // connected entry in Aila.mBleList, then the add-device avatar always goes last.
        val container = binding.root.findViewById<LinearLayout>(R.id.connected_device_container)
        container.removeAllViews()
        Aila.mBleList.forEach { bleItem: BleItem ->
            @Suppress("SENSELESS_COMPARISON")
            val name = bleItem.name ?: ""
            val mac = bleItem.mac ?: ""
            val connected = bleItem.connected ?: false
            if (connected) {
                val avatarView = LayoutInflater.from(context).inflate(
                    R.layout.item_device_avatar,
                    container,
                    false
                )
                val avatarImage = avatarView.findViewById<ImageView>(R.id.device_avatar)
                val nameText = avatarView.findViewById<TextView>(R.id.device_name)
                avatarImage.setImageResource(R.drawable.ic_connect_avatar)
                // A device with an empty name is labelled by its mac instead.
                nameText.text = if (name.isEmpty()) mac else name
                nameText.setOnClickListener {
                    // The detail sheet gets null for rssi, so it shows the unknown signal text.
                    showDeviceDetailBottomSheet(name, mac, connected, null)
                }
                avatarImage.setOnClickListener {
                    // Tapping a connected device's image opens the Wi-Fi sheet in change mode.
                    showWifiListBottomSheet(true)
                }
                container.addView(avatarView)
            }
        }

        // 只加一个“添加设备”按钮
        val avatarView = LayoutInflater.from(context).inflate(
            R.layout.item_device_avatar,
            container,
            false
        )
        val avatarImage = avatarView.findViewById<ImageView>(R.id.device_avatar)
        val nameText = avatarView.findViewById<TextView>(R.id.device_name)
        avatarImage.setImageResource(R.drawable.add_searc_device)
        nameText.text = ""
        nameText.visibility = View.INVISIBLE
        avatarImage.setOnClickListener {
            // The flag is set before the checks so that a permission or Bluetooth prompt can open
            // the search sheet later from its callback; only the path where both checks pass
            // clears it here.
            searchTriggerByIcon = true
            // 1. 权限检查
            if (!checkAndRequestPermissions()) {
                return@setOnClickListener
            }
            // 2. 蓝牙检查
            if (bluetoothAdapter?.isEnabled != true) {
                // With Bluetooth off, ensureBluetoothEnabled launches the enable request, and
                // onActivityResult opens the sheet once Bluetooth reports on.
                ensureBluetoothEnabled()
                return@setOnClickListener
            }
            // 3. 权限和蓝牙都OK，启动服务并弹出设备列表
            ensureBluetoothEnabled()
            showSearchDeviceBottomSheet()
            searchTriggerByIcon = false
        }
        container.addView(avatarView)

        // 刷新弹框设备列表（如果弹框已打开）
        if (searchDeviceDialog != null && searchDeviceDialog?.isShowing == true) {
            val avatarContainer =
                searchDeviceDialog!!.findViewById<LinearLayout>(R.id.device_avatar_container)
            avatarContainer?.let { renderDeviceList(it, Aila.mBleList.isEmpty()) }
        }
    }


    /**
     * 显示设备详情底部弹框
     * @param name 设备名称
     * @param mac 设备MAC地址
     * @param isConnected 是否已连接
     * @param rssi 信号强度（可为null）
     */
    private fun showDeviceDetailBottomSheet(
        name: String,
        mac: String,
        isConnected: Boolean,
        rssi: Int?
    ) {
        // The sheet only displays text and an image; nothing in it acts on the device.
        val dialog = BottomSheetDialog(requireContext())
        val view = LayoutInflater.from(context)
            .inflate(R.layout.device_detail_bottom_sheet, null)
        val avatar = view.findViewById<ImageView>(R.id.device_detail_avatar)
        val nameText = view.findViewById<TextView>(R.id.device_detail_name)
        val macText = view.findViewById<TextView>(R.id.device_detail_mac)
        val statusText = view.findViewById<TextView>(R.id.device_detail_status)
        val rssiText = view.findViewById<TextView>(R.id.device_detail_rssi)

        avatar.setImageResource(R.drawable.ic_device_avatar)
        nameText.text = if (name.isNullOrEmpty()) "未知设备" else name
        macText.text = "MAC: $mac"
        statusText.text = if (isConnected) "状态：已连接" else "状态：未连接"
        // A null rssi prints the unknown text in place of a number; the caller in
        // updateConnectedDevicesUI always passes null.
        rssiText.text = "信号强度: ${rssi ?: "未知"} dBm"

        dialog.setContentView(view)
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on each resume picks up connection changes made while the fragment was not in
        // the foreground.
        updateConnectedDevicesUI()
    }

    // 开始加载动画
    private fun startJoinButtonAnimation(joinButton: TextView) {
        // The button stays disabled until deviceHandler re-enables it on EVENT_SUCCESS or
        // EVENT_FAIL, which blocks a second send while one is pending.
        joinButton.isEnabled = false // 禁用按钮，防止重复点击
        joinButton.text = "连接中..."
    }

    // 停止加载动画
    private fun stopJoinButtonAnimation(joinButton: TextView, success: Boolean) {
        // Called on success, on failure and by the loading timeout; each path re-enables the
        // button.
        joinButton.isEnabled = true // 恢复按钮
        if (success) {
            joinButton.text = "连接成功"
            // 显示成功图标
            joinButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_device_avatar,
                0,
                0,
                0
            )
            // The success label and icon revert to the plain join text after 2 seconds; on failure
            // they revert at once below.
            Handler(Looper.getMainLooper()).postDelayed({
                joinButton.text = "连接"
                joinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }, 2000) // 2秒后恢复
        } else {
            joinButton.text = "连接"
            joinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 确保所有资源被释放
        dismissLoadingDialog()
        // A non-null field means a Wi-Fi sheet's receiver is still registered, since the sheet's
        // dismiss listener clears it; an unregister error is logged rather than thrown.
        wifiScanReceiver?.let {
            try {
                requireContext().unregisterReceiver(it)
            } catch (e: Exception) {
                Log.e("HomeFragment", "注销广播接收器失败", e)
            }
        }
        wifiScanReceiver = null
        // Aila's messages no longer reach this fragment once its views are gone.
        if (Aila.callbackHandler === deviceHandler) Aila.callbackHandler = null
        // Pending messages and callbacks on deviceHandler are dropped, so none run after the
        // binding is cleared below.
        deviceHandler.removeCallbacksAndMessages(null)
        // 清空绑定
        _binding = null
    }

    /**
     * Clears the container, then adds one square per entry in Aila.mBleList, connected or not, and
     * optionally a spinning search icon at the end; callers pass true on first show and
     * mBleList.isEmpty() on later redraws.
     */
    private fun renderDeviceList(deviceIconContainer: LinearLayout, showLoading: Boolean = true) {
        deviceIconContainer.removeAllViews()

        // 1. 渲染已扫描到的设备列表
        Aila.mBleList.forEach { bleItem ->
            val context = requireContext()
            val sizeInDp = 80
            // The same value sets both width and height of the frame and its image, so every item
            // is square.
            val sizeInPx = sizeInDp.getDp()

            // 容器：用于放置设备头像
            val itemContainer = FrameLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(sizeInPx, sizeInPx)
            }

            val head = ImageView(context).apply {
                setImageResource(R.drawable.searc_device_head)
                layoutParams = FrameLayout.LayoutParams(sizeInPx, sizeInPx)
                setPadding(8.getDp())
                // The description combines name, mac and connection state, with a missing name or
                // mac written as empty text.
                contentDescription = "${bleItem.name ?: ""} - ${bleItem.mac ?: ""} - ${if (bleItem.connected == true) "已连接" else "未连接"}"
                // Each device icon opens the Wi-Fi sheet in configure mode; the tapped entry is
                // not passed to it.
                setOnClickListener {
                    // 点击设备头像后进入配网
                    showWifiListBottomSheet(false)
                }
            }

            itemContainer.addView(head)
            deviceIconContainer.addView(itemContainer)
        }

        // 2. 如果处于搜索状态，在列表末尾追加一个旋转的加载图标
        if (showLoading) {
            val context = requireContext()
            val sizeInDp = 80
            val sizeInPx = sizeInDp.getDp()

            val container = FrameLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(sizeInPx, sizeInPx)
            }

            val loadingImg = ImageView(context).apply {
                setImageResource(R.drawable.ic_searching_for)
                layoutParams = FrameLayout.LayoutParams(sizeInPx, sizeInPx, Gravity.CENTER)
                setPadding(8.getDp())
            }

            // 开始旋转动画
            val rotation = RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                duration = 1000
                repeatCount = Animation.INFINITE
            }

            // Same full-turn-per-second rotation as the Wi-Fi sheet spinner but with the default
            // interpolator; it lasts until the next render clears the container.
            loadingImg.startAnimation(rotation)
            container.addView(loadingImg)
            deviceIconContainer.addView(container)
        }
    }
}
