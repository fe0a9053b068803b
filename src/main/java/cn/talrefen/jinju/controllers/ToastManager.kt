/*
 * Shows short, centered toasts through one custom white-text TextView and one Toast, both built
 * from the application context and reused for every message. init must run once before
 * getInstance, which throws ManagerNotInitException otherwise. A showToast call from a background
 * thread is posted to the main looper, so the shared view's text is set and the toast shown on the
 * main thread.
 */
package cn.talrefen.jinju.controllers

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast

import cn.talrefen.jinju.R

@SuppressLint("StaticFieldLeak")
class ToastManager private constructor(context: Context) {
    private val toastView: TextView = TextView(context).also {
        // Converts dp to pixels, rounded to the nearest pixel: at density 2.0, 15dp gives (30 +
        // 0.5).toInt() = 30 and 8.6dp gives (17.2 + 0.5).toInt() = 17.
        val horizontalPadding = (15 * context.resources.displayMetrics.density + 0.5f).toInt()
        val verticalPadding = (8.6 * context.resources.displayMetrics.density + 0.5f).toInt()
        it.setBackgroundResource(R.drawable.bg_toast)
        it.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        it.setTextColor(Color.WHITE)
        it.textSize = 15f
    }
    private val toast: Toast = Toast(context).also {
        it.view = toastView
        it.setGravity(Gravity.CENTER, 0, 0)
        it.duration = Toast.LENGTH_SHORT
    }
    private val handler: Handler = Handler(Looper.getMainLooper())

    companion object {
        @Volatile
        private var instance: ToastManager? = null

        fun init(application: Application): ToastManager {
            // Double-checked locking: the @Volatile field lets the first, unsynchronized read see
            // a fully built instance, and the second check inside the lock stops a second thread
            // from creating another one.
            return instance ?: synchronized(this) {
                instance ?: ToastManager(application.applicationContext).also {
                    instance = it
                }
            }
        }

        fun getInstance(): ToastManager {
            return instance ?: throw ManagerNotInitException("ToastManager not initialized yet!")
        }
    }

    fun showToast(string: String) {
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            // Re-runs this same method on the main thread and returns, so the view is never
            // touched from the calling thread.
            handler.post { showToast(string) }
            return
        }
        // The single toast and view are shared, so each call overwrites the text of the previous
        // message.
        toastView.text = string
        toast.show()
    }

    fun cancelToast() {
        toast.cancel()
    }

    fun showDebugToast(string: String) {
    }
}
