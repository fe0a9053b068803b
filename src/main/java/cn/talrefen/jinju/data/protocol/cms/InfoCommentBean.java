/*
 * Read-only holder for one comment: every field has a getter and none a setter. parent has the
 * same type, so a reply carries the comment it answers. AudioAnchorCommentPopup reads parent to
 * reply to the quoted comment.
 */
package cn.talrefen.jinju.data.protocol.cms;

/**
 * One comment on a sentence; parent is the comment it replies to, or null.
 */
public class InfoCommentBean {

    private long id;
    private long articleId;
    /**
     * A String, while the other ids here are longs.
     */
    private String sortId;
    private String content;
    private long createTime;
    /**
     * Typed by the nested class user, which holds the author's nick and icon address.
     */
    private user user;
    private InfoCommentBean parent;

    public long getId() {
        return id;
    }

    public long getArticleId() {
        return articleId;
    }

    public String getSortId() {
        return sortId;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public user getUser() {
        return user;
    }

    public InfoCommentBean getParent() {
        return parent;
    }

    /**
     * The comment's author.
     */
    public static class user {

        private String nick;
        private String iconUrl;

        public String getNick() {
            return nick;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
