/*
 * Grid picker over a MediaStore table: initViews queries every DATA path of mediaUri(), newest
 * first, and lists them three per row with a tick box. Tapping a tile toggles it in picked, capped
 * at maxCount(), and the submit button shows the count. Submit returns the picked paths to the
 * host activity with result code fanhui_code and closes it. Subclasses change only the table and
 * the cap.
 */
package com.veldador.sxyx.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.veldador.sxyx.APP.BaseFragment;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.ToastUtil;

import java.util.ArrayList;

/*
 * 选择图片：设备里的图片（最新的在前），最多选 PHOTO_SELECTSUMMAX 张，确定后返回 "PhotoData"
 * */
public class ChoosePhotoFragment extends BaseFragment {
    RecyclerView rv1;
    TextView submit;
    AddBgMusicAdapter mAdapter;
    /**
     * Picked paths in tap order, which is also the order submit returns; shared by the adapter and
     * the submit button.
     */
    ArrayList<String> picked = new ArrayList<>();

    /** The MediaStore table listed. */
    protected Uri mediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /** How many items may be ticked. */
    protected int maxCount() {
        return PictoolsMainAcitivty.PHOTO_SELECTSUMMAX;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choose_media;
    }

    @Override
    public void initViews() {
        rv1 = $(R.id.rv1);
        submit = $(R.id.submit);
        mAdapter = new AddBgMusicAdapter(R.layout.item_choose_media);
        rv1.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rv1.setAdapter(mAdapter);
        ArrayList<String> paths = query();
        mAdapter.setNewData(paths);
        // The empty view shows only when the query returned no paths, which includes a failed
        // query.
        $(R.id.empty).setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
        // Labels the button before any tap, e.g. 确定(0/9) for a cap of 9.
        setSubmitText();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picked.isEmpty()) {
                    ToastUtil.showToast(getContext(), "请先选择");
                    return;
                }
                // Sends a copy, so later changes to picked don't alter the returned list.
                getActivity().setResult(PictoolsMainAcitivty.fanhui_code, new Intent().putStringArrayListExtra("PhotoData", new ArrayList<>(picked)));
                getActivity().finish();
            }
        });
    }

    /**
     * The DATA paths of mediaUri(), newest first.
     */
    private ArrayList<String> query() {
        ArrayList<String> paths = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            // Inner try: a failed sorted query is retried unsorted; the outer try catches a
            // failure of that retry too.
            try {
                cursor = getContext().getContentResolver().query(mediaUri(), projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            } catch (Exception e) {
                // A table without date_added: keep the order it gives.
                cursor = getContext().getContentResolver().query(mediaUri(), projection, null, null, null);
            }
            if (cursor == null) return paths;
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A column index below 0 (no DATA column) ends the loop at once and gives an empty
            // list.
            while (column >= 0 && cursor.moveToNext()) {
                String path = cursor.getString(column);
                // Rows with a null or empty path are skipped.
                if (!TextUtils.isEmpty(path)) paths.add(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return paths;
    }

    private void setSubmitText() {
        submit.setText("确定(" + picked.size() + "/" + maxCount() + ")");
    }

    @Override
    public void success(Object... values) {

    }

    @Override
    public void error(Object... values) {

    }

    public class AddBgMusicAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public AddBgMusicAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, final String path) {
            ImageView pic = helper.getView(R.id.pic);
            Glide.with(pic.getContext()).load(path).into(pic);
            ((CheckBox) helper.getView(R.id.check)).setChecked(picked.contains(path));
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ticked path can always be removed; a new one is refused once picked holds
                    // maxCount() entries, e.g. with a cap of 9 the tenth tap only shows a toast.
                    if (picked.contains(path)) {
                        picked.remove(path);
                    } else if (picked.size() >= maxCount()) {
                        ToastUtil.showToast(getContext(), "最多只能选择" + maxCount() + "个");
                        return;
                    } else {
                        picked.add(path);
                    }
                    // Rebinds every tile so the tick boxes follow picked.
                    notifyDataSetChanged();
                    setSubmitText();
                }
            });
        }
    }
}
