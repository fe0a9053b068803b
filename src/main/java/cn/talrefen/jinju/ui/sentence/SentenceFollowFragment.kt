/*
 * Shows the follow-sentence page with a login button that opens LoginActivity. The button is
 * hidden when UserManager reports a logged-in user.
 */
package cn.talrefen.jinju.ui.sentence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.talrefen.jinju.R
import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.ui.base.BaseFragment
import cn.talrefen.jinju.ui.user.LoginActivity

import kotlinx.android.synthetic.main.fragment_follow_sentence.view.*

class SentenceFollowFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_follow_sentence, container, false)

        view.login.setOnClickListener { LoginActivity.start(requireContext()) }
        // Checked only when the view is created, so logging in elsewhere leaves the button visible
        // until the view is rebuilt.
        if(UserManager.getInstance().isLoggedIn()){
            view.login.visibility = View.GONE
        }else{
            view.login.visibility = View.VISIBLE
        }
        return view
    }
}
