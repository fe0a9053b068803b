/*
 * Owns one popup with a text field and a send button, reused for every comment. comment() records
 * which sentence and which comment the next send belongs to, then shows the popup. send() posts
 * the text through CmsModel: sendComment when replyId is null, sendUserComment otherwise. On
 * success it clears the field, closes the popup and tells the listener. articleId, intlId and
 * replyId persist between shows, and each comment() call sets all three.
 */
package cn.talrefen.jinju.widgets

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import cn.talrefen.jinju.R
import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.data.protocol.cms.InfoCommentBean
import cn.talrefen.jinju.model.CmsModel
import cn.talrefen.jinju.utilities.setThrottleClickListener

import com.velvitia.httpfinal.rx.ProgressSubscriber
import com.velvitia.httpfinal.rx.SubscriberOnNextListener

/**
 * The comment input shown over the screen: a comment on the sentence, or a reply to a comment.
 */
class AudioAnchorCommentPopup(private val activity: Activity, private val listener: OnAudioAnchorCommentListener) {

    private val view = LayoutInflater.from(activity).inflate(R.layout.popup_comment, null, false)
    private val input = view.findViewById<EditText>(R.id.et_comment)
    /**
     * Focusable, so its EditText can take keyboard input.
     */
    private val popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

    private var articleId = ""
    private var intlId = ""
    private var replyId: Long? = null

    init {
        // The popup's window resizes when the keyboard opens.
        popup.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        view.findViewById<TextView>(R.id.tv_send).setThrottleClickListener(View.OnClickListener { send() })
    }

    /**
     * With no bean the comment is on the sentence; with a bean it replies to that comment, or,
     * when isReply, to the comment that bean quotes.
     */
    fun comment(anchor: View, articleId: String, intlId: String, bean: InfoCommentBean?, isReply: Boolean) {
        // Nothing is stored or shown when login is needed, so the previous target stays.
        if (UserManager.getInstance().needToLogin(activity)) {
            return
        }
        this.articleId = articleId
        this.intlId = intlId
        // With isReply and a bean B whose parent is A, the reply goes to A. With isReply and a
        // bean with no parent, the target is null and a plain comment results.
        val target = if (isReply) bean?.parent else bean
        replyId = target?.id
        input.hint = if (target == null) "写评论…" else "回复 " + target.user?.nick
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }

    private fun send() {
        // Input that is blank after trimming is ignored, and the popup stays open.
        val content = input.text.toString().trim()
        if (content.isEmpty()) {
            return
        }
        val subscriber = ProgressSubscriber(SubscriberOnNextListener<String> {
            // The field is cleared only on success, so a failed send keeps the text.
            input.setText("")
            popup.dismiss()
            listener.onCommentComplete()
        }, activity)
        // Copied to a local so the null check smart-casts, since replyId is a var.
        val id = replyId
        if (id == null) {
            CmsModel.getInstance().sendComment(articleId, intlId, content, subscriber)
        } else {
            CmsModel.getInstance().sendUserComment(articleId, intlId, id, content, subscriber)
        }
    }

    interface OnAudioAnchorCommentListener {
        fun onCommentComplete()
    }
}
