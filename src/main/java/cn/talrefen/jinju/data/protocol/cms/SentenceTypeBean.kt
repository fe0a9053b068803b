/*
 * Pairs a category id with its name as a plain data class.
 */
package cn.talrefen.jinju.data.protocol.cms

data class SentenceTypeBean(
    val catId: Long,
    val catName: String,
)
