/*
 * Binds one comment row. The constructor looks up the row's child views once, and setCommentData
 * fills them from an InfoCommentBean: the author's nickname, the text, a circle-cropped avatar
 * loaded through Glide, a relative age string and, when the comment has a parent, a quoted line
 * with the parent's author and text. getTime builds the age string by dividing elapsed seconds
 * into ever coarser units and appending a suffix from the string resources.
 */
package cn.talrefen.jinju.ui.sentence;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrefen.jinju.R;
import cn.talrefen.jinju.data.protocol.cms.InfoCommentBean;
import cn.talrefen.jinju.utilities.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.socialize.utils.ContextUtil;

import java.util.Date;

public class AudioAnchorCommentBaseViewHolder extends BaseViewHolder {

    private ImageView commentIcon;
    private TextView commentName;
    private TextView commentDate;
    private TextView commentContent;

    private TextView commentRelaycontent;
    private LinearLayout commentLayout;
    private FrameLayout relayLayout;
    private View commentLine;

    /**
     * Each child view is looked up once here so that binding does not search the view tree again.
     */
    public AudioAnchorCommentBaseViewHolder(View view) {
        super(view);
        commentIcon = view.findViewById(R.id.info_comment_icon);
        commentName = view.findViewById(R.id.info_comment_name);
        commentDate = view.findViewById(R.id.info_comment_time);
        commentContent = view.findViewById(R.id.info_comment_content);
        commentRelaycontent = view.findViewById(R.id.info_comment_relay_content);
        commentLayout = view.findViewById(R.id.info_comment_layout);
        relayLayout = view.findViewById(R.id.info_comment_relay_layout);
        commentLine = view.findViewById(R.id.info_comment_line);

    }

    /**
     * A blank or missing nickname or content falls back to an empty string, so no text view here
     * is ever given null.
     */
    public void setCommentData(InfoCommentBean infoCommentBean) {
        String nickName = "";
        String custContent = "";
        // The comment box, the divider and the reply box are made visible on every call, and only
        // the reply box may be hidden again below, so a recycled row's state comes from this bean
        // alone.
        commentLayout.setVisibility(View.VISIBLE);
        relayLayout.setVisibility(View.VISIBLE);
        commentLine.setVisibility(View.VISIBLE);

        // Name, content and avatar are always set, so a recycled row keeps nothing of the comment
        // it showed before; without a user the name and avatar are empty.
        InfoCommentBean.user user = infoCommentBean.getUser();
        if (user != null) {
            if (StringUtils.notBlankAndNull(infoCommentBean.getUser().getNick())) {
                nickName = infoCommentBean.getUser().getNick();
            }
        }
        if (StringUtils.notBlankAndNull(infoCommentBean.getContent())) {
            custContent = infoCommentBean.getContent();
        }
        commentName.setText(nickName);
        commentContent.setText(custContent);
        Glide.with(commentIcon.getContext())
                .load(user != null ? user.getIconUrl() : null)
                .apply(new RequestOptions().circleCrop())
                .into(commentIcon);
        // getCreateTime is passed to Date as epoch milliseconds, and the age text is resolved
        // against ContextUtil's context rather than the row's view.
        commentDate.setText(getTime(new Date(infoCommentBean.getCreateTime()), ContextUtil.getContext()));

        if (infoCommentBean.getParent() != null) {
            relayLayout.setVisibility(View.VISIBLE);
            String commentNickName = "";
            if (infoCommentBean.getParent().getUser() != null) {
                if (StringUtils.notBlankAndNull(infoCommentBean.getParent().getUser().getNick())) {
                    commentNickName = infoCommentBean.getParent().getUser().getNick();
                }
            }
            String commentContent = "";
            if (StringUtils.notBlankAndNull(infoCommentBean.getParent().getContent())) {
                commentContent = infoCommentBean.getParent().getContent();
            }
            // The quoted line reads nick, colon, two spaces, content; when both are blank it is
            // just ":  ".
            commentRelaycontent.setText(commentNickName + ":  " + commentContent);
        } else
            relayLayout.setVisibility(View.GONE);

    }

    private String getTime(Date date, Context context) {//可根据需要自行截取数据显示
        // Both times are truncated to whole seconds before subtracting, so the buckets below count
        // elapsed seconds.
        long currentTime = new Date(System.currentTimeMillis()).getTime() / 1000;
        long oldTime = date.getTime() / 1000;
        long time = currentTime - oldTime;

        // A creation time in the future gives a negative difference and also returns the just-now
        // text.
        if ((time) < 60) {
            return context.getResources().getString(R.string.justNow);
        } else {
            // Each step divides into the next unit and truncates: 7,500 s becomes 125 minutes,
            // then 2 hours, which returns "2" followed by the hoursAgo text.
            time = time / 60;
            if ((time) < 60) {
                return time + context.getResources().getString(R.string.minutesAgo);
            } else {
                time = time / 60;
                if ((time) < 24) {
                    return time + context.getResources().getString(R.string.hoursAgo);
                } else {
                    time = time / 24;
                    if (time < 30) {
                        return time + context.getResources().getString(R.string.daysAgo);
                    } else {
                        // A month is taken as 30 days and a year as 12 such months, or 360 days,
                        // so 400 days gives 13 months and then 1 year.
                        time = time / 30;
                        if (time < 12) {
                            return time + context.getResources().getString(R.string.monthsAgo);
                        } else {
                            time = time / 12;
                            return time + context.getResources().getString(R.string.yearsAgo);
                        }
                    }
                }
            }
        }
    }
}
