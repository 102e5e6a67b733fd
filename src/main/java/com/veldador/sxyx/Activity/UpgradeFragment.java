/*
 * Shows an update prompt dialog from the update info set through with(), then downloads and
 * installs the new APK. The confirm button hides the choice row, reveals a progress bar and text,
 * and starts UpdateService with a cache-dir file path and a progress listener. The listener's
 * callbacks become messages on a Handler, which moves the bar and sets the text to "安装" (install)
 * or "重试" (retry). That text view then acts as a button whose label picks between installing the
 * file and downloading again. On dismissal the listener and handler are cleared, so later
 * callbacks are dropped.
 */
package com.veldador.sxyx.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.veldador.sxyx.Bean.AppUpdateResponse;
import com.veldador.sxyx.R;
import com.veldador.sxyx.dialog.DialogHelper;

import java.io.File;
import java.util.List;

/**
 * 版本升级提示对话框
 */
public final class UpgradeFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * The caller chains with() on the result before the dialog is shown, because the update info
     * is held only in a field that onCreateDialog reads.
     */
    public static UpgradeFragment newInstance() {
        return new UpgradeFragment();
    }

    /**
     * Message codes for the handler below; MSG_UPDATE carries an Integer percentage in obj and
     * MSG_INSTALL carries the APK path String in obj.
     */
    private static final int MSG_UPDATE = 0;   //更新下载进度条
    private static final int MSG_FINISH = 1;   //下载完毕，显示安装图标
    private static final int MSG_FAIL = -1;    //下载失败
    private static final int MSG_INSTALL = 2;   // 安装



    private TextView tv_title;
    private TextView tv_version;
    private TextView tv_message;
    private ProgressBar pb_download;
    private TextView tv_download;
    private View layout_choice;

    /**
     * Request code for the unknown-sources settings screen, matched in onActivityResult to resume
     * installation.
     */
    private static final int REQUEST_CODE_INSTALL_PERMISSION = 0X0000d5;
    /**
     * Assigned in onCreateDialog and shared by the first download, the retry, the install button
     * and the install after returning from settings, so all of them refer to one file.
     */
    public String apkPath = "";

    /**
     * Created without a Looper argument, so it runs messages on the looper of the thread that
     * constructs the fragment, whatever thread UpdateService invokes the listener on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE:
                // The percentage drives both the bar and the label, e.g. 42 sets the bar to 42 and
                // the text to "42%".
                int progress = (int) msg.obj;
                pb_download.setProgress(progress);
                tv_download.setText(progress + "%");
                break;
            case MSG_FINISH:
                pb_download.setProgress(100);
			   	// The label text doubles as state: the tv_download click compares against "安装" to
			   	// decide to install.
			   	tv_download.setText("安装");
                break;
            case MSG_FAIL:
                pb_download.setProgress(0);
             	// The "重试" label is what makes a later tv_download click restart the download.
             	tv_download.setText("重试");
                break;
            case MSG_INSTALL:
                install((String) msg.obj);
                break;
            }
        }
    };
    /**
     * Built in onCreateDialog, handed to UpdateService on each start, and set to null in
     * onDismiss.
     */
    private UpdateService.OnProgressListener progressListener;

    private AppUpdateResponse.AppUpdateInfo updateInfo;

    /**
     * 设置更新信息
     *
     * @param appUpdateInfo    更新信息
     * @return 当前实例
     */
    public UpgradeFragment with(AppUpdateResponse.AppUpdateInfo appUpdateInfo){
        // Must run before onCreateDialog, which reads the info once to fill the texts and decide
        // forced-update behaviour.
        this.updateInfo = appUpdateInfo;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The millisecond timestamp and package name are joined with no separator, e.g.
        // <cacheDir>/123com.example.apk, giving a new file name each time the dialog is created.
        apkPath=getActivity().getCacheDir().getAbsolutePath() + "/" +System.currentTimeMillis() +getContext().getPackageName()+ ".apk";
        ViewGroup decorView = getActivity().findViewById(android.R.id.content);
        // Inflated against the activity content view so layout params resolve, but attachToRoot is
        // false so the view is not added there.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_upgrade, decorView, false);

        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);//点击外部不可消失

        // In a forced update the cancel button is hidden here and also disabled and greyed further
        // down, so both take effect.
        if (updateInfo != null && updateInfo.is_force) {
            View tv_cancel = contentView.findViewById(R.id.tv_cancel);
            tv_cancel.setVisibility(View.GONE);
        }

        tv_title = contentView.findViewById(R.id.tv_title);
        tv_version = contentView.findViewById(R.id.tv_version);
        tv_message = contentView.findViewById(R.id.tv_message);
        pb_download = contentView.findViewById(R.id.pb_download);
        tv_download = contentView.findViewById(R.id.tv_download);
        layout_choice = contentView.findViewById(R.id.layout_choice);

        // The progress views stay hidden until the user confirms and the download starts.
        pb_download.setVisibility(View.GONE);
        tv_download.setVisibility(View.GONE);

        contentView.findViewById(R.id.tv_ok).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        tv_download.setOnClickListener(this);

        // Every callback checks handler for null because onDismiss nulls it; events that arrive
        // after dismissal are silently dropped.
        progressListener  = new UpdateService.OnProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (null != handler) {
                    handler.obtainMessage(MSG_UPDATE, Integer.valueOf(progress)).sendToTarget();
                }
            }

            @Override
            public void onSuccess(boolean success) {
                if (null != handler) {
                    handler.sendEmptyMessage(success ? MSG_FINISH : MSG_FAIL);
                }
            }

            @Override
            public void onInstall(String package_path) {
                if (null != handler) {
                    handler.obtainMessage(MSG_INSTALL, package_path).sendToTarget();
                }
            }
        };


        if (null != updateInfo) {
            tv_title.setText("检测到新版本");
            tv_version.setText("V" + updateInfo.version);
            tv_message.setText(updateInfo.tip);

            // Controls whether back-key and outside-touch cancellation of the DialogFragment is
            // allowed; a forced update blocks it.
            setCancelable(!updateInfo.is_force);//点击手机屏幕物理返回键可消除或不能消除弹窗
            if (updateInfo.is_force) {
                //强制更新的情况下，取消按钮不可用
                TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
                tv_cancel.setEnabled(false);    //设置按钮不可用
                tv_cancel.setBackgroundColor(0xffe0e0e0);
                tv_cancel.setTextColor(0xff666666);
            }
        }

        // Back is consumed when the update is forced; otherwise the fragment dismisses itself and
        // returns false so default handling still runs.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK==keyCode && updateInfo != null && updateInfo.is_force) {
                    return true;
                }else if (KeyEvent.KEYCODE_BACK==keyCode) {
                    dismiss();
                }
                return false;
            }
        });

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel: // 取消更新
                // The cancel view is already hidden and disabled when forced, so this only guards
                // a click that gets through anyway.
                if (null != updateInfo && updateInfo.is_force) {
                    return;
                }
                dismiss();
                break;
            case R.id.tv_ok: // 立即更新
                // Asked only where the platform has runtime permissions and can still grant these (before
                // Android 13); the download goes to the cache dir, which needs none.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    // If either permission is denied, both are requested and the method returns
                    // without downloading, so the user has to tap again after granting.
                    if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        getActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return;
                    }
                }

                // Swaps the choice buttons for the progress row; the row stays visible even if
                // startUpdate throws, since exceptions are only logged.
                layout_choice.setVisibility(View.GONE);
                pb_download.setVisibility(View.VISIBLE);
                tv_download.setVisibility(View.VISIBLE);

                try {
                    UpdateService.startUpdate(getContext(), updateInfo.download_url, new File(apkPath).getAbsolutePath(), progressListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_download: // 下载重试
                try {
                    // Without a download URL neither retry nor install is attempted.
                    if (updateInfo == null || updateInfo.download_url == null || updateInfo.download_url.length() <= 0) {
                        return;
                    }
                    // While a download runs the label is a percentage such as "42%", which matches
                    // neither branch, so taps do nothing.
                    if ("安装".equals(tv_download.getText())) {
                        File file = new File(apkPath);
                        // Installs only when the file exists and is non-empty; otherwise the tap
                        // is ignored.
                        if (file.exists() && file.length() > 0) {
                            install(apkPath);
                        }
                    } else if ("重试".equals(tv_download.getText())) {
                        // Retry writes to the same apkPath as the first attempt.
                        UpdateService.startUpdate(getContext(), updateInfo.download_url, apkPath, progressListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * On Android O and later, if the unknown-sources settings screen exists and install permission
     * is missing, it shows a prompt whose confirm opens that screen, and returns; the install
     * resumes from onActivityResult. Otherwise, or before O, it hands the path straight to the
     * static install.
     */
    private void install(String package_path) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageManager packageManager = getContext().getPackageManager();
                boolean haveInstallPermission = packageManager.canRequestPackageInstalls();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), PackageManager.MATCH_DEFAULT_ONLY);
                // When no activity handles the settings action, the prompt is skipped and
                // installation is attempted directly.
                if (null != activities && activities.size()>0 && !haveInstallPermission) {
                    DialogHelper.show(getContext(), "安装应用需要打开未知来源权限,请去设置中开启权限", "设置", "", new DialogHelper.DialogHelperCallback() {
                        @Override
                        public void onConfirm() {
                            startInstallPermissionSetting();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    return;
                }
            }
            install(getContext(), package_path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a VIEW intent with the APK MIME type and starts it; if the file does not exist
     * nothing happens.
     */
    public static void install(Context context, String package_path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File downloadPath = new File(package_path);
            if (downloadPath.exists()) {
                Uri data;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上使用provider适配
                    data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", downloadPath);
                } else {
                    data = Uri.fromFile(downloadPath);
                }
                // NEW_TASK allows starting the installer from a non-activity context, and the read
                // grant lets it open the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startInstallPermissionSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The package: URI points the settings screen at this app's own entry.
                Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                // Started from the fragment, so the result returns to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_INSTALL_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK resumes installation; any other result leaves the dialog as it is.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
        case REQUEST_CODE_INSTALL_PERMISSION:
            install(apkPath);
            break;
        }

    }

    //监听某个弹窗的消失事件
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Queued messages are removed before handler is nulled, so pending progress updates never
        // reach the views after dismissal.
        progressListener = null;
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }
}
