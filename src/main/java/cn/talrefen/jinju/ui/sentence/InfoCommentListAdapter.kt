/*
 * Binds each InfoCommentBean into an item_comment row through the view holder's setCommentData and
 * routes taps on two child views to an optional callback. The adapter registers itself as its own
 * child-click listener, looks up the item at the tapped position and calls onComment or
 * onReplyComment depending on which view was hit.
 */
package cn.talrefen.jinju.ui.sentence

import android.view.View
import cn.talrefen.jinju.R
import cn.talrefen.jinju.data.protocol.cms.InfoCommentBean
import com.chad.library.adapter.base.BaseQuickAdapter

class InfoCommentListAdapter : BaseQuickAdapter<InfoCommentBean, AudioAnchorCommentBaseViewHolder>(R.layout.item_comment), BaseQuickAdapter.OnItemChildClickListener {

    override fun convert(helper: AudioAnchorCommentBaseViewHolder, item: InfoCommentBean) {
        helper.setCommentData(item)
        // Both child views must be registered here on every bind, or their clicks never reach
        // onItemChildClick.
        helper.addOnClickListener(R.id.info_comment_layout)
        helper.addOnClickListener(R.id.info_comment_relay_layout)
    }

    /**
     * While this is null, child clicks are silently ignored.
     */
    var listOnClickInterface: CommentOnClickInterface? = null

    init {
        onItemChildClickListener = this
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*,*>, view: View, position: Int) {
        // The !! throws if the position has no item.
        val bean = getItem(position)!!
        if (view.id == R.id.info_comment_layout) {
            listOnClickInterface?.onComment(bean)
        } else if (view.id == R.id.info_comment_relay_layout) {
            listOnClickInterface?.onReplyComment(bean)
        }
    }
    interface CommentOnClickInterface {
        fun onComment(bean: InfoCommentBean)
        fun onReplyComment(bean: InfoCommentBean)
    }
}
