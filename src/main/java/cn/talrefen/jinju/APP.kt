/*
 * Application entry that stores itself as the shared instance, then sets up the toast and user
 * managers and the share SDK.
 */
package cn.talrefen.jinju

import android.app.Application

import cn.talrefen.jinju.controllers.ToastManager
import cn.talrefen.jinju.controllers.UserManager

import com.umeng.socialize.UMShareAPI

class APP : Application() {

    companion object {
        private lateinit var instance: APP

        fun instance(): APP {
            return instance
        }
    }

    override fun onCreate() {
        super.onCreate()
        // instance() throws until this line runs, because the lateinit field is still unset.
        instance = this
        ToastManager.init(this)
        UserManager.init()
        UMShareAPI.get(this)
    }
}
