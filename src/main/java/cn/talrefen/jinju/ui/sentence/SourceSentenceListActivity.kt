/*
 * Shows the sentences of one source beneath a header with the source's icon and intro. start puts
 * the source id, icon and intro into the intent, and onCreate reads them back by the same keys.
 * Pull-to-refresh and the adapter's load-more both go through getData. It takes a sortId cursor
 * from the first or last item, prepends newer results or appends older ones. Comment-count events
 * from RxBus2 update rows while the activity is registered, from onCreate until onDestroy.
 */
package cn.talrefen.jinju.ui.sentence

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.talrefen.jinju.R
import cn.talrefen.jinju.data.protocol.cms.SentenceListBean
import cn.talrefen.jinju.model.CmsModel
import cn.talrefen.jinju.model.CmsModel.Companion.MORE_TYPE_DOWN
import cn.talrefen.jinju.model.CmsModel.Companion.MORE_TYPE_UP
import cn.talrefen.jinju.ui.base.BaseActivity
import cn.talrefen.jinju.utilities.EventUpdateSentenceCommentCount
import cn.talrefen.jinju.utilities.dip
import cn.talrefen.jinju.utilities.setThrottleClickListener
import cn.talrefen.jinju.widgets.RecycleViewDivider

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sylerex.jrxbus2.RxBus2
import com.sylerex.jrxbus2.Subscribe

import kotlinx.android.synthetic.main.activity_source_sentence_list.*

import rx.Subscriber

class SourceSentenceListActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys here must match the ones read in onCreate. sourceIntro may be null, which
         * leaves the header intro empty.
         */
        fun start(context: Context, sourceId: Long, sourceIcon: String, sourceIntro: String?) {
            val intent = Intent(context, SourceSentenceListActivity::class.java)
            intent.putExtra("sourceId", sourceId)
            intent.putExtra("sourceIcon", sourceIcon)
            intent.putExtra("sourceIntro", sourceIntro)
            context.startActivity(intent)
        }
    }

    /**
     * Stays 0 when the intent carries no sourceId, and that 0 is then sent as the source filter.
     */
    private var sourceId = 0L
    private var adapter = SentenceListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_source_sentence_list)

        RxBus2.getInstance().register(this)

        toolbar_left_iv.setThrottleClickListener(View.OnClickListener {
            finish()
        })

        // Read before any request, since autoRefresh at the end of onCreate is the first call to
        // use it.
        sourceId = intent.getLongExtra("sourceId", 0)

        recycler.layoutManager = LinearLayoutManager(this)
        recycler.addItemDecoration(RecycleViewDivider(Color.parseColor("#edeeef"), dip(5), LinearLayoutManager.VERTICAL))
        recycler.adapter = adapter
        adapter.bindToRecyclerView(recycler)

        // Only pull-down refresh uses the layout; paging at the end goes through the adapter's
        // load-more listener.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshListener {
            getData(MORE_TYPE_DOWN)
        }

        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            getData(MORE_TYPE_UP)
        }, recycler)

        val headerView = LayoutInflater.from(this).inflate(R.layout.header_source_sentence, null, false)
        val headerImage = headerView.findViewById<ImageView>(R.id.header_image)
        val headerIntro = headerView.findViewById<TextView>(R.id.header_intro)

        // The icon extra is handed to Glide as is, and Glide loads it into the header image.
        Glide.with(this)
                .load(intent.getStringExtra("sourceIcon"))
                .into(headerImage)
        headerIntro.text = intent.getStringExtra("sourceIntro")

        adapter.addHeaderView(headerView)

        // This fires the refresh listener, so the first page loads through getData(MORE_TYPE_DOWN)
        // with an empty list and no cursor.
        refresh.autoRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus2.getInstance().unRegister(this)
    }

    // MORE_TYPE_DOWN refreshes newer items at the top, MORE_TYPE_UP loads older items at the end
    private fun getData(moreType: String) {
        // An empty list sends no cursor, so the first load fetches from the start. Otherwise a
        // refresh sends the first item's sortId to ask for newer items, and load-more sends the
        // last item's sortId.
        var nextSortId: String? = null
        if (adapter.data.isNotEmpty()) {
            when (moreType) {
                MORE_TYPE_DOWN -> nextSortId = adapter.data.first().sortId
                MORE_TYPE_UP -> nextSortId = adapter.data.last().sortId
            }
        }
        // The category id is fixed at "2001" and this source's id is passed as the second
        // argument, so the list holds only this source's sentences.
        setSubscription(CmsModel.getInstance()
                .findArticleList("2001", sourceId.toString(), null, nextSortId, moreType, object : Subscriber<List<SentenceListBean>>() {
                    override fun onCompleted() {
                    }

                    // A failed refresh closes the pull-down as failed, and a failed page marks
                    // load-more as failed; the list is left unchanged.
                    override fun onError(e: Throwable) {
                        when (moreType) {
                            MORE_TYPE_DOWN -> {
                                refresh.finishRefresh(false)
                            }
                            MORE_TYPE_UP -> {
                                adapter.loadMoreFail()
                            }
                        }
                    }

                    override fun onNext(t: List<SentenceListBean>) {
                        when (moreType) {
                            MORE_TYPE_DOWN -> {
                                refresh.finishRefresh()
                                // Newer items go in at index 0, above the existing rows.
                                // disableLoadMoreIfNotFullPage stops load-more when the list does
                                // not fill the screen.
                                adapter.addData(0, t)
                                adapter.disableLoadMoreIfNotFullPage()
                            }
                            MORE_TYPE_UP -> {
                                // An empty page ends paging, and a non-empty one lets the next
                                // scroll to the end fetch again.
                                if (t.isNotEmpty()) {
                                    adapter.loadMoreComplete()
                                } else {
                                    adapter.loadMoreEnd()
                                }
                                adapter.addData(t)
                            }
                        }
                    }
                }))
    }

    /**
     * Finds the sentence with the event's article id and sets its comment count in place.
     */
    @Subscribe
    fun onRxBusEvent(eventUpdateSentenceCommentCount: EventUpdateSentenceCommentCount) {
        adapter.updateCommentCount(eventUpdateSentenceCommentCount.articleId, eventUpdateSentenceCommentCount.count)
    }

}
