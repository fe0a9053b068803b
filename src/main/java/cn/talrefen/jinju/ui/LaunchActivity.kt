/*
 * Registers with ActivityManager through BaseActivity, then opens MainActivity and finishes,
 * removing itself from the back stack.
 */
package cn.talrefen.jinju.ui

import android.content.Intent
import android.os.Bundle

import cn.talrefen.jinju.ui.base.BaseActivity

class LaunchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
