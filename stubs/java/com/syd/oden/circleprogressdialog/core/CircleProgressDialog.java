/*
 * Stand-in for the CircleProgressDialog library (not served here): a dialog with a spinning
 * progress circle and a text, in the colours set.
 */
package com.syd.oden.circleprogressdialog.core;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Every setter works directly on the one Dialog built in the constructor, so the colours and text
 * can be changed before or while it shows.
 */
public class CircleProgressDialog {
    private final Dialog dialog;
    private final ProgressBar progress;
    private final TextView text;

    public CircleProgressDialog(Context context) {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        text = new TextView(context);
        text.setText("loading...");
        layout.addView(progress);
        layout.addView(text);
        dialog.setContentView(layout);
    }

    public void setProgressColor(int color) {
        progress.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    public void changeText(String value) {
        text.setText(value);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
