/*
 * Serializable value record holding a user's numeric id, nickname, icon and thumbnail URLs, and
 * mobile number.
 */
package cn.talrefen.jinju.data.protocol.umc

import java.io.Serializable

data class UserBean(val uid: Long,
                    val nick: String,
                    val iconUrl: String,
                    val iconThumbUrl: String,
                    val mobile: String) : Serializable
