/*
 * BooleanExt subtype holding a data value; only code in this module can construct it.
 */
package cn.talrefen.jinju.utilities

class WithData<out T> internal constructor(val data: T) : BooleanExt<T>()
