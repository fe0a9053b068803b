/*
 * Shows the stored user's nickname, avatar and mobile, and routes edits from them. The avatar goes
 * through SelectPhotoManager and is then uploaded with modUser. The nickname opens
 * ModNickActivity, and logout asks for confirmation first. The screen registers with RxBus2 in
 * onCreate and unregisters in onDestroy. While registered, each EventUpdateUser re-reads
 * UserManager into the views. Activity results must be forwarded to selectPhotoManager so it can
 * call the photo-ready handler set in init.
 */
package cn.talrefen.jinju.ui.user

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import cn.talrefen.jinju.R
import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.data.protocol.umc.UserBean
import cn.talrefen.jinju.model.UmcModel
import cn.talrefen.jinju.ui.base.BaseActivity
import cn.talrefen.jinju.utilities.EventUpdateUser
import cn.talrefen.jinju.utilities.createDialog
import cn.talrefen.jinju.utilities.setThrottleClickListener
import cn.talrefen.jinju.widgets.photoselect.PhotoReadyHandler
import cn.talrefen.jinju.widgets.photoselect.SelectPhotoManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvitia.httpfinal.rx.ProgressSubscriber
import com.velvitia.httpfinal.rx.SubscriberOnNextListener
import com.sylerex.jrxbus2.RxBus2
import com.sylerex.jrxbus2.Subscribe
import kotlinx.android.synthetic.main.activity_user_center.*

class UserCenterActivity : BaseActivity() {

    private val selectPhotoManager = SelectPhotoManager()

    // The init block runs during construction, before iconHandler (declared below) is initialised.
    // This works only because iconHandler is read inside onPhotoReady, which runs later.
    // Evaluating it directly in this block would capture null.
    init {
        selectPhotoManager.setPhotoReadyHandler(object : PhotoReadyHandler {
            // path is passed through to modUser as is, even if null.
            override fun onPhotoReady(code: Int, path: String?) {
                // Only ALBUM and CAMERA upload the path; any other code is ignored.
                if (code == SelectPhotoManager.ALBUM || code == SelectPhotoManager.CAMERA) {
                    // null goes in the nick slot and path in the second slot.
                    setSubscription(UmcModel.getInstance().modUser(
                            null, path,
                            ProgressSubscriber(iconHandler, this@UserCenterActivity)
                    ))
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)
        // Registered before the first showUserInfo, so updates arriving from then on refresh the
        // views.
        RxBus2.getInstance().register(this)

        showUserInfo()

        rl_userIcon.setThrottleClickListener {
            selectPhotoManager.start(this)
        }

        rl_userNick.setThrottleClickListener {
            val intent = Intent(this, ModNickActivity::class.java)
            startActivity(intent)
        }

        rl_userMobile.setThrottleClickListener {

        }

        tv_logOut.setThrottleClickListener {
            // The listener logs out and then closes this screen.
            createDialog(this, "确定注销当前用户吗？",
                    DialogInterface.OnClickListener { _, _ -> UserManager.getInstance().logOut(); finish() }).show()
        }

        toolbar_left_iv.setThrottleClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus2.getInstance().unRegister(this)
    }

    // RxBus2 calls this for posted EventUpdateUser events only while this activity is registered.
    @Subscribe
    fun onRxBusEvent(event: EventUpdateUser) {
        showUserInfo()
    }

    private fun showUserInfo() {
        tv_userNick.text = UserManager.getInstance().userBean.nick

        // The avatar is cropped to a circle, with the launcher logo as the placeholder.
        Glide.with(iv_userIcon).load(UserManager.getInstance().userBean.iconThumbUrl)
                .apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_launcher_logo))
                .into(iv_userIcon)

        // An empty mobile shows the "未认证" label instead.
        if (UserManager.getInstance().userBean.mobile.isNotEmpty()) {
            tv_userMobile.text = UserManager.getInstance().userBean.mobile
        } else {
            tv_userMobile.text = "未认证"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        selectPhotoManager.onActivityResult(requestCode, resultCode, data)
    }


    // Only updates UserManager and keeps the screen open. showUserInfo is not called here, so the
    // new avatar appears only when an EventUpdateUser arrives.
    private val iconHandler = object : SubscriberOnNextListener<UserBean> {
        override fun onNext(bean: UserBean) {
            UserManager.getInstance().update(bean)
        }

    }
}
