/*
 * True only for a string that is non-null and holds a non-whitespace character.
 */
package cn.talrefen.jinju.utilities

object StringUtils {

    @JvmStatic
    fun notBlankAndNull(string: String?): Boolean {
        return !string.isNullOrBlank()
    }
}
