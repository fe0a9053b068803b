/*
 * Modal loading dialog around a RotateLoading spinner. onCreate inflates the layout, blocks
 * back-press and outside-touch cancelling, centres the window with a light dim, and looks up the
 * spinner. showLoading and hideLoading pair showing and dismissing with starting and stopping it.
 */
package com.velvitia.httpfinal.rx;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.velvitia.httpfinal.R;

public class ProgressLoading extends Dialog {
    private RotateLoading loadingView;
    public ProgressLoading(@NonNull Context context) {
        super(context,R.style.LightProgressDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_loading);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // A value of 0.2 darkens what lies behind only slightly, on a scale where 0 is none and 1
        // is black.
        lp.dimAmount = 0.2f;
        this.getWindow().setAttributes(lp);
        loadingView = findViewById(R.id.loading);
    }

    public void showLoading() {
        // The first show() runs onCreate, which sets loadingView, so start() must come after it.
        super.show();
        loadingView.start();
    }

    public void hideLoading() {
        super.dismiss();
        loadingView.stop();
    }
}
