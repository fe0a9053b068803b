/*
 * One shared list of open activities: addActivity and removeActivity keep it, and exit finishes
 * each one and then kills the process.
 */
package cn.talrefen.jinju.controllers

import android.app.Activity
import android.os.Process

/**
 * Holds the open activities, so that exit can finish them all.
 */
class ActivityManager private constructor() {

    private val activities = mutableListOf<Activity>()

    companion object {
        private val instance = ActivityManager()

        fun getInstance(): ActivityManager {
            return instance
        }
    }

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun exit() {
        // Iterates a copy, so changes to activities during the loop cannot disturb it.
        activities.toList().forEach { it.finish() }
        activities.clear()
        // Ends the process outright, after every listed activity has been told to finish.
        Process.killProcess(Process.myPid())
    }
}
