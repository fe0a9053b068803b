package cn.talrefen.jinju.controllers

/**
 * Thrown when a manager is asked for before APP has set it up.
 */
class ManagerNotInitException(message: String) : RuntimeException(message)
