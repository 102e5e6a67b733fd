/*
 * Bottom sheet offering two ways to get a single photo: shoot it with the camera into a given
 * file, or pick it through PictoolsMainAcitivty. Both requests are started on the host activity,
 * so results reach that activity's onActivityResult (codes 998 and
 * PictoolsMainAcitivty.qingqiu_code), not this fragment, and the sheet dismisses itself right
 * after. The target file travels in the arguments bundle, so onAttach can restore it and the host
 * when the framework re-creates the sheet. When shown, the sheet opens fully expanded, and Back
 * closes it.
 */
package com.veldador.sxyx.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChoosePhotoBottomDialog extends BottomSheetDialogFragment {
    FragmentActivity myContext;

    BottomSheetBehavior bottomSheetBehavior;

    /**
     * Most items the picker may return, sent as both the photo and the video limit.
     */
    int number = 1;
    String type="";
    View view = null;

    Activity mHostActivity;

    /**
     * Destination the camera writes the full-size picture to; on Android 7.0 and later it must lie
     * in a path the app's FileProvider shares.
     */
    File image_temp;
    /** For the framework, which re-creates the sheet (rotation, process restore) from its arguments. */
    public ChoosePhotoBottomDialog() {
    }

    /**
     * Also puts image_temp into the arguments so it survives re-creation; the activity and type
     * are held only in fields.
     */
    public ChoosePhotoBottomDialog(Activity activity, File image_temp,String type) {
        this.type=type;
        mHostActivity = activity;
        this.image_temp=image_temp;
        Bundle args = new Bundle();
        args.putSerializable("image_temp", image_temp);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.choosephoto_bottom_dialog, container, false);
        view.findViewById(R.id.ll1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    Date curDate = new Date(System.currentTimeMillis());
                    formatter.format(curDate);
                    File IMAGE_SAVE_PATH = Environment.getExternalStoragePublicDirectory
                            (Environment.DIRECTORY_PICTURES);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //如果在Android7.0以上,使用FileProvider获取Uri
                        uri = FileProvider.getUriForFile(mHostActivity, mHostActivity.getPackageName() + ".fileprovider", image_temp);
                    } else {
                        //否则使用Uri.fromFile(file)方法获取Uri
                        uri = Uri.fromFile(image_temp);
                    }

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The grant flags let the camera app write through the content URI it
                    // receives.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // With EXTRA_OUTPUT set, the camera stores the picture in image_temp, so the
                    // result intent is not where the image comes from.
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    // 下面这句指定调用相机拍照后的照片存储的路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                    // 998 is the request code the host must match in onActivityResult for a camera
                    // shot.
                    mHostActivity.startActivityForResult(intent, 998);

                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(e.getMessage());
                }
            }
        });

        view.findViewById(R.id.ll2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The number sent as both limits is 1, so the picker returns at most one item, and
                // the Type extra sends the value "photo".
                intent.putExtra("CAMERA_SELECTSUMMAX", number);
                intent.putExtra("VIDEO_SELECTSUMMAX", number);
                intent.putExtra("Type","photo");
                intent.setClass(mHostActivity, PictoolsMainAcitivty.class);
                // Started on the host, so the picked result goes to the host activity under
                // qingqiu_code.
                mHostActivity.startActivityForResult(intent, PictoolsMainAcitivty.qingqiu_code);
                dismiss();
            }
        });

        // The next button only closes the sheet; no request is started.
        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog in
                // super.onCreateDialog; design_bottom_sheet is the material container holding the
                // content.
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                // Peek height is set to the sheet's measured height and the state forced to
                // expanded, so the whole content shows at once rather than a partial peek; the
                // relayout of the coordinator's parent applies the new height.
                bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                ((View) coordinatorLayout.getParent()).requestLayout();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built, which is why it is set in onCreate.
        setStyle(BottomSheetDialogFragment.STYLE_NO_TITLE, R.style.WithoutBehaviornew);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast requires the host to be a FragmentActivity.
        myContext = (FragmentActivity) context;
        // Null only when the framework built the sheet via the no-arg constructor; the host and
        // the file then come from the context and the arguments.
        if (mHostActivity == null) {
            mHostActivity = myContext;
            image_temp = (File) getArguments().getSerializable("image_temp");
        }
        super.onAttach(context);
        // Registered with this fragment as its lifecycle owner, so the dispatcher drops the
        // callback when the fragment is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                dismiss();
            }
        };
        //注意，是requireActivity().getOnBackPressedDispatcher()而不是getActivity().getOnBackPressedDispatcher()
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

}
