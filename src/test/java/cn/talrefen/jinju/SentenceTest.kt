/*
 * Exercises the sentence lists: paging the recommended feed to its end, refreshing to bring in a
 * newly posted sentence, filtering by a category from the grid, a row's taps on detail, source and
 * like, the source list, and the follow page's login prompt. loadToEnd and footer read the last
 * adapter row as a text footer. ordered checks the loaded rows by sortId, so paging and refresh
 * are checked for order as well as count.
 */
package cn.talrefen.jinju

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.data.protocol.cms.SentenceListBean
import cn.talrefen.jinju.model.CmsModel
import cn.talrefen.jinju.ui.MainActivity
import cn.talrefen.jinju.ui.sentence.SentenceDetailActivity
import cn.talrefen.jinju.ui.sentence.SentenceFollowFragment
import cn.talrefen.jinju.ui.sentence.SentenceListAdapter
import cn.talrefen.jinju.ui.sentence.SentenceListFragment
import cn.talrefen.jinju.ui.sentence.SentenceRecommendFragment
import cn.talrefen.jinju.ui.sentence.SentenceTypeFragment
import cn.talrefen.jinju.ui.sentence.SourceSentenceListActivity
import cn.talrefen.jinju.ui.user.LoginActivity
import cn.talrefen.jinju.utilities.EventUpdateSentenceCommentCount

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sylerex.jrxbus2.RxBus2
import com.velvitia.httpfinal.rx.BaseSubscriber

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class SentenceTest : AppTest() {

    /** Lays the whole list out, so its load-more footer asks for the next page, until the end. */
    private fun loadToEnd(recycler: RecyclerView): List<SentenceListBean> {
        // Stops once a pass adds no rows; each pass waits until the footer no longer shows its
        // loading text.
        var size = 0
        while (adapter(recycler).data.size > size) {
            size = adapter(recycler).data.size
            row(recycler, recycler.adapter!!.itemCount - 1)
            waitUntil("next page") { footer(recycler) != "加载中…" }
        }
        // After the loop the footer must show its end-of-list text.
        assertEquals("没有更多了", footer(recycler))
        return adapter(recycler).data
    }

    private fun footer(recycler: RecyclerView): String? {
        val position = recycler.adapter!!.itemCount - 1
        // Null when the last row is not a TextView; a null also ends loadToEnd's wait, since it
        // differs from the loading text.
        return (row(recycler, position) as? TextView)?.text?.toString()
    }

    /**
     * Passes only if sortIds are strictly descending: [5, 3, 3] becomes [5, 3] after distinct and
     * no longer equals the list, and [3, 5] fails the sort.
     */
    private fun ordered(sentences: List<SentenceListBean>) =
            assertEquals(sentences.map { it.sortId.toLong() }.sortedDescending().distinct(), sentences.map { it.sortId.toLong() })

    @Test
    fun recommendedFeedLoadsOlderPagesAndNewerOnRefresh() {
        val view = page(launch(), SentenceRecommendFragment::class.java)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        waitUntil("first page") { adapter(recycler).data.size == 10 }
        val all = loadToEnd(recycler)
        assertTrue(all.size > 20)
        ordered(all)

        var posted = false
        // Posts through the model rather than the UI, so the refresh below is what must bring the
        // new sentence in at the top.
        CmsModel.getInstance().postSentence("新的一句", "新出处", object : BaseSubscriber<String>() {
            override fun onNext(t: String) {
                posted = true
            }
        })
        waitUntil("posted") { posted }
        view.findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
        waitUntil("refresh") { adapter(recycler).data.first().title == "新的一句" }
        ordered(adapter(recycler).data)
    }

    @Test
    fun categoryGridFiltersTheList() {
        val view = page(launch(), SentenceTypeFragment::class.java)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        waitUntil("first page") { adapter(recycler).data.size == 10 }
        val grid = recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.recycler)
        val types = grid.adapter as BaseQuickAdapter<*, *>
        assertEquals("全部", (types.getItem(0) as cn.talrefen.jinju.data.protocol.cms.SentenceTypeBean).catName)
        val name = { i: Int -> grid.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.type_name) }
        val context = RuntimeEnvironment.getApplication()
        // Before any pick, 全部 at position 0 shows in the theme colour and other categories show in
        // the accent colour.
        assertEquals(ContextCompat.getColor(context, R.color.ColorTheme), name(0).currentTextColor)
        assertEquals(ContextCompat.getColor(context, R.color.colorAccent), name(2).currentTextColor)

        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val picked = types.getItem(2) as cn.talrefen.jinju.data.protocol.cms.SentenceTypeBean
        waitUntil("category") { adapter(recycler).data.all { it.cat == picked.catId } }
        // After the click, the picked category takes the theme colour.
        assertEquals(ContextCompat.getColor(context, R.color.ColorTheme), name(2).currentTextColor)
        val all = loadToEnd(recycler)
        // Every later page must keep the filter, not just the first.
        assertTrue(all.size > 10 && all.all { it.cat == picked.catId })
        ordered(all)
    }

    @Test
    fun rowOpensDetailSourceAndLikesOnceLoggedIn() {
        val main = launch()
        val recycler = page(main, SentenceRecommendFragment::class.java).findViewById<RecyclerView>(R.id.recycler)
        waitUntil("first page") { adapter(recycler).data.size == 10 }
        // Fetches row 0 anew on each call, so each check reads whatever view is currently bound
        // there.
        val first = { row(recycler, 0) }
        val bean = adapter(recycler).data[0]

        first().performClick()
        assertEquals(bean, started(SentenceDetailActivity::class.java).intent.getParcelableExtra<SentenceListBean>("bean"))
        first().findViewById<View>(R.id.source_layout).performClick()
        assertEquals(bean.sourceId, started(SourceSentenceListActivity::class.java).intent.getLongExtra("sourceId", 0))
        // A like while logged out opens login instead of counting.
        first().findViewById<View>(R.id.nice_layout).performClick()
        started(LoginActivity::class.java)

        login(main, "row")
        val likes = bean.niceCount
        first().findViewById<View>(R.id.nice_layout).performClick()
        // After login the same tap adds one to the shown like count and selects the icon.
        waitUntil("like") { first().findViewById<TextView>(R.id.nice_count).text == (likes + 1).toString() }
        assertTrue(first().findViewById<View>(R.id.nice_iv).isSelected)

        // Checked straight after the post, so the row's count must update synchronously on the bus
        // event.
        RxBus2.getInstance().post(EventUpdateSentenceCommentCount(bean.articleId, 99))
        assertEquals("99", first().findViewById<TextView>(R.id.comment_count).text)
    }

    @Test
    fun sourceListShowsOneSourcesSentences() {
        // Source id 1, an empty second argument and an intro text, which the header must show.
        SourceSentenceListActivity.start(launch(), 1, "", "出处简介")
        val source = started(SourceSentenceListActivity::class.java)
        val recycler = source.findViewById<RecyclerView>(R.id.recycler)
        assertEquals("出处简介", source.findViewById<TextView>(R.id.header_intro).text)
        waitUntil("first page") { adapter(recycler).data.size == 10 }
        val all = loadToEnd(recycler)
        assertTrue(all.size > 10 && all.all { it.sourceId == 1L })
    }

    @Test
    fun followPageAsksForLoginOnlyWhenLoggedOut() {
        val main = launch()
        val login = page(main, SentenceFollowFragment::class.java).findViewById<View>(R.id.login)
        assertEquals(View.VISIBLE, login.visibility)
        login.performClick()
        started(LoginActivity::class.java)
        login(main, "follow")
        // A new launch after login must hide the follow page's login prompt.
        assertEquals(View.GONE, page(launch(), SentenceFollowFragment::class.java).findViewById<View>(R.id.login).visibility)
        assertTrue(UserManager.getInstance().isLoggedIn())
    }
}
