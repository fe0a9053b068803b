/*
 * Base fragment that keeps one Rx subscription set through setSubscription and unsubscribes it in
 * onDestroy if it is still active; only the most recently set subscription is cancelled.
 */
package cn.talrefen.jinju.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import rx.Subscription

abstract class BaseFragment : Fragment() {

    private var subscription: Subscription? = null

    protected fun setSubscription(subscription: Subscription?) {
        this.subscription = subscription
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Keeps Fragment's default behaviour, so subclasses must override this to supply a view.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
    }
}
