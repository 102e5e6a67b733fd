/*
 * Shows the students of one exam, named by the "id" extra, as a filterable list that invigilators
 * use to open verification screens and to change a student's absence or manual-check status.
 * initViews wires the three filter tabs, the search box, pull-to-refresh and the adapter, and each
 * of these leads to getData, which reloads the list from ExamStudentList using the current search
 * text and type filter. onResume fetches the summary counts for the tip line as a separate
 * request. Row actions in AddBgMusicAdapter post status changes and then call getData again, and
 * any response with code "4001" clears the stored token and restarts at LoginActivity.
 */
package com.veldador.sxyx.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.APP.Const;
import com.veldador.sxyx.Bean.ExamStudentListBean;
import com.veldador.sxyx.Bean.ExamStudentStatisticsBean;
import com.veldador.sxyx.Bean.quekaoactionBean;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.Untils.ToastUtil;
import com.veldador.sxyx.dialog.DialogUtils;
import com.veldador.sxyx.net.RetrofitAdminHelper;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The layout must contain tip, tv1, tv2, tv3, rv1, et_salesman, swipRefreshLayout and back,
 * because initViews looks up each of them by id.
 */
public class KsRolesActivity extends BaseActivity {

    RecyclerView rv1 = null;
    AddBgMusicAdapter mAdapter = null;

    /**
     * Read once in initViews, so this instance keeps sending that token even if a new one is saved
     * later.
     */
    String TOKEN = "";
    /**
     * Sent with every server call and passed on as the "id" extra to the per-student screens; it
     * stays null if the launching intent has no "id" extra.
     */
    String id = "";// 考试ID
    @Override
    public int getLayoutId() {
        // The white status bar is set here, so it is applied whenever the base class asks for the
        // layout id.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        return R.layout.activity_ksroles;
    }

    @Override
    protected void initViews() {

        // The exam id and token are read before any request is built, because getData at the end
        // of this method already needs both.
        id = getIntent().getStringExtra("id");
        TOKEN = Preferences.getToken();
        tip = $(R.id.tip);
        // Placeholder shown until onResume's statistics request returns code "1"; the same text is
        // restored when that request returns another code.
        tip.setText("??考场??考试中，缺考??人，已完成核验??人，未核验??人");
        tv1 = $(R.id.tv1);
        tv2 = $(R.id.tv2);
        tv3 = $(R.id.tv3);
        rv1 = $(R.id.rv1);
        search = $(R.id.et_salesman);
        swipRefreshLayout = $(R.id.swipRefreshLayout);

        // "-1" matches the tv1 tab, which starts highlighted; tv2 sends "3" and tv3 sends "1" as
        // the filter value for ExamStudentList.
        type = "-1";
        // Each tab sets the filter, darkens its own text with color4d4d4d, greys the other two
        // with color808080 and reloads; the search text is left as it is, so keyword and filter
        // combine.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "-1";
                tv1.setTextColor(getResources().getColor(R.color.color4d4d4d));
                tv2.setTextColor(getResources().getColor(R.color.color808080));
                tv3.setTextColor(getResources().getColor(R.color.color808080));
                getData();
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "3";
                tv1.setTextColor(getResources().getColor(R.color.color808080));
                tv2.setTextColor(getResources().getColor(R.color.color4d4d4d));
                tv3.setTextColor(getResources().getColor(R.color.color808080));
                getData();
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "1";
                tv1.setTextColor(getResources().getColor(R.color.color808080));
                tv2.setTextColor(getResources().getColor(R.color.color808080));
                tv3.setTextColor(getResources().getColor(R.color.color4d4d4d));
                getData();
            }
        });

        // The box reloads by itself only when its trimmed text becomes empty, which brings back
        // the unfiltered list and hides the keyboard; a non-empty keyword takes effect on the next
        // getData from a tab, a pull-to-refresh or a status change.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a box holding only spaces count as empty and trigger a reload,
                // but getData sends the untrimmed text, so those spaces still reach the server.
                String keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    hideSoftInput();
                    getData();
                }
            }
        });

        // getData stops the refresh spinner in both onNext and onError, so the spinner clears
        // whether or not the request succeeds.
        swipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The adapter is an inner class so that its row actions can reach id, TOKEN, getData and
        // the shared Dialog field.
        mAdapter = new AddBgMusicAdapter(R.layout.item_choosebgmusic222, this);
        rv1.setAdapter(mAdapter);
        rv1.setLayoutManager(new LinearLayoutManager(this));

        // The list starts with empty data so the RecyclerView has a non-null list before the first
        // response arrives.
        mAdapter.setNewData(new ArrayList<>());

        getData();
    }

    /**
     * getCurrentFocus returns null when no view has focus; the NullPointerException that follows
     * is caught and logged, so the text watcher that calls this method does not crash.
     */
    private void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    SwipeRefreshLayout swipRefreshLayout;
    TextView tip;
    TextView tv1;// 全部
    TextView tv2;// 缺考
    TextView tv3;// 是否已核验
    TextView username;
    EditText search = null; //搜索
    /**
     * Filter value for ExamStudentList, set only by the three tab listeners to "-1", "3" or "1".
     */
    String type = "-1";

    @Override
    protected void onResume() {
        // The counts are fetched each time the screen comes back to the foreground, for example
        // after a verification screen closes, while the list itself is not reloaded here. Errors
        // are ignored, so the tip keeps whatever text it had.
        super.onResume();
        RetrofitAdminHelper.getInstance().ExamStudentStatistics(id, TOKEN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ExamStudentStatisticsBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ExamStudentStatisticsBean bean) {
                        // With quekao 2, yiyanzheng 10 and weiyanzheng 3 the tip reads
                        // "<exam_name>的<subject>考试中，缺考2人，已完成核验10人，未核验3人".
                        if (bean.getCode().equals("1")) {
                            tip.setText(bean.getData().getExam_name()+"的"+bean.getData().getSubject()+"考试中，缺考" + bean.getData().getQuekao() + "人，已完成核验" + bean.getData().getYiyanzheng()
                                    + "人，未核验" + bean.getData().getWeiyanzheng() + "人");
                        } else {
                            // Any other code, "4001" included, shows the server message and
                            // restores the placeholder before the check below runs.
                            ToastUtil.showToast(bean.getMsg());
                            tip.setText("??考场??考试中，缺考??人，已完成核验??人，未核验??人");
                        }
                        // This check is separate from the branch above: it clears the saved token,
                        // opens LoginActivity with NEW_TASK and CLEAR_TASK so the whole back stack
                        // is dropped, then finishes this screen.
                        if(bean.getCode().equals("4001")){
                            ToastUtil.showToast("token已过期！请重新登录！");
                            Preferences.saveToken("");
                            startActivity(new Intent(KsRolesActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    }
                });
    }

    /**
     * Requests ExamStudentList with the exam id, token, raw search text and type, and replaces the
     * adapter data on the main thread. Calls are not cancelled when a new one starts, so whichever
     * response arrives last decides what the list shows.
     */
    private void getData() {

        // Each loading(true) is matched by loading(false) in onNext or onError; onCompleted does
        // nothing.
        loading(true);
        RetrofitAdminHelper.getInstance().ExamStudentList(id, TOKEN, search.getText().toString(), type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ExamStudentListBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // Failures from the refresh layout are caught so that loading(false)
                            // below still runs.
                            swipRefreshLayout.setRefreshing(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        loading(false);
                    }

                    @Override
                    public void onNext(ExamStudentListBean bean) {
                        loading(false);
                        try {
                            swipRefreshLayout.setRefreshing(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            // If setting bean.data throws, the list is replaced with an empty one
                            // instead of keeping the previous results.
                            mAdapter.setNewData(bean.data);
                        } catch (Exception ex) {
                            mAdapter.setNewData(new ArrayList<>());
                        }
                        // The token check comes after the list update, so an expired-token
                        // response still replaces the list before the screen moves to login.
                        if (bean.code.equals("4001")) {
                            ToastUtil.showToast("token已过期！请重新登录！");
                            Preferences.saveToken("");
                            startActivity(new Intent(KsRolesActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    }

                });
    }

    /**
     * Binds one ExamStudentListBeanData per row and attaches every row action. Each listener
     * captures its own row's student, and every change it posts is followed by getData, which
     * rebinds all rows with fresh data.
     */
    public class AddBgMusicAdapter extends BaseQuickAdapter<ExamStudentListBean.ExamStudentListBeanData, BaseViewHolder> {
        Activity mActivity;

        public AddBgMusicAdapter(int layoutResId, Activity activity) {
            super(layoutResId);
            mActivity = activity;
        }

        @Override
        protected void convert(BaseViewHolder helper, ExamStudentListBean.ExamStudentListBeanData student) {
   ImageView view = helper.getView(R.id.pic);//验证照片
            // pic is appended to Const.baseurl, so it is expected to be a path relative to that
            // base.
            Glide.with(helper.getConvertView().getContext()).load(Const.baseurl + student.pic).into(view);
            // Rows are never recycled, so each holder and its click listeners stay bound to the
            // student they captured. The cost is one view per row on long lists.
            helper.setIsRecyclable(false);

            // Tapping the photo opens ImageShowActivity with a one-item list positioned at index
            // 0.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(Const.baseurl + student.pic);
                    ImageShowActivity.newInstance(list, 0, KsRolesActivity.this);
                }
            });


            // Only "0" shows 否; any other value, "1" or otherwise, shows 是.
            helper.setText(R.id.tv_ispiliang,"是否提交批量核验："+(student.getIs_batch().equals("0")?"否":"是"));//是否进行批量核验 0:否 1:是
            helper.setText(R.id.number,"准考证号：" + student.getTestnumber());//准考证号
            helper.setText(R.id.phone,student.getPhone());//手机号
            // Any sex value other than "1", including an empty string, shows 女.
            helper.setText(R.id.sex,student.getSex().equals("1")?"男":"女");//性别 0：女 1：男
            helper.setText(R.id.verify,"异常标记："+ (student.getIs_verify().equals("1")?"核验成功":student.getIs_verify().equals("0")?"未标记":student.getIs_verify().equals("2")?"缺考":student.getIs_verify().equals("4")?"人工核验无误":"人工无法核验"));//是否核验 0:未核验 1:核验成功 2：标记为缺考 4：人工核验无误 其他：人工无法核验
            // Only status "1" gets the style04 colour; every other status, including "4", is shown
            // in red.
            helper.setTextColor(R.id.verify,(student.getIs_verify().equals("1")?getResources().getColor(R.color.style04):getResources().getColor(R.color.red)));

            // TextUtils.isEmpty treats both null and "" as no remark, giving 备注：无.
            helper.setText(R.id.remark,TextUtils.isEmpty(student.getRemark())?"备注：无":"备注："+student.getRemark());//备注
            helper.setText(R.id.success_count,"验证成功："+student.getSuccess_count()+"次");//验证成功次数
            helper.setText(R.id.fail_count,"验证失败："+student.getFail_count()+"次");//验证失败次数

            // is_abnormal "1" puts an asterisk in front of the name, for example "姓名：* Li Lei 李雷";
            // any other value gives the plain form.
            if (student.getIs_abnormal().equals("1")) {
                helper.setText(R.id.name, "姓名：* " + student.getEn_name() + " " + student.getCn_name());
            }else {
                helper.setText(R.id.name, "姓名：" + student.getEn_name() + " " + student.getCn_name());
            }
            // The abnormal icon is always hidden, so the asterisk above is the only marker for
            // abnormal students.
            helper.getView(R.id.Iv_is_abnormal).setVisibility(View.GONE);


            // submit2 and submitpl pass the same three extras: exam id, student id and is_living.
            helper.getView(R.id.submit2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(KsRolesActivity.this,
                                    huzhaoActivity.class)
                            .putExtra("id", id)
                            .putExtra("student_id", student.getId())
                            .putExtra("is_living", student.getIs_living()));
                }
            });
            helper.getView(R.id.submitpl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(KsRolesActivity.this,
                            StudentSubmitPlActivity.class)
                            .putExtra("id", id)
                            .putExtra("student_id", student.getId())
                            .putExtra("is_living", student.getIs_living()));
                }
            });

            // The status-change action appears only when success_count is exactly "0"; a count of
            // "2" hides it.
            helper.getView(R.id.EditedState).setVisibility(student.getSuccess_count().equals("0")?View.VISIBLE:View.GONE);//修改状态
            // One dialog per tap lists the manual statuses; choosing one sends that code unchanged
            // as the student's new status.
            helper.getView(R.id.EditedState).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dialog is a single activity field shared by all rows, so a second tap while
                    // a status dialog is showing does nothing instead of opening another one.
                    if (Dialog != null && Dialog.isShowing()) {
                        return;
                    }
                    Dialog = new DialogUtils.Builder(KsRolesActivity.this)
                            .view(R.layout.dialog_yichang)
                            .gravity(Gravity.CENTER)
                            .isFull(false)
                            .cancelTouchout(true)
                            .style(R.style.DialogThemeSoftHidden)
                            .build();
                    Dialog.show();
                    // statusView and statusAdapter belong to the dialog, so the dialog list never
                    // touches the main student list.
                    RecyclerView statusView = Dialog.findViewById(R.id.rv1);
                    GridLayoutManager manager = new GridLayoutManager(KsRolesActivity.this, 1, RecyclerView.VERTICAL, false);
                    //设置adapter
                    DirAdapter statusAdapter = new DirAdapter(R.layout.item_dir333);
                    statusView.setLayoutManager(manager);
                    statusView.setAdapter(statusAdapter);
                    // The order here is the order of the buttons: "0" 未标记, then "4" 人工核验无误, then
                    // "3" 人工无法核验.
                    ArrayList<String> list = new ArrayList<>();
                    list.add("0");
                    list.add("4");
                    list.add("3");

                    statusAdapter.setNewData(list);
                    statusAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            // Clicks are filtered by the R.id.name child that DirAdapter registers
                            // for each choice.
                            if (view.getId() == R.id.name) {

                                // Choosing "4" or "3" needs at least one failed verification: with
                                // fail_count "0" the user sees 请先进行核验！ and nothing is sent, while
                                // "0" skips this check.
                                if (statusAdapter.getData().get(position).equals("4") || statusAdapter.getData().get(position).equals("3")) {
                                    if (student.getFail_count().equals("0")) {
                                        AlertDialog dialog = new AlertDialog.Builder(KsRolesActivity.this)
                                                .setTitle("提示")
                                                .setMessage("请先进行核验！")
                                                .setPositiveButton("确定", null)
                                                .setNegativeButton("取消", null)
                                                .create();
                                        // AlertDialog buttons exist only once the dialog is shown,
                                        // so they are styled in the show listener; getButton
                                        // called earlier would return null.
                                        dialog.setOnShowListener(di -> {
                                            Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                            buttonPositive.setTextColor(KsRolesActivity.this.getColor(R.color.white));
                                            buttonPositive.setBackground(KsRolesActivity.this.getResources().getDrawable(R.drawable.button_stroke_blue));

                                            Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                            buttonNegative.setTextColor(KsRolesActivity.this.getColor(R.color.ddd));
                                            buttonNegative.setBackground(KsRolesActivity.this.getResources().getDrawable(R.drawable.button_stroke_white));
                                        });

                                        dialog.show();
                                        return;
                                    }
                                }
                                // Posts the chosen code for this student and exam; the status
                                // dialog stays open until the response arrives.
                                RetrofitAdminHelper.getInstance()
                                        .updateStudentverifystatus(id, student.id, statusAdapter.getData().get(position), TOKEN)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<quekaoactionBean>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // A network failure only shows its message and
                                                // leaves the status dialog open, so the user can
                                                // choose again.
                                                ToastUtil.showToast(e.getMessage());
                                            }

                                            @Override
                                            public void onNext(quekaoactionBean responseBody) {
                                                // Code "1" reloads the list so the row shows the new
                                                // status; the dialog is closed on any server
                                                // response.
                                                if (responseBody.getCode().equals("1")) {
                                                    KsRolesActivity.this.getData();
                                                    Dialog.dismiss();
                                                } else {
                                                    Dialog.dismiss();
                                                    ToastUtil.showToast(responseBody.getMsg());
                                                }
                                                // The expired-token handling is the same as in
                                                // getData: clear the token, open login on a fresh
                                                // task, then finish.
                                                if(responseBody.getCode().equals("4001")){
                                                    ToastUtil.showToast("token已过期！请重新登录！");
                                                    Preferences.saveToken("");
                                                    startActivity(new Intent(KsRolesActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                    finish();
                                                }

                                            }
                                        });
                            }
                        }
                    });



                }
            });

            // The absence button toggles between marking and unmarking absence, depending on the
            // bound status.
            TextView absentButton = helper.getView(R.id.is_verify);
            // This default is overwritten in both visible branches below, and any status other
            // than "0" or "2" hides the button.
            absentButton.setText("设置缺考");
            if (student.is_verify.equals("0")) {
                absentButton.setText("设置缺考");
                absentButton.setVisibility(View.VISIBLE);
            } else if (student.is_verify.equals("2")) {
                absentButton.setText("设置非缺考");
                absentButton.setVisibility(View.VISIBLE);
            } else {
                absentButton.setVisibility(View.GONE);
            }
            absentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch is chosen from the captured student's is_verify when the button
                    // is tapped; it matches the label because every successful change reloads the
                    // list and rebinds the row.
                    if (student.is_verify.equals("0")) {
                        // Marking absence needs a confirmation, and the message warns that it
                        // cannot be undone; on code "1" the list reloads, so the row switches to
                        // the 设置非缺考 label.
                        AlertDialog dialog = new AlertDialog.Builder(KsRolesActivity.this).setTitle("提示")
                                .setMessage("你确定要要设置为缺考吗？设置缺考不可以恢复")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        RetrofitAdminHelper.getInstance()
                                                .quekaoaction(id, student.id, TOKEN)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Subscriber<quekaoactionBean>() {
                                                    @Override
                                                    public void onCompleted() {

                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        // Failures of the absence request are reported as a
                                                        // toast; the list is left unchanged.
                                                        ToastUtil.showToast(e.getMessage());
                                                    }

                                                    @Override
                                                    public void onNext(quekaoactionBean responseBody) {
                                                        if (responseBody.getCode().equals("1")) {
                                                            KsRolesActivity.this.getData();

                                                        } else {
                                                            ToastUtil.showToast(responseBody.getMsg());
                                                        }
                                                        if(responseBody.getCode().equals("4001")){
                                                            ToastUtil.showToast("token已过期！请重新登录！");
                                                            Preferences.saveToken("");
                                                            startActivity(new Intent(KsRolesActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                            finish();
                                                        }
                                                    }
                                                });
                                    }
                                }).setNegativeButton("取消", null).create();
                        dialog.setOnShowListener(di -> {
                            Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            buttonPositive.setTextColor(KsRolesActivity.this.getColor(R.color.white));
                            buttonPositive.setBackground(KsRolesActivity.this.getResources().getDrawable(R.drawable.button_stroke_blue));

                            Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            buttonNegative.setTextColor(KsRolesActivity.this.getColor(R.color.ddd));
                            buttonNegative.setBackground(KsRolesActivity.this.getResources().getDrawable(R.drawable.button_stroke_white));
                        });

                        dialog.show();
                    } else if (student.is_verify.equals("2")) {

                        // Only the duties 总监考 and 巡考 stored in Preferences may restore a student;
                        // TextUtils.equals handles a null duty, which ends in the permission
                        // dialog.
                        String duty = Preferences.getDuty();
                        if (TextUtils.equals(duty, "总监考")||TextUtils.equals(duty, "巡考")) {
                            AlertDialog dialog = new AlertDialog.Builder(KsRolesActivity.this).setTitle("提示")
                                    .setMessage("是否恢复为：“非缺考”，确认则恢复")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {


                                            // Success reloads the list, which sets this row back
                                            // to status "0" and the 设置缺考 label.
                                            RetrofitAdminHelper.getInstance()
                                                    .CancelquekaoAction(id, student.id, TOKEN)
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Subscriber<quekaoactionBean>() {
                                                        @Override
                                                        public void onCompleted() {

                                                        }

                                                        // Network errors from CancelquekaoAction are silent,
                                                        // unlike quekaoaction's, which show a toast.
                                                        @Override
                                                        public void onError(Throwable e) {

                                                        }

                                                        @Override
                                                        public void onNext(quekaoactionBean responseBody) {
                                                            if (responseBody.getCode().equals("1")) {
                                                                KsRolesActivity.this.getData();

                                                            } else {
                                                                ToastUtil.showToast(responseBody.getMsg());
                                                            }
                                                            if(responseBody.getCode().equals("4001")){
                                                                ToastUtil.showToast("token已过期！请重新登录！");
                                                                Preferences.saveToken("");
                                                                startActivity(new Intent(KsRolesActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                                finish();
                                                            }
                                                        }
                                                    });
                                        }
                                    }).setNegativeButton("取消", null).create();
                            dialog.setOnShowListener(di -> {
                                Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                buttonPositive.setTextColor(KsRolesActivity.this.getColor(R.color.white));
                                buttonPositive.setBackground(KsRolesActivity.this.getResources().getDrawable(R.drawable.button_stroke_blue));

                                Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                buttonNegative.setTextColor(KsRolesActivity.this.getColor(R.color.ddd));
                                buttonNegative.setBackground(KsRolesActivity.this.getResources().getDrawable(R.drawable.button_stroke_white));
                            });

                            dialog.show();
                        }else {
                            // Users without permission get an information dialog whose two buttons
                            // just close it.
                            AlertDialog dialog = new AlertDialog.Builder(KsRolesActivity.this).setTitle("提示")
                                    .setMessage("你没有权限操作！")
                                    .setPositiveButton("确定", null)
                                    .setNegativeButton("取消", null)
                                    .create();
                            dialog.setOnShowListener(di -> {
                                Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                buttonPositive.setTextColor(KsRolesActivity.this.getColor(R.color.white));
                                buttonPositive.setBackground(KsRolesActivity.this.getResources().getDrawable(R.drawable.button_stroke_blue));

                                Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                buttonNegative.setTextColor(KsRolesActivity.this.getColor(R.color.ddd));
                                buttonNegative.setBackground(KsRolesActivity.this.getResources().getDrawable(R.drawable.button_stroke_white));
                            });

                            dialog.show();

                        }

                    }

                }
            });
            // The history screen is keyed by testnumber, not by the student id used by the other
            // actions.
            helper.getView(R.id.details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(KsRolesActivity.this, YZHistoryActivity.class)
                            .putExtra("testnumber",student.getTestnumber())
                    );
                }
            });
            // This screen gets the student id and exam id but no is_living extra, unlike submit2
            // and submitpl.
            helper.getView(R.id.submitsfz).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(KsRolesActivity.this,
                            SFZHYAllSubmitActivity.class)
                            .putExtra("student_id", student.id)
                            .putExtra("id", id));
                }
            });
        }
    }

    /**
     * Shows the manual status codes that the status dialog offers as buttons, one per row.
     */
    class DirAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public DirAdapter(int layoutResId) {
            super(layoutResId);
        }


        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Rows are not recycled here either, so each button keeps the listener it was bound
            // with.
            helper.setIsRecyclable(false);
            TextView name = helper.getView(R.id.name);
            // Maps a status code to its label as the main list does: "0" shows 未标记, "4" shows
            // 人工核验无误, and any other value, such as "3", shows 人工无法核验.
            name.setText(item.equals("0")?"未标记":item.equals("4")?"人工核验无误":"人工无法核验");
            name.setTextColor(Color.WHITE);
            // Only "1" gets the blue outline; the dialog passes "0", "4" and "3", so each of those
            // buttons is red.
            name.setBackgroundResource(item.equals("1")?R.drawable.button_stroke_blue:R.drawable.button_stroke_red);
            // Registers the child click that the dialog's OnItemChildClickListener filters by
            // R.id.name.
            helper.addOnClickListener(R.id.name);
        }
    }

    /**
     * Holds the most recent status dialog; the open-dialog guard and the update response handlers
     * both use it, and at most one can be showing at a time.
     */
    public DialogUtils Dialog = null;

    /**
     * BaseActivity's result callbacks are left empty here; every response on this screen arrives
     * through the Rx subscribers instead.
     */
    @Override
    public void success(Object... os) {

    }

    @Override
    public void error(Object... os) {
    }
}
