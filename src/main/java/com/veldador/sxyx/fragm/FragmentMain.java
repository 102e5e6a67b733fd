/*
 * Home tab that links to teacher verification and, for users whose stored duty is 巡考, to the XKHY
 * screen. It also receives the multi-scan result. A non-empty code opens the returned image file
 * in the image viewer, and an empty one shows a failure toast.
 */
package com.veldador.sxyx.fragm;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.veldador.sxyx.APP.BaseFragment;
import com.veldador.sxyx.Activity.ImageShowActivity;
import com.veldador.sxyx.Activity.MainActivity2;
import com.veldador.sxyx.Activity.TeacherRzActivity;
import com.veldador.sxyx.Activity.XKHYActivity;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.Untils.ToastUtil;

import java.util.ArrayList;

public class FragmentMain extends BaseFragment {


    @Override
    public int getLayoutId() {
        return R.layout.fragmentmain;
    }

    @Override
    public void initViews() {
        // Read once per initViews call, so visibility reflects the duty stored at that moment.
        String duty = Preferences.getDuty();
        $(R.id.renzhng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),TeacherRzActivity.class));
            }
        });
        $(R.id.renzhng_tip).setVisibility(View.VISIBLE);
        // INVISIBLE keeps the entry's space in the layout, so other views do not shift for users
        // without that duty.
        $(R.id.xkhy).setVisibility(TextUtils.equals(duty, "巡考") ? View.VISIBLE : View.INVISIBLE);
        $(R.id.xkhy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),XKHYActivity.class));
            }
        });
        $(R.id.xkhylocation).setVisibility(TextUtils.equals(duty, "巡考") ? View.INVISIBLE: View.INVISIBLE);

    }


    @Override
    public void success(Object... datas) {

    }

    @Override
    public void error(Object... datas) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's request with result 123 is handled. data is read without a null check, so the
        // returning activity must supply an Intent.
        if (requestCode == MainActivity2.REQUEST_CODE_SCAN_MULTI && resultCode == 123) {
            // getStringExtra returns null for a missing key, and String.valueOf logs that as
            // "null" instead of throwing.
            Log.e("扫描数据", String.valueOf(data.getStringExtra("code")));
            String resultString = data.getStringExtra("code");
            String filePath = data.getStringExtra("filepath");
            // isEmpty is true for both null and "", so a missing code extra also takes the failure
            // branch.
            if (TextUtils.isEmpty(resultString)) {
                ToastUtil.showToast("验证失败，考生信息不存在！");
            } else {
                //当作图片加载出来
                ArrayList<String> list = new ArrayList<>();
                // The viewer takes a list and a start index. Here the list holds the single
                // returned path, shown at index 0.
                list.add(filePath);
                ImageShowActivity.newInstance(list, 0, getActivity());
            }

        }
    }
}
