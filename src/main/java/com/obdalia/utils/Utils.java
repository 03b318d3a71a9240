package com.obdalia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Small UI helpers shared by the screens: keyboard, alerts, toasts and custom dialogs.
 */
public class Utils {

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * An alert with one OK button; with finish true, OK also closes the activity.
     */
    public static void alertError(Activity activity, String message, boolean finish) {
        showAlert(activity, message, finish);
    }

    public static void alertErrorHtml(Activity activity, String message, boolean finish) {
        showAlert(activity, Html.fromHtml(message), finish);
    }

    private static void showAlert(Activity activity, CharSequence message, boolean finish) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(!finish)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    if (finish) {
                        activity.finish();
                    }
                })
                .show();
    }

    public static void toast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A success message with OK; onOk runs when it is pressed.
     */
    public static void successDialogView(Activity activity, String message, Runnable onOk) {
        new AlertDialog.Builder(activity)
                .setTitle("Success")
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    onOk.run();
                })
                .show();
    }

    /**
     * A title-less dialog showing layoutId on a clear window; rootId, the layout's root, spans the
     * screen's width.
     */
    public static Dialog getDialogView(Activity activity, int layoutId, int rootId) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(rootId).setMinimumWidth(activity.getResources().getDisplayMetrics().widthPixels * 9 / 10);
        return dialog;
    }

    /**
     * Ad notices go to the log only, never on screen.
     */
    public static void adToast(String message) {
        Log.d(Constants.TAG, message);
    }
}
