/*
 * Shows the current user's avatar and nick, and opens the user-centre and posting screens. The
 * fragment registers with RxBus2 when its view is built. It re-reads the user whenever an
 * EventLogin or EventUpdateUser is posted, so the header follows login and profile changes. root
 * is set in onCreateView and read by showUserInfo, so every path into showUserInfo needs the view
 * built first.
 */
package cn.talrefen.jinju.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.talrefen.jinju.R
import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.ui.base.BaseFragment
import cn.talrefen.jinju.ui.sentence.PostSentenceActivity
import cn.talrefen.jinju.utilities.EventLogin
import cn.talrefen.jinju.utilities.EventUpdateUser
import cn.talrefen.jinju.utilities.setThrottleClickListener

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sylerex.jrxbus2.RxBus2
import com.sylerex.jrxbus2.Subscribe

import kotlinx.android.synthetic.main.fragment_user_center.view.*

/**
 * The 我的 tab: the user's avatar and nick, with entries to the user centre and to posting.
 */
class UserCenterFragment : BaseFragment() {

    private lateinit var root: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_user_center, container, false)
        // Registered after root is set, because both handlers call showUserInfo, which reads root.
        RxBus2.getInstance().register(this)
        // Throttled, so a quick double tap does not open the screen twice.
        root.rl_userCenter.setThrottleClickListener { startActivity(Intent(requireContext(), UserCenterActivity::class.java)) }
        root.rl_post.setThrottleClickListener { startActivity(Intent(requireContext(), PostSentenceActivity::class.java)) }
        showUserInfo()
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration lasts until onDestroy, so events posted after the view is gone still reach
        // showUserInfo.
        RxBus2.getInstance().unRegister(this)
    }

    @Subscribe
    fun onRxBusEvent(event: EventLogin) {
        showUserInfo()
    }

    @Subscribe
    fun onRxBusEvent(event: EventUpdateUser) {
        showUserInfo()
    }

    private fun showUserInfo() {
        val user = UserManager.getInstance().userBean
        root.tv_nick.text = user.nick
        // Circle-cropped, with the launcher logo shown until the image arrives.
        Glide.with(root.iv_avatar).load(user.iconThumbUrl)
                .apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_launcher_logo))
                .into(root.iv_avatar)
    }
}
