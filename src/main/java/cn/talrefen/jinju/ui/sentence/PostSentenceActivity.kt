/*
 * Lets the signed-in user write a sentence with its source and publish it. One TextWatcher serves
 * both the source and sentence fields, and it sets the toolbar's right text as selected only while
 * both are non-empty. The click handler reads that selected state to decide between calling post
 * and showing a toast. A successful post broadcasts EventPostSuccess over RxBus2, shows a toast
 * and closes the screen.
 */
package cn.talrefen.jinju.ui.sentence

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.talrefen.jinju.R
import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.model.CmsModel
import cn.talrefen.jinju.ui.base.BaseActivity
import cn.talrefen.jinju.utilities.EventPostSuccess
import cn.talrefen.jinju.utilities.setThrottleClickListener
import cn.talrefen.jinju.utilities.showLongToast
import com.velvitia.httpfinal.rx.ProgressSubscriber
import com.velvitia.httpfinal.rx.SubscriberOnNextListener
import com.sylerex.jrxbus2.RxBus2

class PostSentenceActivity : BaseActivity(), TextWatcher {

    private lateinit var toolbarLeftIv: ImageView
    private lateinit var toolbarRightTv: TextView
    private lateinit var type: FrameLayout
    private lateinit var authorTv: TextView
    private lateinit var sourceEt: EditText
    private lateinit var tagEt: EditText
    private lateinit var experienceEt: EditText
    private lateinit var editText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_sentence)
        toolbarLeftIv = findViewById(R.id.toolbar_left_iv)
        toolbarRightTv = findViewById(R.id.toolbar_right_tv)
        type = findViewById(R.id.type)
        authorTv = findViewById(R.id.author_tv)
        sourceEt = findViewById(R.id.source_et)
        tagEt = findViewById(R.id.tag_et)
        experienceEt = findViewById(R.id.experience_et)
        editText = findViewById(R.id.edit_text)

        // The author comes from the current user's nick and is shown, not entered.
        authorTv.text = UserManager.getInstance().userBean.nick
        toolbarLeftIv.setThrottleClickListener(View.OnClickListener { finish() })
        toolbarRightTv.setThrottleClickListener(View.OnClickListener {
            // isSelected doubles as the form-complete flag maintained by onTextChanged.
            if (toolbarRightTv.isSelected) {
                post()
            } else {
                showLongToast("请完整填写")
            }
        })
        // Only these two fields are watched, so tag and experience text never affect the post
        // button.
        sourceEt.addTextChangedListener(this)
        editText.addTextChangedListener(this)
    }

    private fun post() {
        val source = sourceEt.text.toString()
        val text = editText.text.toString()
        // The call takes the sentence text first and the source second.
        setSubscription(CmsModel.getInstance().postSentence(text, source, ProgressSubscriber<String>(SubscriberOnNextListener {
            RxBus2.getInstance().post(EventPostSuccess)
            showLongToast("发布成功")
            finish()
        }, this)))
    }

    // The post button is only active once both the sentence and its source are filled in
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Both fields are read directly instead of using s, because either watched field can
        // trigger this.
        val source = sourceEt.text.toString()
        val inputText = editText.text.toString()
        toolbarRightTv.isSelected = source.isNotEmpty() && inputText.isNotEmpty()
    }

    /**
     * Empty because the button state is fully updated in onTextChanged.
     */
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
}
