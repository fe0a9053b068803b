/*
 * Shows one sentence, with its title and source as a list header above a paged comment list, and
 * lets the user post or reply to comments through a popup. onCreate reads the sentence from the
 * intent before building the header, then loads the first page; later pages are fetched after the
 * sortId of the last loaded comment. When a comment is posted, the popup calls back, the list
 * reloads, and the view scrolls to the first comment in two passes: a smooth scroll toward it,
 * then a correction once scrolling stops. Each reload stores the new count on the sentence and
 * posts it on RxBus2.
 */
package cn.talrefen.jinju.ui.sentence

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.talrefen.jinju.R
import cn.talrefen.jinju.data.protocol.cms.InfoCommentBean
import cn.talrefen.jinju.data.protocol.cms.InfoCommentResp
import cn.talrefen.jinju.data.protocol.cms.SentenceListBean
import cn.talrefen.jinju.model.CmsModel
import cn.talrefen.jinju.ui.base.BaseActivity
import cn.talrefen.jinju.utilities.EventUpdateSentenceCommentCount
import cn.talrefen.jinju.utilities.setThrottleClickListener
import cn.talrefen.jinju.utilities.showLongToast
import cn.talrefen.jinju.widgets.AudioAnchorCommentPopup

import com.sylerex.jrxbus2.RxBus2

import kotlinx.android.synthetic.main.activity_sentence_detail.*
import kotlinx.android.synthetic.main.header_sentence_detail.view.*

import rx.Subscriber

class SentenceDetailActivity : BaseActivity(), InfoCommentListAdapter.CommentOnClickInterface, AudioAnchorCommentPopup.OnAudioAnchorCommentListener {
    override fun onCommentComplete() {
        // Set before reloading so that onNext scrolls to the first comment; onError clears it so
        // that a later reload does not scroll.
        needShowFirstComment = true
        refreshComment()
    }

    override fun onReplyComment(bean: InfoCommentBean) {
        // The final true marks this as a reply to bean; onComment passes false for the same
        // target.
        popup.comment(recycler, bean.articleId.toString(), detailBean.intlId.toString(), bean,true)
    }

    override fun onComment(bean: InfoCommentBean) {
        popup.comment(recycler, bean.articleId.toString(), detailBean.intlId.toString(), bean,false)
    }

    private lateinit var popup: AudioAnchorCommentPopup
    private var needShowFirstComment = false
    private lateinit var detailBean: SentenceListBean

    private lateinit var adapter: InfoCommentListAdapter
    /**
     * Adapter position of the scroll target, written by scrollToTopComment and read again by the
     * scroll listener.
     */
    private var mIndex: Int = 0
    /**
     * True while a smooth scroll toward mIndex is running whose end still needs the listener's
     * correction.
     */
    private var move: Boolean = false
    private lateinit var layoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sentence_detail)
        toolbar_left_iv.setOnClickListener { finish() }

        popup = AudioAnchorCommentPopup(this, this)

        layoutManager = LinearLayoutManager(this)
        recycler.layoutManager = layoutManager
        recycler.isVerticalScrollBarEnabled = false
        adapter = InfoCommentListAdapter()
        // setting recycler adapter
        adapter.listOnClickInterface = this
        recycler.adapter = adapter
        adapter.bindToRecyclerView(recycler)

        // Must run before initHeader and refreshComment, which both read detailBean; a missing
        // extra throws here.
        detailBean = intent.getParcelableExtra("bean")!!

        // 初始化头部
        initHeader()

        recycler.addOnScrollListener(recyclerViewListener)
        detail_comment_ic.setThrottleClickListener(View.OnClickListener {
            // With no comments there is nothing below the header to scroll to.
            if(detailBean.commentCount > 0){
                // 滚动到热门评论顶部
                scrollToTopComment()
            }
        })
        detail_comment_box_layout.setThrottleClickListener(View.OnClickListener {
            // A null bean makes this a new top-level comment rather than a reply.
            popup.comment(recycler, detailBean.articleId.toString(), detailBean.intlId.toString(), null,false)
        })

        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener({
            loadMoreComment()
        }, recycler)

        refreshComment()
    }
    private fun initHeader(){
        val view = LayoutInflater.from(this).inflate(R.layout.header_sentence_detail, null, false)
        view.title.text = detailBean.title
        view.source_name.text = detailBean.sourceName

        adapter.addHeaderView(view)
    }
    private fun loadMoreComment() {
        if (adapter.itemCount > 0) {
            // Paging is by cursor: the next page starts after the sortId of the last comment
            // already in the adapter.
            setSubscription(CmsModel.getInstance().getNextComment(detailBean.articleId.toString(),
                    adapter.data.last().sortId,
                    object : Subscriber<InfoCommentResp<List<InfoCommentBean>>>() {
                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable) {
                            adapter.loadMoreFail()
                        }

                        override fun onNext(resp: InfoCommentResp<List<InfoCommentBean>>) {
                            adapter.addData(resp.result!!)

                            // 如果不满一页 不显示加载更多
                            if(resp.result!!.size < 15) {
                                adapter.loadMoreEnd()
                            } else {
                                adapter.loadMoreComplete()
                            }
                        }

                    }))
        }
    }
    private fun refreshComment() {
        setSubscription(CmsModel.getInstance().getComment(detailBean.articleId.toString(), 15,
                object : Subscriber<InfoCommentResp<List<InfoCommentBean>>>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        needShowFirstComment = false
                        showLongToast(e.message)
                    }

                    override fun onNext(resp: InfoCommentResp<List<InfoCommentBean>>) {
                        // Updates the badge, the stored count and listeners before the list data
                        // is replaced.
                        refreshCommentCount(resp.countBean!!.commentCount)
                        adapter.setNewData(resp.result)
                        if(needShowFirstComment){
                            needShowFirstComment = false
                            scrollToTopComment()
                        }
                        // Turns load-more off when the first page does not fill the screen, so it
                        // does not fire at once.
                        adapter.disableLoadMoreIfNotFullPage()
                    }

                }))
    }

    private fun refreshCommentCount(count: Long) {
        if (count == 0L) {
            detail_comment_count.visibility = View.GONE
        } else {
            detail_comment_count.visibility = View.VISIBLE
        }
        // The text is set even when hidden, so it is current once the badge shows again.
        detail_comment_count.text = count.toString()
        detailBean.commentCount = count
        // Other screens listening for this articleId get the new count.
        RxBus2.getInstance().post(EventUpdateSentenceCommentCount(detailBean.articleId, count))
    }

    /**
     * 滑动到热门评论顶部
     */
    private fun scrollToTopComment(){
        // The first comment sits right after the header views, so headerLayoutCount is its adapter
        // position; with one header it is 1.
        mIndex = adapter.headerLayoutCount
        layoutManager.let {
            val firstItem = it.findFirstVisibleItemPosition()
            val lastItem = it.findLastVisibleItemPosition()
            //然后区分情况
            when {
                // Includes the case where the target is the partly visible first item; move asks
                // the scroll listener to align its top edge once the scroll ends.
                mIndex <= firstItem -> {
                    //当要置顶的项在当前显示的第一个项的前面时
                    move = true
                    recycler.smoothScrollToPosition(mIndex)
                }
                mIndex <= lastItem -> {
                    //当要置顶的项已经在屏幕上显示时
                    val top = recycler.getChildAt(mIndex - firstItem).top
                    recycler.smoothScrollBy(0, top)

                }
                else -> {
                    //当要置顶的项在当前显示的最后一项的后面时
                    recycler.smoothScrollToPosition(mIndex)
                }
            }
        }
    }

    /**
     * Second pass of scrollToTopComment: it acts only when move is set and the list has come to
     * rest.
     */
    private val recyclerViewListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            //在这里进行第二次滚动（最后的100米！）
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE) {
                move = false
                //获取要置顶的项在当前屏幕的位置，mIndex是记录的要置顶项在RecyclerView中的位置
                val n = mIndex - layoutManager.findFirstVisibleItemPosition()
                // The target may not be laid out if the scroll stopped early, for instance when
                // the user touched the list; then no correction is made.
                if (0 <= n && n < recycler.childCount) {
                    //获取要置顶的项顶部离RecyclerView顶部的距离
                    val top = recycler.getChildAt(n).top
                    //最后的移动
                    recycler.smoothScrollBy(0, top)
                }
            }
        }
    }

    companion object {

        /**
         * The extra key "bean" must match the key onCreate reads.
         */
        fun start(context: Context, bean: SentenceListBean) {
            val intent = Intent(context, SentenceDetailActivity::class.java)
            intent.putExtra("bean", bean)
            context.startActivity(intent)
        }
    }

}
