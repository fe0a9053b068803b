// Stand-in for the social sign-in SDK's UMShareAPI. It contacts nothing: a dialog asking for an
// account name stands in for the platform's sign-in page, and the name becomes the profile.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    /** Also records the application context for ContextUtil. */
    public static UMShareAPI get(Context context) {
        ContextUtil.setContext(context.getApplicationContext());
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Asks for an account name. OK with a name completes with the platform's account key (QQ
     * "openid", WEIXIN "unionid", SINA "id") and "screen_name" both set to it; OK with no name is
     * an error; Cancel or Back cancels.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final int action = UMAuthListener.ACTION_GET_PROFILE;
        listener.onStart(platform);
        final EditText input = new EditText(activity);
        input.setSingleLine();
        input.setHint("账号名");
        new AlertDialog.Builder(activity)
                .setTitle(platform.name() + " 登录 (stand-in)")
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    if (name.isEmpty()) {
                        listener.onError(platform, action, new Throwable("empty account name"));
                        return;
                    }
                    Map<String, String> profile = new HashMap<>();
                    profile.put(platform == SHARE_MEDIA.QQ ? "openid" : platform == SHARE_MEDIA.WEIXIN ? "unionid" : "id", name);
                    profile.put("screen_name", name);
                    listener.onComplete(platform, action, profile);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel(platform, action))
                .setOnCancelListener(dialog -> listener.onCancel(platform, action))
                .show();
    }

    /** Nothing is started for a result, so there is nothing to deliver. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
