package com.welrato.app.ui.home

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welrato.app.databinding.DialogPermissionTipBottomBinding

/**
 * Tells why the app asks for Bluetooth, location and Wi-Fi before the system asks; its button
 * closes the sheet and hands on to the request.
 */
object PermissionTipBottomSheet {
    fun show(activity: Activity, onConfirm: () -> Unit) {
        val dialog = BottomSheetDialog(activity)
        val binding = DialogPermissionTipBottomBinding.inflate(activity.layoutInflater)
        dialog.setContentView(binding.root)
        binding.btnIknow.setOnClickListener {
            dialog.dismiss()
            onConfirm()
        }
        dialog.show()
    }
}
