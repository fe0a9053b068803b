/*
 * Reads this app's own package data through the package manager: channel and dev version from
 * manifest meta-data, plus version name and code. It can also open the system settings page for
 * this app and check whether another package is installed. Every lookup except isAvailable goes
 * through the application context's manager.
 */
package cn.talrefen.jinju.utilities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import java.util.ArrayList

object PackageUtil {

    /**
     * The !! throws NullPointerException when the CHANNEL_NAME meta-data key is missing.
     */
    fun getChannelName(context: Context): String {
        return getPackageManager(context).getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        ).metaData.getString("CHANNEL_NAME")!!
    }

    fun getVersionName(context: Context): String {
        return getPackageManager(context).getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).versionName
    }

    /**
     * Same lookup as getChannelName but for VERSION_NAME_DEV, with the same failure on a missing
     * key.
     */
    fun getDevVersionName(context: Context): String {
        return getPackageManager(context).getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        ).metaData.getString("VERSION_NAME_DEV")!!
    }

    fun getVersionCode(context: Context): Int {
        return getPackageManager(context).getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).versionCode
    }

    /**
     * Opens the system app-details screen for this package; any failure, such as no matching
     * activity, is only printed.
     */
    fun gotoAppSetting(context: Context) {
        try {
            val intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 判断相应的APP是否存在
     *
     * @param packageName ：包名
     */
    fun isAvailable(context: Context, packageName: String): Boolean {
        //获取packagemanager
        val packageManager = context.packageManager
        //获取所有已安装程序的包信息
        val packageInfos = packageManager.getInstalledPackages(0)
        //用于存储所有已安装程序的包名
        val packageNames = ArrayList<String>()
        //从PackageInfo中取出包名
        if (packageInfos != null) {
            // Collects every installed package name, then a linear contains check answers the
            // query.
            for (i in packageInfos.indices) {
                packageNames.add(packageInfos[i].packageName)
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE,没有FALSE
        return packageNames.contains(packageName)
    }

    private fun getPackageManager(context: Context):PackageManager{
        return context.applicationContext.packageManager
    }

}
