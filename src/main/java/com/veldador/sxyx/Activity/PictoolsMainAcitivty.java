/*
 * Hosts a photo and video picker as a ViewPager2 with two pages, linked to a TabLayout. onCreate
 * reads the selection limits and mode from the intent, then checks camera and storage permissions.
 * The pager is built only after every permission is granted, either at once or in
 * onRequestPermissionsResult. Type "photo" hides the tabs and blocks swiping, so only the photo
 * page shows. Any other value, including a missing extra, shows both tabs. The limits are static
 * fields, so each onCreate overwrites the values the whole class shares.
 */
package com.veldador.sxyx.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.ButterKnife;

import com.githang.statusbar.StatusBarCompat;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.veldador.sxyx.R;

import java.util.ArrayList;
import java.util.List;

public class PictoolsMainAcitivty extends AppCompatActivity {

    ViewPager2 viewPager;
    TabLayoutMediator tabLayoutMediator;

    TabLayout tabLo;

    private String[] titles;

    private static final String TAG = "PictoolsMainAcitivty";
    /**
     * The same code is used when requesting and when filtering results in
     * onRequestPermissionsResult.
     */
    private final int PERMISSION_CAMERA_REQUEST_CODE = 0x00000012;

    /**
     * Each entry is checked separately, and only the ones not yet granted are requested.
     */
    private String[] PM_MULTIPLE = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };
    /**
     * Static, so other code can read them through the class; they hold the values from the most
     * recent onCreate.
     */
    public static int PHOTO_SELECTSUMMAX;
    public static int VIDEO_SELECTSUMMAX;
    public static int qingqiu_code = 0x00000100, fanhui_code = 0x00000111;

    String type = "All";//All图片+视频  photo图片

    public FragmentManager fm = getSupportFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        setContentView(R.layout.activity_pictools_main_activity);
        ButterKnife.bind(this);
        // Both limits default to 1 when the caller leaves the extra out.
        PHOTO_SELECTSUMMAX = getIntent().getIntExtra("CAMERA_SELECTSUMMAX", 1);
        VIDEO_SELECTSUMMAX = getIntent().getIntExtra("VIDEO_SELECTSUMMAX", 1);
        // getStringExtra returns null when "Type" is absent; initPager compares with
        // "photo".equals, so null is treated like the all mode.
        type = getIntent().getStringExtra("Type");
        // When permission is denied, initPager never runs and the pager stays without an adapter.
        checkPermissionAndCamera();

    }

    private void initPager() {
        titles = new String[]{"图片", "视频"};
        // In photo mode the adapter still has two pages, but with swiping off and the tabs gone,
        // page 0 (photos) is the only one reachable.
        if ("photo".equals(type)) {
            viewPager.setUserInputEnabled(false);
            tabLo.setVisibility(View.GONE);
        } else {
            viewPager.setUserInputEnabled(true);
            tabLo.setVisibility(View.VISIBLE);

        }
        // titles must already be set here, since the adapter's getItemCount reads its length.
        viewPager.setAdapter(new ViewPagerFragmentAdapter(this));
        //绑定viewPager
        tabLayoutMediator = new TabLayoutMediator(tabLo, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                //设置tab的文字
                tab.setText(titles[position]);

            }
        });
        // attach must come after setAdapter, because TabLayoutMediator needs the pager's adapter
        // to create one tab per page.
        tabLayoutMediator.attach();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CAMERA_REQUEST_CODE) {
            // 1 判断是否同意授权（每一项）
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                // An empty result array, which a cancelled request can give, starts granted at
                // false. One denial makes the whole result false. Example: GRANTED, DENIED,
                // GRANTED gives false and shows the toast.
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                // 2 同意，则初始化页面
                onPermissionsGranted();
            } else {
                // 3 不同意，则提示权限不足
                Toast.makeText(this, "权限不足", Toast.LENGTH_LONG).show();

            }
        }
    }


    /**
     * Holds one instance of each fragment, made together with the adapter. createFragment hands
     * back these same objects, and any position other than 0 or 1 falls back to the photo
     * fragment.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        ChoosePhotoFragment photoFragment = new ChoosePhotoFragment();
        ChooseVideoFragment videoFragment = new ChooseVideoFragment();

        public ViewPagerFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }


        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return photoFragment;
                case 1:
                    return videoFragment;
            }
            return photoFragment;
        }

        @Override
        public int getItemCount() {
            // Two titles give two pages, matching the two cases in createFragment.
            return titles.length;
        }
    }


    private void checkPermissionAndCamera() {
        try {
            // Below API 23 permissions are granted at install, so the pager is set up at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 从6.0开始需要获取摄像头权限
                int nRet;
                List<String> missing = new ArrayList<>();
                for (String permission : PM_MULTIPLE) {
                    // 一项一项获取相应权限
                    nRet = ContextCompat.checkSelfPermission(this, permission);
                    Log.i(TAG, "checkSelfPermission nRet=" + nRet);
                    if (nRet != PackageManager.PERMISSION_GRANTED)
                        missing.add(permission);
                }
                if (missing.size() > 0) { // 有权限没有通过，需要申请
                    Log.i(TAG, "进行权限申请...");
                    // The answer comes back asynchronously through onRequestPermissionsResult with
                    // the same request code.
                    ActivityCompat.requestPermissions(this, missing.toArray(new String[0]),
                            PERMISSION_CAMERA_REQUEST_CODE);
                } else {
                    //说明权限都已经通过，可以做你想做的事情去
                    onPermissionsGranted();
                }
            } else {
                // 6.0以下安装时已授予权限
                onPermissionsGranted();
            }
        } catch (Exception e) {
            // A failure here is only printed, and the pager is left without an adapter.
            e.printStackTrace();
        }
    }

    /**
     * The single place where the pager setup runs, from both the immediate grant path and the
     * request result.
     */
    private void onPermissionsGranted() {
        initPager();
    }
}
