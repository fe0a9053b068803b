/*
 * Mutable holder of three long counters for comments, nice marks and reads, each with a plain
 * getter and setter; every counter reads zero until its setter is called.
 */
package cn.talrefen.jinju.data.protocol.cms;

public class CountBean {

    private long commentCount;
    private long niceCount;
    private long readCount;

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public long getNiceCount() {
        return niceCount;
    }

    public void setNiceCount(long niceCount) {
        this.niceCount = niceCount;
    }

    public long getReadCount() {
        return readCount;
    }

    public void setReadCount(long readCount) {
        this.readCount = readCount;
    }
}
