/*
 * Base for activities that keeps each one in ActivityManager from onCreate until onDestroy and
 * cancels one stored Rx subscription on destroy. Subclasses pass their request to setSubscription,
 * and only the last one passed is kept.
 */
package cn.talrefen.jinju.ui.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import cn.talrefen.jinju.controllers.ActivityManager

import rx.Subscription

abstract class BaseActivity : AppCompatActivity() {

    private var subscription: Subscription? = null

    protected fun setSubscription(subscription: Subscription?) {
        this.subscription = subscription
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.getInstance().addActivity(this)
    }

    override fun onDestroy() {
        // Cancels the request before the activity leaves ActivityManager and before
        // super.onDestroy runs.
        cancelHttp()
        ActivityManager.getInstance().removeActivity(this)
        super.onDestroy()
    }

    protected fun cancelHttp() {
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
    }
}
