/*
 * Walks the user flows: the login choices reached from the 我的 tab, and the stored user. It also
 * covers posting a sentence, avatar upload and logout in the user centre, changing the nickname,
 * and exiting on a second back press. mine() logs in before switching tabs, because the tab does
 * not open while logged out, so each test that needs the 我的 page goes through it.
 */
package cn.talrefen.jinju

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.ui.MainActivity
import cn.talrefen.jinju.ui.sentence.PostSentenceActivity
import cn.talrefen.jinju.ui.sentence.SentenceRecommendFragment
import cn.talrefen.jinju.ui.user.LoginActivity
import cn.talrefen.jinju.ui.user.ModNickActivity
import cn.talrefen.jinju.ui.user.UserCenterActivity
import cn.talrefen.jinju.ui.user.UserCenterFragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

import java.net.URL

class UserTest : AppTest() {

    private fun nav(main: MainActivity) = main.findViewById<BottomNavigationView>(R.id.nav_view)

    /** Logs in as account and opens the 我的 tab. */
    private fun mine(main: MainActivity, account: String): View {
        login(main, account)
        // Selecting the tab only after login lets UserCenterFragment attach instead of sending the
        // user to login.
        nav(main).selectedItemId = R.id.mine
        waitUntil("我的") { main.supportFragmentManager.fragments.any { it is UserCenterFragment } }
        return main.supportFragmentManager.fragments.filterIsInstance<UserCenterFragment>().single().view!!
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun mineTabAsksForLoginAndLoginKeepsTheUser() {
        val main = launch()
        // Logged out, the tab change is refused: 句子 stays selected and login opens instead.
        nav(main).selectedItemId = R.id.mine
        assertEquals(R.id.sentence, nav(main).selectedItemId)
        val login = started(LoginActivity::class.java)
        // Each provider answers through a dialog; the negative button cancels, and the positive
        // button on sina yields a failure code.
        login.findViewById<View>(R.id.login_wechat).performClick()
        clickDialog(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("取消登录", toast())
        login.findViewById<View>(R.id.login_sina).performClick()
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        assertEquals("登录失败 code=2", toast())

        login.findViewById<View>(R.id.login_qq).performClick()
        // The QQ dialog takes a nickname in an EditText, which becomes the stored user's nick.
        find(ShadowDialog.getLatestDialog().window!!.decorView, EditText::class.java)!!.setText("小明")
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil("login") { login.isFinishing }
        assertEquals("登录成功", toast())
        // A new manager reads the user back from storage, as after a restart.
        assertEquals("小明", UserManager().userBean.nick)
        assertTrue(UserManager().isLoggedIn())
    }

    @Test
    fun postingNeedsBothFieldsAndPutsTheSentenceOnTop() {
        val main = launch()
        mine(main, "作者").findViewById<View>(R.id.rl_post).performClick()
        val post = started(PostSentenceActivity::class.java)
        assertEquals("作者", text(post, R.id.author_tv))
        post.findViewById<EditText>(R.id.edit_text).setText("刚写下的一句")
        // With only the body filled in, posting is refused locally with 请完整填写.
        post.findViewById<View>(R.id.toolbar_right_tv).performClick()
        assertEquals("请完整填写", toast())
        post.findViewById<EditText>(R.id.source_et).setText("自己的出处")
        pause()
        // A blank body with a source passes the local check, but the server refuses it and the
        // toast ends with its code.
        post.findViewById<EditText>(R.id.edit_text).setText(" ")
        post.findViewById<View>(R.id.toolbar_right_tv).performClick()
        waitUntil("refused") { toast().endsWith("(1000006)") }
        post.findViewById<EditText>(R.id.edit_text).setText("刚写下的一句")
        pause()
        post.findViewById<View>(R.id.toolbar_right_tv).performClick()
        waitUntil("posted") { post.isFinishing }
        assertEquals("发布成功", toast())
        val list = page(main, SentenceRecommendFragment::class.java).findViewById<RecyclerView>(R.id.recycler)
        // Posting must refresh the recommended feed so that the new sentence heads it.
        waitUntil("refreshed") { adapter(list).data.firstOrNull()?.title == "刚写下的一句" }
        assertEquals("自己的出处", adapter(list).data[0].sourceName)
    }

    @Test
    fun userCentreUploadsAvatarAndLogsOut() {
        val main = launch()
        mine(main, "头像").findViewById<View>(R.id.rl_userCenter).performClick()
        val centre = started(UserCenterActivity::class.java)
        assertEquals("头像", text(centre, R.id.tv_userNick))
        assertEquals("未认证", text(centre, R.id.tv_userMobile))

        centre.findViewById<View>(R.id.rl_userIcon).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val request = shadowOf(centre).nextStartedActivityForResult
        assertEquals(2, request.requestCode)
        val image = byteArrayOf(1, 2, 3, 4)
        val uri = Uri.parse("content://album/1")
        // The returned uri resolves to these four bytes, so the upload can be checked byte for
        // byte against the file at the new thumbnail URL.
        shadowOf(centre.contentResolver).registerInputStream(uri, image.inputStream())
        shadowOf(centre).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitUntil("upload") { UserManager.getInstance().userBean.iconThumbUrl.isNotEmpty() }
        assertArrayEquals(image, URL(UserManager.getInstance().userBean.iconThumbUrl).readBytes())

        pause()
        centre.findViewById<View>(R.id.tv_logOut).performClick()
        // Confirming logout clears the login, finishes the centre and returns the bottom bar to
        // 句子.
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        assertFalse(UserManager.getInstance().isLoggedIn())
        assertTrue(centre.isFinishing)
        assertEquals(R.id.sentence, nav(main).selectedItemId)
        // Once logged out, 我的 asks for login again.
        nav(main).selectedItemId = R.id.mine
        started(LoginActivity::class.java)
    }

    @Test
    fun nicknameIsRequiredAndShowsEverywhereOnceChanged() {
        val main = launch()
        val mine = mine(main, "旧名")
        mine.findViewById<View>(R.id.rl_userCenter).performClick()
        val centre = started(UserCenterActivity::class.java)
        centre.findViewById<View>(R.id.rl_userNick).performClick()
        val nick = started(ModNickActivity::class.java)
        val input = nick.findViewById<EditText>(R.id.et_nick)
        assertEquals("旧名", input.text.toString())
        // Spaces alone and an empty name are both refused with 请输入名称.
        input.setText("  ")
        nick.findViewById<View>(R.id.toolbar_right_tv).performClick()
        assertEquals("请输入名称", toast())
        input.setText("")
        pause()
        nick.findViewById<View>(R.id.toolbar_right_tv).performClick()
        assertEquals("请输入名称", toast())
        input.setText("新名")
        pause()
        nick.findViewById<View>(R.id.toolbar_right_tv).performClick()
        waitUntil("renamed") { nick.isFinishing }
        assertEquals("修改信息成功", toast())
        // The new name must show in the open centre and in the 我的 page without reopening either.
        assertEquals("新名", text(centre, R.id.tv_userNick))
        assertEquals("新名", mine.findViewById<TextView>(R.id.tv_nick).text.toString())
    }

    @Test
    fun secondBackWithinTwoSecondsExits() {
        val main = launch()
        // A second activity is opened so the test can see the second back press finish it as well
        // as kill the process.
        LoginActivity.start(main)
        val other = started(LoginActivity::class.java)
        // The first back press only shows the toast and keeps the process alive.
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        main.onBackPressed()
        assertTrue(other.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
