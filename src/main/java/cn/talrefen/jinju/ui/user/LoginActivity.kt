/*
 * Signs the user in through QQ, Weibo (SHARE_MEDIA.SINA) or WeChat using the UMeng social SDK,
 * then exchanges the returned profile for an app account. A button click calls thirdPartLogin,
 * which asks UMShareAPI for the platform's user info. On success the profile map goes to
 * bindLogIn, which picks a type label and an account id per platform and sends them with nick and
 * avatar URL to loginByAuth. A successful reply is stored through UserManager and the screen
 * closes. onActivityResult must forward results to UMShareAPI so the SDK can handle the return
 * from the platform's authorization screen.
 */
package cn.talrefen.jinju.ui.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.talrefen.jinju.R
import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.data.protocol.umc.UserBean
import cn.talrefen.jinju.model.UmcModel
import cn.talrefen.jinju.ui.base.BaseActivity
import cn.talrefen.jinju.utilities.showLongToast
import com.velvitia.httpfinal.rx.ProgressSubscriber
import com.velvitia.httpfinal.rx.SubscriberOnNextListener
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        toolbar_left_iv.setOnClickListener { finish() }
        login_qq.setOnClickListener { thirdPartLogin(SHARE_MEDIA.QQ) }
        login_sina.setOnClickListener { thirdPartLogin(SHARE_MEDIA.SINA) }
        login_wechat.setOnClickListener { thirdPartLogin(SHARE_MEDIA.WEIXIN) }
    }

    /**第三方登陆*/
    private fun thirdPartLogin(platform: SHARE_MEDIA) {
        // Only onComplete continues the login; cancel and error just toast, and onStart does
        // nothing.
        UMShareAPI.get(this).getPlatformInfo(this, platform, object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA?) {

            }

            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>) {
                bindLogIn(platform, data)
            }

            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                showLongToast(this@LoginActivity, "取消登录")
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                // The toast shows the SDK's action value, not the Throwable.
                showLongToast(this@LoginActivity, "登录失败 code=" + action)
            }

        })
    }

    // A null or empty map ends here silently, with no toast and no request.
    private fun bindLogIn(platform: SHARE_MEDIA, map: MutableMap<String, String>?) {
        map?.let {
            if (it.isNotEmpty()) {
                var account = ""
                var type = ""
                val nick = it["screen_name"]
                val iconUrl = it["profile_image_url"]
                // Each platform uses a different key as the account id. A missing key leaves
                // account as "", which is still sent. A platform outside these three leaves both
                // type and account as "".
                when (platform) {
                    SHARE_MEDIA.QQ -> {
                        type = "qq"
                        account = it["openid"] ?: ""
                    }
                    SHARE_MEDIA.WEIXIN -> {
                        type = "weixin"
                        account = it["unionid"] ?: ""
                    }
                    SHARE_MEDIA.SINA -> {
                        type = "weibo"
                        account = it["id"] ?: ""
                    }
                }

                // Only onNext is handled here. account and type are passed again to
                // UserManager.login alongside the returned bean.
                setSubscription( UmcModel.getInstance().loginByAuth(type, account, nick, iconUrl,
                        ProgressSubscriber(object : SubscriberOnNextListener<UserBean> {
                            override fun onNext(bean: UserBean) {
                                UserManager.getInstance().login(bean, account, type, true)
                                finish()
                            }
                        }, this)) )


            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        /**
         * Starts the screen with a plain Intent and no extra flags.
         */
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }

}
