/*
 * Binds each sentence to a row and routes taps. The row itself goes through the item-click
 * listener set in init. The source and like areas go through onItemChildClick, which the adapter
 * serves as its own listener. A successful like changes the item in place and redraws only that
 * row, and updateCommentCount does the same for a new comment count. Positions passed to
 * notifyItemChanged are data indices shifted by headerLayoutCount.
 */
package cn.talrefen.jinju.ui.sentence

import android.view.View
import android.widget.ImageView

import cn.talrefen.jinju.R
import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.data.protocol.cms.SentenceListBean
import cn.talrefen.jinju.model.CmsModel

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velvitia.httpfinal.rx.ProgressSubscriber
import com.velvitia.httpfinal.rx.SubscriberOnNextListener

/**
 * Sentence rows: a tap opens the detail, the source opens its list, and the like control likes
 * the sentence once the user is logged in.
 */
class SentenceListAdapter : BaseQuickAdapter<SentenceListBean, BaseViewHolder>(R.layout.item_sentence),
        BaseQuickAdapter.OnItemChildClickListener {

    init {
        onItemChildClickListener = this
        setOnItemClickListener { _, view, position -> SentenceDetailActivity.start(view.context, getItem(position)!!) }
    }

    override fun convert(helper: BaseViewHolder, item: SentenceListBean) {
        helper.setText(R.id.title, item.title)
                .setText(R.id.source_name, item.sourceName)
                .setText(R.id.comment_count, item.commentCount.toString())
                .setText(R.id.nice_count, item.niceCount.toString())
                .addOnClickListener(R.id.source_layout)
                .addOnClickListener(R.id.nice_layout)
        // Selected state comes from item.nice, so a liked row still shows as liked after
        // rebinding.
        helper.getView<View>(R.id.nice_layout).isSelected = item.nice
        Glide.with(helper.itemView).load(item.sourceIcon).into(helper.getView<ImageView>(R.id.source_icon))
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = getItem(position)!!
        when (view.id) {
            R.id.source_layout -> SourceSentenceListActivity.start(view.context, item.sourceId, item.sourceIcon, item.sourceIntroduce)
            // An item already liked does nothing, and the request is sent only when needToLogin
            // returns false.
            R.id.nice_layout -> if (!item.nice && !UserManager.getInstance().needToLogin(view.context)) {
                CmsModel.getInstance().nice(item.articleId.toString(), ProgressSubscriber(SubscriberOnNextListener {
                    // The item changes only in the success callback, so a failed request leaves
                    // the count as it was.
                    item.nice = true
                    item.niceCount++
                    notifyItemChanged(position + headerLayoutCount)
                }, view.context))
            }
        }
    }

    fun updateCommentCount(articleId: Long, count: Long) {
        // Every row with that articleId is updated, not just the first one.
        data.forEachIndexed { index, item ->
            if (item.articleId == articleId) {
                item.commentCount = count
                // Adapter positions include header rows; with one header, data index 2 redraws
                // adapter row 3.
                notifyItemChanged(index + headerLayoutCount)
            }
        }
    }
}
