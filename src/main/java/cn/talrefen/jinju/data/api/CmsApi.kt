/*
 * Declares the Retrofit endpoints for sentence content: reading and paging comments, posting
 * comments and replies, liking, publishing sentences, and listing sentence categories and
 * sentences. Every method posts form-encoded fields to a full URL, which Retrofit uses as given in
 * place of any base URL. Each returns an RxJava Observable whose request runs when it is
 * subscribed. Comment lists come wrapped in InfoCommentResp, and every other result comes in
 * BaseResp.
 */
package cn.talrefen.jinju.data.api

import cn.talrefen.jinju.data.protocol.cms.InfoCommentBean
import cn.talrefen.jinju.data.protocol.cms.InfoCommentResp
import cn.talrefen.jinju.data.protocol.cms.SentenceListBean
import cn.talrefen.jinju.data.protocol.cms.SentenceTypeBean

import com.velvitia.httpfinal.data.protocol.BaseResp

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import rx.Observable

/**
 * getComment and getNextComment call the same findComment endpoint; the second adds moreBaseId to
 * continue after a page already loaded. sendComment and sendUserComment share addComment, and a
 * reply differs only by its replyId field. findArticleChild sends "2001" as parentId unless the
 * caller passes another value. findArticleList forwards every entry of its map as a separate form
 * field, so the caller chooses the query keys.
 */
interface CmsApi {

    /**
     * 获取指定句子的评论
     */
    @FormUrlEncoded
    @POST("https://cms.service.example:8446/cms/services-ssl/articleComm!findComment.do")
    fun getComment(
        @Field("authToken") authToken: String,
        @Field("articleId") articleId: String,
        @Field("pageSize") pageSize: Int
    ): Observable<InfoCommentResp<List<InfoCommentBean>>>

    /**
     * 获取下一页的评论
     */
    @FormUrlEncoded
    @POST("https://cms.service.example:8446/cms/services-ssl/articleComm!findComment.do")
    fun getNextComment(
        @Field("authToken") authToken: String,
        @Field("articleId") articleId: String,
        @Field("moreBaseId") moreBaseId: String,
        @Field("pageSize") pageSize: Int
    ): Observable<InfoCommentResp<List<InfoCommentBean>>>

    /**
     * 发表主评论
     */
    @FormUrlEncoded
    @POST("https://cms.service.example:8446/cms/services-ssl/articleComm!addComment.do")
    fun sendComment(
        @Field("authToken") authToken: String,
        @Field("articleId") articleId: String,
        @Field("intlId") intlId: String,
        @Field("uid") uid: String,
        @Field("content") content: String
    ): Observable<BaseResp<String>>

    /**
     * 发表对评论的回复
     */
    @FormUrlEncoded
    @POST("https://cms.service.example:8446/cms/services-ssl/articleComm!addComment.do")
    fun sendUserComment(
        @Field("authToken") authToken: String,
        @Field("articleId") articleId: String,
        @Field("intlId") intlId: String,
        @Field("uid") uid: String,
        @Field("replyId") replyId: Long,
        @Field("content") content: String
    ): Observable<BaseResp<String>>

    /**
     * 点赞
     */
    @FormUrlEncoded
    @POST("https://cms.service.example:8446/cms/services-ssl/articleComm!nice.do")
    fun nice(
        @Field("authToken") authToken: String,
        @Field("uid") uid: String,
        @Field("articleId") articleId: String
    ): Observable<BaseResp<String>>

    /**
     * 发布句子
     */
    @FormUrlEncoded
    @POST("https://cms.service.example:8446/cms/services-ssl/spd!addArticle.do")
    fun postSentence(
        @Field("title") title: String,
        @Field("sourceName") sourceName: String
    ): Observable<BaseResp<String>>

    /**
     * 查询句子分类列表
     */
    @FormUrlEncoded
    @POST("https://cms.service.example:8446/cms/services-ssl/article!findChild.do")
    fun findArticleChild(
        @Field("authToken") authToken: String,
        @Field("parentId") parentId: String = "2001"
    ): Observable<BaseResp<List<SentenceTypeBean>>>

    /**
     * 查询句子列表
     */
    @FormUrlEncoded
    @POST("https://cms.service.example:8446/cms/services-ssl/article!findArticle.do")
    fun findArticleList(
        @FieldMap map: Map<String, String>
    ): Observable<BaseResp<List<SentenceListBean>>>
}
