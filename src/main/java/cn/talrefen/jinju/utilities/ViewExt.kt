/*
 * View and dialog helpers: toasts through ToastManager, a click throttle, and a confirm dialog.
 */
package cn.talrefen.jinju.utilities

import android.content.Context
import android.content.DialogInterface
import android.os.SystemClock
import android.view.View

import androidx.appcompat.app.AlertDialog

import cn.talrefen.jinju.controllers.ToastManager

private const val THROTTLE_INTERVAL = 500L

fun Context.showLongToast(message: String?) {
    // A null message shows an empty toast rather than failing.
    ToastManager.getInstance().showToast(message ?: "")
}

/**
 * JvmName keeps this from clashing on the JVM with the extension above, which also compiles to a
 * static (Context, String) method.
 */
@JvmName("showLongToastIn")
fun showLongToast(context: Context, message: String?) {
    context.showLongToast(message)
}

/**
 * A second click within THROTTLE_INTERVAL ms of the last one handled is dropped.
 */
fun View.setThrottleClickListener(listener: View.OnClickListener) {
    // Starts a full interval below zero, so the first click always passes; each call keeps its own
    // lastClick, so throttling is per view.
    var lastClick = -THROTTLE_INTERVAL
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // For clicks at 1000 and 1400 ms, the second is dropped; one at 1500 passes and resets the
        // clock.
        if (now - lastClick >= THROTTLE_INTERVAL) {
            lastClick = now
            listener.onClick(it)
        }
    }
}

/**
 * A confirm dialog: OK runs onOk, Cancel only closes it.
 */
fun createDialog(context: Context, message: String, onOk: DialogInterface.OnClickListener): AlertDialog {
    return AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton("确定", onOk)
            .setNegativeButton("取消", null)
            .create()
}
