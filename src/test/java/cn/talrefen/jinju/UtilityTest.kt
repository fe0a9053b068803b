/*
 * Checks helper code on its own: toasts, package and formatting helpers, and the multipart
 * builder. It also covers bitmap conversion, avatar binding, and response unwrapping with its
 * errors. The remaining tests cover bus dispatch by parameter type and reading the stored user
 * back.
 */
package cn.talrefen.jinju

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.provider.Settings
import android.widget.ImageView

import cn.talrefen.jinju.controllers.Preference
import cn.talrefen.jinju.controllers.ToastManager
import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.data.protocol.umc.UserBean
import cn.talrefen.jinju.model.CmsModel
import cn.talrefen.jinju.utilities.EventLogin
import cn.talrefen.jinju.utilities.EventUpdateSentenceCommentCount
import cn.talrefen.jinju.utilities.MultipartUtils
import cn.talrefen.jinju.utilities.PackageUtil
import cn.talrefen.jinju.utilities.ViewBindingAdapter
import cn.talrefen.jinju.utilities.bitmapToByteArray
import cn.talrefen.jinju.utilities.convertTime
import cn.talrefen.jinju.utilities.formatMusicTime
import cn.talrefen.jinju.utilities.showLongToast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sylerex.jrxbus2.RxBus2
import com.sylerex.jrxbus2.Subscribe
import com.velvitia.httpfinal.data.protocol.BaseResp
import com.velvitia.httpfinal.rx.BaseException
import com.velvitia.httpfinal.rx.BaseFunc
import com.velvitia.httpfinal.rx.ProgressSubscriber
import com.velvitia.httpfinal.rx.SubscriberOnNextListener

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.io.File

class UtilityTest : AppTest() {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun toastsShowFromAnyThreadAndCancel() {
        // The toast is shown from a worker thread and only appears once the main looper is idled.
        Thread { ToastManager.getInstance().showToast("后台消息") }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("后台消息", toast())
        showLongToast(context, "长消息")
        assertEquals("长消息", toast())
        ToastManager.getInstance().cancelToast()
        // cancelToast must mark the latest toast, the long one, as cancelled.
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled)
    }

    @Test
    fun packageAndFormatHelpers() {
        assertEquals("official", PackageUtil.getChannelName(context))
        assertEquals("1.0-dev", PackageUtil.getDevVersionName(context))
        assertEquals("1.0", PackageUtil.getVersionName(context))
        assertEquals(1, PackageUtil.getVersionCode(context))
        assertTrue(PackageUtil.isAvailable(context, context.packageName))
        assertFalse(PackageUtil.isAvailable(context, "no.such.app"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PackageUtil.gotoAppSetting(activity)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        val part = MultipartUtils.buildMultipartPart(File.createTempFile("photo", ".jpg"), "iconFile")
        // The temp file name only starts with photo, so just the prefix of the filename is
        // checked; the .jpg suffix gives the image/jpeg type.
        assertTrue(part.headers()!!.get("Content-Disposition")!!.startsWith("form-data; name=\"iconFile\"; filename=\"photo"))
        assertEquals("image/jpeg", part.body().contentType().toString())
        // convertTime takes seconds: 65 gives 01:05, and 3725 is 1 h 2 min 5 s, so hours appear as
        // 01:02:05.
        assertEquals(listOf("00:45", "01:05", "01:02:05"), listOf(45, 65, 3725).map { convertTime(it) })
        // formatMusicTime reads milliseconds: 125500 is 125 s, or 02:05 with the half second
        // dropped, and a negative value gives an empty string.
        assertEquals(listOf("02:05", ""), listOf(125500L, -1L).map { formatMusicTime(it) })
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        // Passing true also recycles the bitmap, which is checked next.
        assertEquals(0x89.toByte(), bitmapToByteArray(bitmap, true)[0])
        assertTrue(bitmap.isRecycled)

        val avatar = ImageView(activity).apply { layoutParams = android.view.ViewGroup.LayoutParams(40, 40) }
        // Loads an image from server's URL; the wait passes once a drawable is set.
        ViewBindingAdapter.bindAvatarUrl2ImageView(avatar, server.url() + "/files/source.png", null)
        waitUntil("avatar") { avatar.drawable != null }
    }

    @Test
    fun responsesUnwrapOrFailWithTheirCode() {
        val type = object : TypeToken<BaseResp<List<String>>>() {}.type
        // For respCode 1000000, BaseFunc takes the list from result, or from pageBean.resultList
        // when result is absent; any other code must throw.
        val read = { json: String -> BaseFunc<List<String>>().call(Gson().fromJson(json, type)) }
        assertEquals(listOf("a"), read("""{"respCode":1000000,"result":["a"]}"""))
        assertEquals(listOf("b"), read("""{"respCode":1000000,"pageBean":{"resultList":["b"]}}"""))
        try {
            read("""{"respCode":1000005,"respMsg":"鉴权失败"}""")
            fail()
        } catch (e: BaseException) {
            // 1000005 must map to BaseException.AUTH_ERROR.
            assertEquals(BaseException.AUTH_ERROR, e.code)
        }

        // Logged out, the uid is -1, which the server does not know.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // ProgressSubscriber must show a loading dialog while the request runs. onNext must not
        // fire, and on the error the dialog hides and a toast with the code shows.
        CmsModel.getInstance().nice("10001", ProgressSubscriber(SubscriberOnNextListener { fail() }, activity))
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        waitUntil("error") { !loading.isShowing }
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(1000004)"))
    }

    @Test
    fun busCallsOnlySubscribersWhoseParameterTakesTheEvent() {
        val received = mutableListOf<Any>()
        val subscriber = object {
            @Subscribe
            fun onLogin(event: EventLogin) {
                received.add(event)
            }

            @Subscribe
            fun onCount(event: EventUpdateSentenceCommentCount) {
                received.add(event)
            }
        }
        RxBus2.getInstance().register(subscriber)
        RxBus2.getInstance().post(EventUpdateSentenceCommentCount(1, 2))
        // Only the handler whose parameter type matches the posted event is called.
        assertEquals(listOf<Any>(EventUpdateSentenceCommentCount(1, 2)), received)
        RxBus2.getInstance().unRegister(subscriber)
        // After unRegister no handler runs, so a login event leaves the list at one entry.
        RxBus2.getInstance().post(EventLogin)
        assertEquals(1, received.size)
    }

    @Test
    fun storedUserReadsBackUntilCleared() {
        // Each UserManager() is a new instance, so the value must come back through storage under
        // the userinfo key.
        UserManager().userBean = UserBean(7, "存储", "", "", "13800000000")
        assertEquals(UserBean(7, "存储", "", "", "13800000000"), UserManager().userBean)
        assertTrue(Preference.hasKey("userinfo"))
        Preference.clearPreference("userinfo")
        // With the key cleared, a new manager reports uid -1.
        assertEquals(-1L, UserManager().userBean.uid)
    }
}
