/*
 * Wraps the CmsApi Retrofit service for articles and comments, with instances obtained through
 * AbsModel.getInstance. Each method builds its request arguments, usually with a token from
 * AuthUtil and, for user actions, the uid of UserManager's current userBean. It then passes the
 * observable to RetrofitFactory.toSubscribe with the caller's subscriber and returns the
 * Subscription for cancelling. Article and action calls map through BaseFunc, while comment-page
 * calls map through RespFunc. Methods that read userBean need a user stored in UserManager before
 * they are called.
 */
package cn.talrefen.jinju.model

import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.data.api.CmsApi
import cn.talrefen.jinju.data.protocol.cms.InfoCommentBean
import cn.talrefen.jinju.data.protocol.cms.InfoCommentResp
import cn.talrefen.jinju.data.protocol.cms.SentenceListBean
import cn.talrefen.jinju.data.protocol.cms.SentenceTypeBean
import cn.talrefen.jinju.utilities.auth.AuthUtil

import com.velvitia.httpfinal.data.net.RetrofitFactory
import com.velvitia.httpfinal.model.AbsModel
import com.velvitia.httpfinal.rx.BaseFunc
import com.velvitia.httpfinal.rx.RespFunc

import rx.Subscriber
import rx.Subscription

class CmsModel : AbsModel() {
    companion object {

        /**
         * Values passed as findArticleList's moreType and sent unchanged as the moreType
         * parameter.
         */
        const val MORE_TYPE_DOWN = "1"
        const val MORE_TYPE_UP = "2"

        fun getInstance(): CmsModel {
            return AbsModel.getInstance(CmsModel::class.java) as CmsModel
        }
    }

    /**
     * Created once per model instance from RetrofitFactory, and every request below goes through
     * it.
     */
    private var cmsApi = RetrofitFactory.getInstance().create(CmsApi::class.java)

    /**
     * authToken, catId (default "2001") and moreType are always sent. moreBaseId, sourceId and
     * recom are added only when non-null and non-empty, so an empty string counts as absent. For
     * example, findArticleList(moreType = MORE_TYPE_DOWN, subscriber = s) sends exactly three
     * keys.
     */
    fun findArticleList(catId:String = "2001", sourceId: String? = null, recom:String?=null, moreBaseId:String?=null,
                         moreType: String, subscriber: Subscriber<List<SentenceListBean>>): Subscription {
        val map = HashMap<String, String>()
        map["authToken"] = AuthUtil.getAuthToken()
        map["catId"] = catId
        map["moreType"] = moreType

        if (moreBaseId.isNullOrEmpty().not()) {
            // The non-empty check above rules out null, so the !! cannot throw here.
            map["moreBaseId"] = moreBaseId!!
        }
        if (sourceId.isNullOrEmpty().not()) {
            map["sourceId"] = sourceId!!
        }
        if (recom.isNullOrEmpty().not()) {
            map["recom"] = recom!!
        }
        // BaseFunc turns the API result into the List<SentenceListBean> the subscriber is typed
        // for.
        return RetrofitFactory.toSubscribe(cmsApi.findArticleList(map).map(BaseFunc()), subscriber)
    }

    fun findArticleChild(subscriber: Subscriber<List<SentenceTypeBean>>): Subscription {
        return RetrofitFactory.toSubscribe(
                cmsApi.findArticleChild(AuthUtil.getAuthToken()).map(BaseFunc()), subscriber)
    }

    /**
     * Sends the current user's uid along with the article id.
     */
    fun nice(articleId: String, subscriber: Subscriber<String>): Subscription {
        return RetrofitFactory.toSubscribe(
                cmsApi.nice(AuthUtil.getAuthToken(), UserManager.getInstance().userBean.uid.toString(), articleId)
                        .map(BaseFunc()), subscriber)
    }

    /**
     * Unlike the other calls, this one passes no auth token, only the title and source name.
     */
    fun postSentence(title:String,sourceName :String,subscriber: Subscriber<String>):Subscription{
        return RetrofitFactory.toSubscribe(
                cmsApi.postSentence(title,sourceName).map(BaseFunc()),subscriber
        )
    }
    /**
     * RespFunc, not BaseFunc, so the subscriber gets the InfoCommentResp wrapper around the
     * comment list rather than a bare list.
     */
    fun getComment(articleId: String,pageSize: Int, subscriber: Subscriber<InfoCommentResp<List<InfoCommentBean>>>): Subscription {
        return RetrofitFactory.toSubscribe(
                cmsApi.getComment(AuthUtil.getAuthToken(),articleId,pageSize)
                        .map(RespFunc()),subscriber
        )
    }

    /**
     * Continues from moreBaseId and passes a fixed 15 as the last argument, where getComment takes
     * a caller-chosen pageSize.
     */
    fun getNextComment(articleId: String,moreBaseId: String, subscriber: Subscriber<InfoCommentResp<List<InfoCommentBean>>>): Subscription {
        return RetrofitFactory.toSubscribe(
                cmsApi.getNextComment(AuthUtil.getAuthToken(),articleId,moreBaseId,15)
                        .map(RespFunc()),subscriber
        )
    }

    /**
     * The token comes from AuthUtil.getAuthToken(uid), and the same uid string is sent alongside
     * articleId and intlId.
     */
    fun sendComment(articleId:String,intlId:String,content :String,subscriber: Subscriber<String>): Subscription {
        return RetrofitFactory.toSubscribe(
                cmsApi.sendComment(AuthUtil.getAuthToken(UserManager.getInstance().userBean.uid.toString()),
                        articleId,intlId,UserManager.getInstance().userBean.uid.toString(),
                        content).map(BaseFunc()),subscriber)
    }

     /**
      * Same request shape as sendComment, with replyId inserted before the content.
      */
     fun sendUserComment(articleId:String,intlId:String,replyId:Long,content :String,subscriber: Subscriber<String>): Subscription {
         return RetrofitFactory.toSubscribe(
                 cmsApi.sendUserComment(AuthUtil.getAuthToken(UserManager.getInstance().userBean.uid.toString()),
                         articleId,intlId,UserManager.getInstance().userBean.uid.toString(),
                         replyId,content).map(BaseFunc()),subscriber)
     }
}
