/*
 * Event types posted on RxBus2; a subscriber picks them by its parameter type.
 */
package cn.talrefen.jinju.utilities

object EventLogOut

object EventLogin

object EventUpdateUser

object EventPostSuccess

data class EventUpdateSentenceCommentCount(val articleId: Long, val count: Long)
