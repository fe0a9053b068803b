/*
 * Drives the sentence detail screen from the recommended feed. It checks the opened row's title,
 * source and comment badge, then pages comments up to the badge count and checks the comment
 * icon's scroll. It also covers stale or rejected intents, loads that finish after the screen has
 * closed, and posting comments and replies after login. The fields main, list and index are set by
 * feed() and open() and read afterwards, so each test calls one of these first; openStale also
 * needs feed() to have run. Comments sit from adapter position 1 onward in the detail's list.
 */
package cn.talrefen.jinju

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.talrefen.jinju.data.protocol.cms.InfoCommentBean
import cn.talrefen.jinju.data.protocol.cms.SentenceListBean
import cn.talrefen.jinju.ui.MainActivity
import cn.talrefen.jinju.ui.sentence.AudioAnchorCommentBaseViewHolder
import cn.talrefen.jinju.ui.sentence.InfoCommentListAdapter
import cn.talrefen.jinju.ui.sentence.SentenceDetailActivity
import cn.talrefen.jinju.ui.sentence.SentenceRecommendFragment
import cn.talrefen.jinju.ui.user.LoginActivity

import com.google.gson.Gson

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler

class DetailTest : AppTest() {

    private lateinit var main: MainActivity
    private lateinit var list: RecyclerView
    /**
     * Feed position of the row that open() tapped, so later checks can read that same feed row's
     * commentCount after the detail changes it.
     */
    private var index = 0

    /** Starts the app and waits for the recommended feed's first page. */
    private fun feed() {
        main = launch()
        list = page(main, SentenceRecommendFragment::class.java).findViewById(R.id.recycler)
        waitUntil("feed") { adapter(list).data.size >= 10 }
    }

    /** Opens the detail of a sentence by tapping its row in the recommended feed. */
    private fun open(pick: (SentenceListBean) -> Boolean): SentenceDetailActivity {
        feed()
        index = adapter(list).data.indexOfFirst(pick)
        row(list, index).performClick()
        return started(SentenceDetailActivity::class.java)
    }

    /**
     * The detail's comment list uses the same R.id.recycler as the feed's list, so the lookup is
     * scoped to the detail activity.
     */
    private fun comments(detail: SentenceDetailActivity) = detail.findViewById<RecyclerView>(R.id.recycler)

    private fun commentIconScrollsToFirstComment(detail: SentenceDetailActivity) {
        val recycler = comments(detail)
        detail.findViewById<View>(R.id.detail_comment_ic).performClick()
        val layout = recycler.layoutManager as LinearLayoutManager
        // Passes only once position 1, the first comment, is the first visible row with its top
        // flush at the list's top, so merely scrolling it into view is not enough.
        waitUntil("first comment on top") { layout.findFirstVisibleItemPosition() == 1 && recycler.getChildAt(0).top == 0 }
    }

    @Test
    fun detailPagesCommentsWithCountBadgeAndTimes() {
        // More than 30 comments makes the list span several pages, the first of which is 15 rows.
        val detail = open { it.commentCount > 30 }
        val bean: SentenceListBean = detail.intent.getParcelableExtra("bean")!!
        val recycler = comments(detail)
        val adapter = recycler.adapter as InfoCommentListAdapter
        waitUntil("comments") { adapter.data.size == 15 }
        assertEquals(bean.title, detail.findViewById<TextView>(R.id.title).text)
        assertEquals(bean.sourceName, detail.findViewById<TextView>(R.id.source_name).text)
        val badge = detail.findViewById<TextView>(R.id.detail_comment_count)
        assertEquals(View.VISIBLE, badge.visibility)
        val count = badge.text.toString().toInt()
        assertTrue(count > 30)
        // The badge must agree with the commentCount of the feed row that was tapped.
        assertEquals(count.toLong(), adapter(list).data[index].commentCount)

        // Each pass lays out the last row to pull the next page, then waits for growth or the full
        // count, and the loop ends on a pass that adds nothing. With 15 rows a page and a count of
        // 31, size goes 15, 30, 31; the next wait holds at once and the loop exits.
        var size = 0
        while (adapter.data.size > size) {
            size = adapter.data.size
            row(recycler, recycler.adapter!!.itemCount - 1)
            waitUntil("older comments") { adapter.data.size > size || adapter.data.size == count }
        }
        assertEquals(count, adapter.data.size)
        // Positions 1 to count are the comments, as position 0 is not one.
        val times = (1..count).map { row(recycler, it).findViewById<TextView>(R.id.info_comment_time).text.toString() }
        assertTrue(times.all { it.matches(Regex("刚刚|\\d+(分钟前|小时前|天前|个月前|年前)")) })
        // The last row loaded must be at least a year old by its label.
        assertTrue(times.last().endsWith("年前"))

        commentIconScrollsToFirstComment(detail)

        val holder = recycler.findViewHolderForAdapterPosition(1) as AudioAnchorCommentBaseViewHolder
        // A comment holding only id and content, with no author fields, must bind with an empty
        // name and keep its text.
        holder.setCommentData(Gson().fromJson("""{"id":1,"content":"作者已注销"}""", InfoCommentBean::class.java))
        assertEquals("", holder.itemView.findViewById<TextView>(R.id.info_comment_name).text.toString())
        assertEquals("作者已注销", holder.itemView.findViewById<TextView>(R.id.info_comment_content).text.toString())
    }

    /** Opens the detail of a feed row, changed as it would be had the server changed since the feed loaded. */
    private fun openStale(change: (SentenceListBean) -> SentenceListBean): SentenceDetailActivity {
        // Starts the detail straight from main with the changed bean, skipping the feed tap, so
        // main and list must already be set by feed().
        SentenceDetailActivity.start(main, change(adapter(list).data.first { it.commentCount > 30 }))
        return started(SentenceDetailActivity::class.java)
    }

    @Test
    fun staleCountStillScrollsAndFailedOrClosedLoadsLeaveTheList() {
        feed()
        // A count of zero in the intent while the server holds comments; the icon must still
        // scroll to them.
        val detail = openStale { it.copy(commentCount = 0) }
        waitUntil("comments") { (comments(detail).adapter as InfoCommentListAdapter).data.size == 15 }
        commentIconScrollsToFirstComment(detail)

        openStale { it.copy(articleId = 1) }
        waitUntil("error") { ShadowToast.getLatestToast() != null && toast() == "unknown article 1 (1000004)" }

        // Requests wait on a test scheduler, so that the screen is surely closed before its comments come.
        val io = TestScheduler()
        RxJavaHooks.setOnIOScheduler { io }
        try {
            SentenceDetailActivity.start(main, adapter(list).data.first { it.commentCount > 30 })
            // A fresh instance is built from the start intent, then set up and destroyed before
            // the held requests run, so their results arrive for a closed screen.
            val closed = Robolectric.buildActivity(SentenceDetailActivity::class.java,
                    shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().destroy().get()
            io.triggerActions()
            pause()
            assertEquals(0, (comments(closed).adapter as InfoCommentListAdapter).data.size)
        } finally {
            // Restores the default so later tests do not queue IO work on this scheduler.
            RxJavaHooks.setOnIOScheduler(null)
        }
    }

    @Test
    fun commentAndRepliesGoOnTopOnceLoggedIn() {
        // A sentence with no comments, so the one posted here becomes the only one and the count
        // goes to 1.
        val detail = open { it.commentCount == 0L }
        val recycler = comments(detail)
        val adapter = recycler.adapter as InfoCommentListAdapter
        detail.findViewById<View>(R.id.detail_comment_box_layout).performClick()
        started(LoginActivity::class.java)
        login(detail, "commenter")

        // Types into the latest popup, sends, waits until the new comment heads the list and the
        // popup has closed, then returns that comment.
        val send = { text: String ->
            pause()
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            assertTrue(popup.isShowing)
            popup.contentView.findViewById<EditText>(R.id.et_comment).setText(text)
            popup.contentView.findViewById<View>(R.id.tv_send).performClick()
            waitUntil("comment $text") { adapter.data.firstOrNull()?.content == text && !popup.isShowing }
            adapter.data[0]
        }
        pause()
        detail.findViewById<View>(R.id.detail_comment_box_layout).performClick()
        val comment = send("第一条评论")
        assertEquals(null, comment.parent)
        // Posting must update both the feed row's count and the detail's badge.
        assertEquals(1L, adapter(list).data[index].commentCount)
        assertEquals("1", detail.findViewById<TextView>(R.id.detail_comment_count).text)

        row(recycler, 1).findViewById<View>(R.id.info_comment_layout).performClick()
        val reply = send("回复评论")
        assertEquals(comment.id, reply.parent.id)
        // Row 1 is now the reply; tapping its quoted block answers the quoted comment, so the
        // parent is still the first comment.
        row(recycler, 1).findViewById<View>(R.id.info_comment_relay_layout).performClick()
        assertEquals(comment.id, send("回复被引用的评论").parent.id)
    }
}
