/*
 * Builds and immediately shows AndroidX alert dialogs from plain strings or string resource ids,
 * plus a loading dialog with an animated frame image. The shorter show overloads fill in a null or
 * empty title and pass everything on to the two full overloads. Those full overloads attach the
 * optional callback to the positive and negative buttons. Each method returns a dialog that is
 * already showing, so callers keep it only to dismiss it later.
 */
package com.veldador.sxyx.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;

import androidx.appcompat.app.AlertDialog;

import com.veldador.sxyx.R;

//弹出框的帮助类
public final class DialogHelper {

    //弹出框自定义文字
    public static AlertDialog show(Context context, String msg, String confirm) {
        // Passes a null cancel label and no callback, so the confirm button has no listener and a
        // click only closes the dialog.
        return show(context, null, msg, confirm, null, null);
    }

    //弹出对话框自定义文字
    public static AlertDialog show(final Context context, String msg, String confirm, String cancel, final DialogHelperCallback callback) {
        return show(context, null, msg, confirm, cancel, callback);
    }

    public static AlertDialog show(final Context context, int msg, int confirm, int cancel, final DialogHelperCallback callback) {
        // Uses an empty string as the title instead of null. The int overload then resolves the
        // message and button labels as resource ids.
        return show(context, "", msg, confirm, cancel, callback);
    }

    /**
     * With a null callback both buttons get null listeners, so AlertDialog still closes on either
     * click but the caller is not told which one was pressed. With a callback, onConfirm or
     * onCancel runs on the click and the dialog then closes itself.
     */
    public static AlertDialog show(final Context context, String title, String msg, String confirm, String cancel, final DialogHelperCallback callback) {
        //new 一个弹出对话框的帮助类
        return new AlertDialog.Builder(context)
                // 设置弹出框标题
                .setTitle(title)
                // 设置弹出框消息
                .setMessage(msg)
                // 添加按钮
                .setPositiveButton(confirm, callback == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(cancel, callback == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                }).show();
    }

    /**
     * Same button wiring as the String overload, but msg, confirm and cancel are string resource
     * ids that the builder resolves against context.
     */
    public static AlertDialog show(final Context context, String title, int msg, int confirm, int cancel, final DialogHelperCallback callback) {
        //new 一个弹出对话框的帮助类
        return new AlertDialog.Builder(context)
                // 设置弹出框标题
                .setTitle(title)
                // 设置弹出框消息
                .setMessage(msg)
                // 添加按钮
                .setPositiveButton(confirm, callback == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(cancel, callback == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                }).show();
    }

    //弹出框回调
    public interface DialogHelperCallback {

        /**
         * Runs from the positive button's click. AlertDialog dismisses itself afterwards, so
         * implementations need not.
         */
        void onConfirm();

        void onCancel();
    }
    /**
     * Neither the back key nor an outside touch closes this dialog, so the caller must keep the
     * returned Dialog and dismiss it. The layout must hold R.id.iv_loading with an
     * AnimationDrawable background, or the cast fails.
     */
    public static Dialog showLoading(Activity activity) {
        Dialog loading = new Dialog(activity, R.style.loading);
        loading.setContentView(R.layout.loading);
        loading.setCanceledOnTouchOutside(false);
        loading.setCancelable(false);
        //背景不变暗
        loading.getWindow().getAttributes().dimAmount = 0f;
        // The content view is set above, so the window can already find the image here. The
        // animation is started before show so it runs as soon as the dialog appears.
        AnimationDrawable animationDrawable = (AnimationDrawable) loading.getWindow().findViewById(R.id.iv_loading).getBackground();
        animationDrawable.start();
        loading.show();
        return loading;
    }
}
