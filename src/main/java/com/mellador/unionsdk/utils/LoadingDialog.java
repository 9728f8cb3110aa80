/*
 * Keeps one lazily created instance that shows and hides a loading AlertDialog with a transparent
 * background on the activity held by Utils. showDialog does nothing when no activity is set or
 * when the dialog is already showing. It rebuilds the dialog only when the activity changes.
 */
package com.mellador.unionsdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;

import com.mellador.unionsdk.R;

public class LoadingDialog {

    private AlertDialog dialog;

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * then, and class initialization makes that creation happen once even across threads.
     */
    private static final class SingletonHolder {
        private static final LoadingDialog INSTANCE = new LoadingDialog();
    }

    public static LoadingDialog getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LoadingDialog() {

    }

    public void showLoading() {
        showDialog(true);
    }

    public void showDialog(boolean cancelable) {
        Activity activity = Utils.getActivity();
        if (activity == null) {
            return;
        }
        // 正在显示
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The dialog is built once for each activity, with the cancelable value it is first shown
        // with. Later cancelable values do not affect the kept dialog.
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            dialog = new AlertDialog.Builder(Utils.getActivity())
                    .setView(LayoutInflater.from(Utils.getActivity()).inflate(R.layout.loading, null))
                    .setCancelable(cancelable)
                    .create();
            dialog.setOwnerActivity(activity);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void dismissLoading() {
        // Dismisses the dialog built most recently. It does nothing before any showDialog call has
        // built one.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
