/*
 * Asks the user to rate the app with two buttons and records the answer through a
 * SharedPreferences editor supplied by MainTab. The go button opens the store page and stores
 * "dontshowagain" as true. The later button stores the current time under "date_firstlaunch". Both
 * buttons commit the editor and dismiss the dialog.
 */
package com.elbemex.lite.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.elbemex.lite.R;

public class ReviewDialog extends Dialog {
    private MainTab rootActivity;
    /**
     * Belongs to the caller. Each click commits it, so any edits the caller left pending in the
     * same editor are written at that point too.
     */
    SharedPreferences.Editor editor;

    private static final String APP_TITLE = "ElbeMexLite";// App Name
    private static final String APP_PNAME = "com.elbemex.lite";// Package Name

    public ReviewDialog(@NonNull Context context) {
        super(context);
    }

    public ReviewDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ReviewDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor sets rootActivity and editor; both button handlers use them.
     */
    public ReviewDialog(MainTab root, SharedPreferences.Editor ed) {
        super(root);
        rootActivity                = root;
        editor = ed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCancelable(true);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags =  WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        getWindow().setAttributes(lpWindow);

        // Transparent window background
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.dlg_review);

        Button btn1 = (Button)findViewById(R.id.go_review);
        btn1.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Opens the store page for APP_PNAME through the market: scheme. Without a store
                // app nothing opens, and the answer is still kept below.
                try {
                    rootActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException e) {
                }
                // Dismisses before saving, and the flag is stored whether or not a store app
                // handled the intent.
                dismiss();
                editor.putBoolean("dontshowagain", true);
                editor.commit();
            }

        });

        Button btn2 = (Button)findViewById(R.id.later_review);
        btn2.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Milliseconds since the epoch from the system clock replace any earlier
                // "date_firstlaunch" value.
                Long date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
                editor.commit();
                dismiss();

            }

        });

    }
}
