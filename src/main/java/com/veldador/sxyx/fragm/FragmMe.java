/*
 * Shows the signed-in account, identity, duty and app version on the "me" tab, and sends its menu
 * rows to other screens. All values are read from Preferences once, when initViews sets up the
 * views. Logging out blanks the stored token and restarts the task at the login screen.
 */
package com.veldador.sxyx.fragm;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.veldador.sxyx.APP.BaseFragment;
import com.veldador.sxyx.Activity.HistoryActivity;
import com.veldador.sxyx.Activity.LoginActivity;
import com.veldador.sxyx.Activity.VersionActivity;
import com.veldador.sxyx.Activity.YCRolesActivity;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.Preferences;

public class FragmMe extends BaseFragment {


    TextView tv_identity;
    TextView tv_Duty;
    TextView username;
    TextView tv_version;

    @Override
    public int getLayoutId() {
        return R.layout.fragmentme;
    }

    @Override
    public void initViews() {

        username = $(R.id.username);
        // The account label is built by prefixing the stored value, e.g. an account "t01" shows as
        // 账号:t01.
        username.setText("账号:"+Preferences.getUserAccount());
        tv_version = $(R.id.tv_version);
        tv_identity = $(R.id.tv_identity);
        tv_Duty = $(R.id.tv_Duty);
        tv_identity.setText(Preferences.getidentity());
        tv_Duty.setText(Preferences.getDuty());


        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blanks the token first. The NEW_TASK and CLEAR_TASK flags then remove every
                // activity in the task, so the back key cannot return to this screen.
                Preferences.saveToken("");
                startActivity(new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                getActivity().finish();
            }
        });
        $(R.id.items_yichang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), YCRolesActivity.class));
            }
        });
        $(R.id.shangchuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), HistoryActivity.class));
            }
        });
        $(R.id.left_edition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), VersionActivity.class));
            }
        });
        // For example, a versionName of 1.2 shows as 版本号V1.2.
        tv_version.setText("版本号V"+version());
    }


    //获取版本号
    private String version() {
        // Looks up this app's own package with flags 0, which is enough to get versionName.
        PackageManager pm = requireActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(requireActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;

    }

    @Override
    public void success(Object... datas) {

    }

    @Override
    public void error(Object... datas) {

    }
}
