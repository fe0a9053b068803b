/*
 * Hosts the sentence list and the user center as two fragments switched by a bottom navigation
 * bar. onCreate sets up the status bar, registers with RxBus2, then builds the fragments, wires
 * the bar and requests permissions. The fragments list and lastFragment are shared by
 * initFragment, the navigation listener and switchFragment, so the fragments must exist before any
 * item is selected. The user center tab opens only when UserManager reports no login is needed,
 * and a logout event sent over RxBus2 returns the bar to the sentence tab. Two back presses within
 * two seconds exit through ActivityManager.
 */
package cn.talrefen.jinju.ui

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import cn.talrefen.jinju.R
import cn.talrefen.jinju.controllers.ActivityManager
import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.ui.base.BaseFragment
import cn.talrefen.jinju.ui.sentence.SentenceListFragment
import cn.talrefen.jinju.ui.user.UserCenterFragment
import cn.talrefen.jinju.utilities.BottomNavigationViewHelper
import cn.talrefen.jinju.utilities.Contexts
import cn.talrefen.jinju.utilities.EventLogOut

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.sylerex.jrxbus2.RxBus2
import com.sylerex.jrxbus2.Subscribe

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    // Index 0 is the sentence list and index 1 the user center, matching the indices the
    // navigation listener passes to switchFragment.
    private lateinit var fragments: ArrayList<BaseFragment>
    // Index in fragments of the fragment now shown; switchFragment hides this one and skips the
    // switch when the target equals it.
    private var lastFragment: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Lay the content out behind a transparent (or dimmed) status bar
        val decorView = window.getDecorView()
        // OR-ing keeps whatever flags the decor view already has.
        var option = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = option
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.statusBarColor = 0x66000000
        } else {
            window.statusBarColor = Color.TRANSPARENT
        }

        // Enables delivery to @Subscribe methods such as onRxBusEvent; paired with unRegister in
        // onDestroy.
        RxBus2.getInstance().register(this)

        // initFragment must run before initBottomBar, since selecting an item runs the listener,
        // which reads the lateinit fragments list.
        initFragment()
        initBottomBar()
        initPermissions()
    }

    private fun initFragment() {
        fragments = arrayListOf(SentenceListFragment(), UserCenterFragment())

        lastFragment = 0
        // replace removes anything already in the container before adding fragment 0;
        // commitAllowingStateLoss commits even after state is saved, at the cost of that
        // transaction being lost on restore.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragments[0])
                .show(fragments[0])
                .commitAllowingStateLoss()
    }

    private fun initBottomBar() {
        // Each icon is sized to 20dp in both directions, converted to pixels by Contexts.dip.
        BottomNavigationViewHelper.setImageSize(nav_view, Contexts.dip(this, 20), Contexts.dip(this, 20))
        // A null tint list draws the icons in their own colours instead of the bar's tint.
        nav_view.itemIconTintList = null
        nav_view.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
        // This runs the listener, but switchFragment(0) does nothing here since lastFragment is
        // already 0.
        nav_view.selectedItemId = R.id.sentence
    }

    private val onNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.sentence -> {
                    switchFragment(0)
                    return true
                }
                R.id.mine -> {
                    // Returning false keeps the previous item selected, so the user center is not
                    // shown.
                    if (UserManager.getInstance().needToLogin(this@MainActivity)) {
                        return false
                    }
                    switchFragment(1)
                    return true
                }
            }
            // Any other id is rejected and the selection stays unchanged.
            return false
        }
    }

    // Hides the current fragment and shows the target in one transaction, adding the target only
    // on first use so later switches reuse the same instance. Example: first tap on the user
    // center with lastFragment 0 hides fragment 0, adds and shows fragment 1, and sets
    // lastFragment to 1.
    private fun switchFragment(index: Int) {
        if (lastFragment != index) {
            val ft = supportFragmentManager.beginTransaction()
            ft.hide(fragments[lastFragment])
            if (!fragments[index].isAdded) {
                ft.add(R.id.fragment_container, fragments[index])
            }
            ft.show(fragments[index]).commitAllowingStateLoss()
            lastFragment = index
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus2.getInstance().unRegister(this)
    }

    // Time in milliseconds of the last back press that showed the toast; starting at 0 makes the
    // first press always show it.
    private var pressTime: Long = 0

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: a press at t shows the toast and stores t; a press at t+1500 exits, while one
        // at t+2500 shows the toast again and restarts the window.
        if (currentTime - pressTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            pressTime = currentTime
        } else {
            // Exits through ActivityManager instead of calling super.onBackPressed.
            ActivityManager.getInstance().exit()
        }
    }

    @Subscribe
    fun onRxBusEvent(event: EventLogOut) {
        // Only acts when the user center is selected; setting the sentence item runs the listener,
        // which calls switchFragment(0).
        if (nav_view.selectedItemId == R.id.mine) {
            nav_view.selectedItemId = R.id.sentence
        }
    }

    @SuppressLint("CheckResult")
    private fun initPermissions() {
        // The request runs only when at least one of the two permissions is missing;
        // requestEachCombined asks for both together and emits one combined result.
        if (!RxPermissions(this).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !RxPermissions(this).isGranted(Manifest.permission.READ_PHONE_STATE)) {
            RxPermissions(this)
                    .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                    .subscribe({ permission ->

                    })
        }
    }
}
