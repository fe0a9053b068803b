/*
 * Holds the signed-in user's account, password, login-type flag and profile in Preference-backed
 * properties, and reports changes on the RxBus2 bus. Login state depends only on whether the
 * "userinfo" key exists. login and update write that key through userBean, and logOut removes it.
 * Each of these three methods posts its event after the stored values have changed. init must be
 * called before getInstance.
 */
package cn.talrefen.jinju.controllers

import android.content.Context

import cn.talrefen.jinju.APP
import cn.talrefen.jinju.data.protocol.umc.UserBean
import cn.talrefen.jinju.ui.user.LoginActivity
import cn.talrefen.jinju.utilities.showLongToast
import cn.talrefen.jinju.utilities.EventLogOut
import cn.talrefen.jinju.utilities.EventLogin
import cn.talrefen.jinju.utilities.EventUpdateUser

import com.sylerex.jrxbus2.RxBus2

class UserManager {
    var userAccount: String by Preference("userAccount", "")
    var userPassword: String by Preference("userPassword", "")
    var isOtherLogin: Boolean by Preference("isOtherLogin", false)
    /**
     * When "userinfo" is absent, reads return this placeholder with id -1L. isLoggedIn checks the
     * key itself, so this default never counts as a logged-in user.
     */
    var userBean: UserBean by Preference(
        "userinfo",
        UserBean(-1L, "", "", "", "")
    )

    fun isLoggedIn(): Boolean {
        return Preference.hasKey("userinfo")
    }

    companion object {
        private var instance: UserManager? = null

        fun init(): UserManager {
            return instance ?: synchronized(this) {
                instance ?: UserManager().also {
                    instance = it
                }
            }
        }

        fun getInstance(): UserManager {
            return instance ?: throw ManagerNotInitException("UserManager not initialized yet!")
        }
    }

    fun logOut() {
        userAccount = ""
        userPassword = ""
        isOtherLogin = false
        // Removing this key is what makes isLoggedIn return false. The account fields are only
        // blanked, so their keys stay stored.
        Preference.clearPreference("userinfo")
        RxBus2.getInstance().post(EventLogOut)
    }

    fun update(userBean: UserBean) {
        this.userBean = userBean
        RxBus2.getInstance().post(EventUpdateUser)
        APP.instance().showLongToast("修改信息成功")
    }

    fun login(userBean: UserBean, userAccount: String, userPassword: String, isOtherLogin: Boolean) {
        // userBean is written first, so the "userinfo" key already exists and isLoggedIn is true
        // for any EventLogin subscriber.
        this.userBean = userBean
        this.userAccount = userAccount
        this.userPassword = userPassword
        this.isOtherLogin = isOtherLogin
        RxBus2.getInstance().post(EventLogin)
        APP.instance().showLongToast("登录成功")
    }

    /**
     * Returns true after opening LoginActivity when no user is stored, so the caller should stop
     * its action. It returns false when the caller may go on.
     */
    fun needToLogin(context: Context): Boolean {
        if (isLoggedIn()) {
            return false
        } else {
            LoginActivity.start(context)
            return true
        }
    }
}
