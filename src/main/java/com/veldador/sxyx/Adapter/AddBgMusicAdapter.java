/*
 * Binds each exam entry of APPgetExaminationlistBean to one list row. It fills the position
 * counter, the fixed labels and the exam fields, and registers child click targets for the host to
 * handle. The submit button is shown only when the photo cache for that exam still holds entries
 * that have both photos and are not marked uploaded.
 */
package com.veldador.sxyx.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.veldador.sxyx.Activity.CameraSubmitActivity;
import com.veldador.sxyx.Bean.APPgetExaminationlistBean;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.DataCacheUtils;

import java.util.ArrayList;

public class AddBgMusicAdapter extends BaseQuickAdapter<APPgetExaminationlistBean.list, BaseViewHolder> {
    Activity mActivity;

    public AddBgMusicAdapter(int layoutResId, Activity mActivity) {
        super(layoutResId);
        this.mActivity=mActivity;
    }



    @Override
    protected void convert(BaseViewHolder helper, APPgetExaminationlistBean.list item) {
        // Keeps this holder out of recycling, so the row built for one exam is not rebound to
        // another.
        helper.setIsRecyclable(false);
        // getPosition() + 1 is integer addition done before any string joining, so the first of
        // five rows reads 1/5, not 01/5.
        helper.setText(R.id.tv_position, helper.getPosition() + 1 + "/" + getData().size());
        helper.setText(R.id.tv1, "时间：");
        helper.setText(R.id.tv2, "科目：");
        helper.setText(R.id.tv3, "考场：");
        helper.setText(R.id.tv4, "地点：");
        helper.setText(R.id.tv5, "考点：");
        helper.setText(R.id.Examtime, item.Examtime);
        helper.setText(R.id.subject, item.subject);
        helper.setText(R.id.exam_name, item.exam_name);
        helper.setText(R.id.exam_address, item.exam_address);
        helper.setText(R.id.center, item.center);
        helper.addOnClickListener(R.id.piliang);
        helper.addOnClickListener(R.id.submit);
        helper.addOnClickListener(R.id.submit2);
        helper.addOnClickListener(R.id.kaoshenglist);
        helper.addOnClickListener(R.id.ksheyan);
        helper.getView(R.id.kaoshenglist).setVisibility(View.VISIBLE);
        // Hidden first; the cache check below sets its final state.
        helper.getView(R.id.submit).setVisibility(View.GONE);


        // Show the submit button only when cached photos are complete but not yet uploaded
        ArrayList<CameraSubmitActivity.PicBean> mlist = DataCacheUtils.loadListCache(helper.getConvertView().getContext(), "考试系统"+item.id);
        ArrayList<CameraSubmitActivity.PicBean> mlistFinish = new ArrayList<>();
        // mlist was read under the prefix plus the exam id, so id 12 gives the key 考试系统12. This
        // loop calls size() on it, so the read must return a list, not null.
        for (int i = 0; i < mlist.size(); i++) {
            // An entry counts only when huzhao and renxiang both hold non-empty text and its name
            // differs from the uploaded-status string.
            if (!TextUtils.isEmpty(mlist.get(i).huzhao)&&!TextUtils.isEmpty(mlist.get(i).renxiang)&&!mlist.get(i).name.equals("上传成功"))
                mlistFinish.add(mlist.get(i));
        }
        helper.getView(R.id.submit).setVisibility(mlistFinish.size()==0?View.GONE:View.VISIBLE);
    }
}
