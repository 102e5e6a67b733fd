/*
 * The same picker over the device's video table, with the video cap in place of the photo cap;
 * everything else is inherited.
 */
package com.veldador.sxyx.Activity;

import android.net.Uri;
import android.provider.MediaStore;

/*
 * 选择视频：同选择图片，列出设备里的视频，最多选 VIDEO_SELECTSUMMAX 个
 * */
public class ChooseVideoFragment extends ChoosePhotoFragment {

    @Override
    protected Uri mediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected int maxCount() {
        return PictoolsMainAcitivty.VIDEO_SELECTSUMMAX;
    }
}
