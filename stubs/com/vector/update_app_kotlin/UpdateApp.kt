// Stand-in for com.vector.update_app_kotlin's updateApp(): a dialog offering the new version; confirming opens the apk link.
package com.vector.update_app_kotlin

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri

fun Activity.updateApp(): UpdateApp = UpdateApp(this)

class UpdateApp(private val activity: Activity) {

    /** A forced update has no cancel button and cannot be dismissed. */
    fun update(hasNewer: Boolean, version: String, apkUrl: String, content: CharSequence, force: Boolean) {
        if (!hasNewer) return
        val builder = AlertDialog.Builder(activity)
            .setTitle("发现新版本 $version")
            .setMessage(content)
            .setCancelable(!force)
            .setPositiveButton("立即更新", null)
        if (!force) builder.setNegativeButton("以后再说", null)
        val dialog = builder.show()
        // Set after show() so a forced update's dialog stays open after the link is opened.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)))
            if (!force) dialog.dismiss()
        }
    }
}
