package cn.talrefen.jinju

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.ui.LaunchActivity
import cn.talrefen.jinju.ui.MainActivity
import cn.talrefen.jinju.ui.sentence.SentenceListAdapter
import cn.talrefen.jinju.ui.sentence.SentenceListFragment
import cn.talrefen.jinju.ui.user.LoginActivity

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import stubserver.StubServer

import java.time.Duration

/**
 * Runs the app under Robolectric against one stand-in server for the whole test run.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: StubServer by lazy { StubServer.start(0).also { System.setProperty("httpfinal.server", it.url()) } }
    }

    @Before
    fun startServer() {
        server
    }

    /** Runs the main looper until condition holds, while requests go on in the background. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    fun <T : Activity> started(type: Class<T>): T {
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun launch(): MainActivity {
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        return started(MainActivity::class.java)
    }

    fun toast(): String = (ShadowToast.getLatestToast().view as? android.widget.TextView)?.text?.toString()
            ?: ShadowToast.getTextOfLatestToast()

    /** Clicks a button of the dialog shown last, AppCompat's or the platform's. */
    fun clickDialog(which: Int) {
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> dialog.getButton(which).performClick()
            is android.app.AlertDialog -> dialog.getButton(which).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <T : View> find(root: View, type: Class<T>): T? = when {
        type.isInstance(root) -> type.cast(root)
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), type) }.firstOrNull()
        else -> null
    }

    /** Signs in on the QQ stand-in as account, through the login screen. */
    fun login(from: Activity, account: String) {
        LoginActivity.start(from)
        val login = started(LoginActivity::class.java)
        login.findViewById<View>(R.id.login_qq).performClick()
        find(ShadowDialog.getLatestDialog().window!!.decorView, EditText::class.java)!!.setText(account)
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil("login") { UserManager.getInstance().isLoggedIn() && login.isFinishing }
    }

    /** The view of one page of the main screen's sentence pager. */
    fun page(main: MainActivity, type: Class<*>): View {
        val list = main.supportFragmentManager.fragments.filterIsInstance<SentenceListFragment>().single()
        return list.childFragmentManager.fragments.single { type.isInstance(it) }.view!!
    }

    fun adapter(recycler: RecyclerView) = recycler.adapter as SentenceListAdapter

    /** Lets a second of the app's time pass, so that a second tap is not taken for a double tap. */
    fun pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Scrolls the list to a row, as a user would, and gives its view. */
    fun row(recycler: RecyclerView, position: Int): View {
        recycler.scrollToPosition(position)
        waitUntil("row $position") { recycler.findViewHolderForAdapterPosition(position) != null }
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
