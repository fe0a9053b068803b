/*
 * Declares a stateless singleton extending BooleanExt with type argument Nothing.
 */
package cn.talrefen.jinju.utilities

object Otherwise : BooleanExt<Nothing>()
