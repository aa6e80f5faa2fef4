/*
 * Shows a dialog in which the user picks Google or Facebook sign-in. The layout, style and both
 * button ids are looked up by name at run time, so the resources must exist under those names in
 * the app package; getIdentifier returns 0 for a missing name. Each button starts its login and
 * then closes the dialog, and both buttons get the press-shrink effect from scaleStyle.
 */
package com.common.google;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.common.base.SDK_Helper;
import com.common.facebook.SDK_Facebook;

public class LoginSelect {

    public static void show() {
        final Context context = SDK_Helper.getActivity();

        LayoutInflater factory = LayoutInflater.from(context);

        int dialog_google_facebook_login = context.getResources().getIdentifier("dialog_google_facebook_login", "layout", context.getPackageName()); //最终想要被解析的布局文件,在包内的res/layout下面
        final View v = factory.inflate(dialog_google_facebook_login, null);  //解析

        // The style is resolved by name the same way and passed to the dialog as its theme.
        int popupDialog_style = context.getResources().getIdentifier("popupDialog_style", "style", context.getPackageName());

        final Dialog dia = new Dialog(context, popupDialog_style);  //新建dialog，并设置样式参数
        dia.setCancelable(true); //可以用“返回键”取消
        // Tapping outside the dialog also cancels it, and a cancelled dialog starts no login.
        dia.setCanceledOnTouchOutside(true);
        dia.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));  //设置布局

        final int btnGoogle = context.getResources().getIdentifier("btnGoogle", "id", context.getPackageName());
        final int btnFacebook = context.getResources().getIdentifier("btnFacebook", "id", context.getPackageName());

        // Login starts before dismiss; both handlers close the dialog captured as dia.
        dia.findViewById(btnGoogle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SDK_GoogleLogin.login();
                dia.dismiss();
            }
        });

        dia.findViewById(btnFacebook).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SDK_Facebook.login();
                dia.dismiss();
            }
        });

        dia.findViewById(btnGoogle).setOnTouchListener(scaleStyle());
        dia.findViewById(btnFacebook).setOnTouchListener(scaleStyle());


        dia.show();
    }

    /**
     * Returns a new listener on each call. It scales the view to 90% on press and back to full
     * size on release.
     */
    public static View.OnTouchListener scaleStyle() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setScaleX(0.9f);
                        view.setScaleY(0.9f);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        break;
                }

                // Returning false leaves the touch unconsumed, so the click listener set above
                // still fires.
                return false;
            }
        };
    }
}
