package cn.talrefen.jinju.utilities.auth

import java.security.MessageDigest

object AuthUtil {

    fun getAuthToken(): String {
        return getAuthToken("")
    }

    /**
     * uid, time and a digest of both, so that every request carries a fresh token for its user.
     */
    fun getAuthToken(uid: String): String {
        val time = System.currentTimeMillis()
        val digest = MessageDigest.getInstance("MD5").digest("$uid:$time".toByteArray())
        return "$uid.$time." + digest.joinToString("") { "%02x".format(it) }
    }
}
