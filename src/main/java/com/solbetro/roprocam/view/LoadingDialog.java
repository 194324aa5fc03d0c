package com.solbetro.roprocam.view;

import android.app.Dialog;
import android.content.Context;

import com.dkhs.denver.R;

/**
 * A frameless modal dialog showing the given layout. closeDialog may be called whether or not the
 * dialog is showing.
 */
public class LoadingDialog {

    private Dialog dialog;

    public LoadingDialog(Context context, int layoutResId) {
        dialog = new Dialog(context, R.style.LodingDialog);
        dialog.setContentView(layoutResId);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void closeDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
