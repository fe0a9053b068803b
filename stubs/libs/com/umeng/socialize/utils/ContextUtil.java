// Stand-in for the social sign-in SDK's ContextUtil: answers the application context recorded by
// UMShareAPI.get.
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {

    private static Context context;

    private ContextUtil() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }
}
