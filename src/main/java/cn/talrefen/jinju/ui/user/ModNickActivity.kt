/*
 * Edits the current user's nickname. The field is prefilled from UserManager. A TextWatcher
 * toggles the toolbar's right button between selected and unselected, and a click submits only
 * when it is selected. The trimmed nick is sent through modUser; on success the returned bean
 * replaces the stored user and the screen closes.
 */
package cn.talrefen.jinju.ui.user

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import cn.talrefen.jinju.R
import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.data.protocol.umc.UserBean
import cn.talrefen.jinju.model.UmcModel
import cn.talrefen.jinju.ui.base.BaseActivity
import cn.talrefen.jinju.utilities.setThrottleClickListener
import cn.talrefen.jinju.utilities.showLongToast
import com.velvitia.httpfinal.rx.ProgressSubscriber
import com.velvitia.httpfinal.rx.SubscriberOnNextListener
import kotlinx.android.synthetic.main.activity_mod_nick.*

class ModNickActivity : BaseActivity(), TextWatcher {

    // The selected state gates submit() in the click handler. It checks the trimmed text, as
    // submit() trims before sending.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Example: "  " trims to "", which deselects the button.
        val msg = et_nick.text.toString().trim()
        toolbar_right_tv.isSelected = msg.isNotEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mod_nick)

        // setText runs before the listener is added, so the prefilled nick does not select the
        // button. It becomes selected only after an edit leaves non-blank text.
        et_nick.setText(UserManager.getInstance().userBean.nick)
        et_nick.addTextChangedListener(this)
        toolbar_left_iv.setThrottleClickListener { finish() }
        toolbar_right_tv.setThrottleClickListener {
            if (toolbar_right_tv.isSelected) {
                submit()
            } else {
                // Reached when the button is not selected, including before the first edit.
                showLongToast(this, "请输入名称")
            }
        }

    }

    private fun submit() {
        val nick = et_nick.text.toString().trim()

        // The nick goes in the first argument and null in the second, the slot UserCenterActivity
        // uses for the avatar path.
        setSubscription(UmcModel.getInstance().modUser(nick, null,
                ProgressSubscriber(modUserNickHandler, this)))
    }

    // Initialised at construction, before onCreate, and used only after submit.
    private val modUserNickHandler = object : SubscriberOnNextListener<UserBean> {
        override fun onNext(bean: UserBean) {
            UserManager.getInstance().update(bean)
            finish()
        }
    }
}
