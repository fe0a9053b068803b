package cn.talrefen.jinju.utilities

/**
 * The result of a Boolean branch: WithData when it held, Otherwise when it did not.
 */
sealed class BooleanExt<out T>
