/*
 * Shows a pull-to-refresh list of abnormal records from getAbnormallist and lets the user narrow
 * it with a tab type, a search term and a bottom filter dialog. Every reload goes through getData,
 * which sends the token, the search text, type and the three committed ids center_id, exam_id and
 * examination_id. The filter dialog edits a separate draft set (the fields ending in 1); the
 * picker adapters read it to highlight rows and write it on row clicks. The dialog's yes button
 * copies the drafts into the committed ids, no resets them to "0", and cancel leaves them alone.
 * Every onNext handler treats code 4001 as an expired token, clears it and restarts at
 * LoginActivity.
 */
package com.veldador.sxyx.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.APP.Const;
import com.veldador.sxyx.Bean.APPgetExaminationlistBean;
import com.veldador.sxyx.Bean.AbnormallistBean;
import com.veldador.sxyx.Bean.ExaminationlistBean;
import com.veldador.sxyx.Bean.ExamlistBean;
import com.veldador.sxyx.Bean.centerlistBean;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.Untils.ToastUtil;
import com.veldador.sxyx.dialog.DialogUtils;
import com.veldador.sxyx.net.RetrofitAdminHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class YCRolesActivity extends BaseActivity {


    /**
     * Main result list. The filter dialog has its own view with the same rv1 id, but that one is
     * looked up on the dialog, so the two never collide.
     */
    RecyclerView rv1 = null ;
    AddBgMusicAdapter mAdapter = null;

    /**
     * Read once in initViews and reused by every request this screen makes, including the picker
     * fetches inside the dialog.
     */
    String TOKEN ="";
    TextView tv1 , tv2 , tv3;
    /**
     * Sent unchanged as the type argument of getAbnormallist; the three tabs set it to "-1", "0"
     * or "1", and "-1" matches the tab highlighted at start.
     */
    String type = "-1";
    EditText search = null;
    SwipeRefreshLayout swipRefreshLayout;

    /**
     * Draft filter ids edited inside the dialog. The picker adapters compare them with item.id to
     * highlight a row and overwrite them on click; "0" means nothing chosen and also stops the
     * follow-up exam and subject fetches when the dialog opens.
     */
    String center_id1 = "0" ;
    String exam_id1 = "0" ;
    String examination_id1 = "0";

    /**
     * Committed filter ids passed to getAbnormallist; only the dialog's yes and no buttons change
     * them, so browsing inside the dialog never reloads the list by itself.
     */
    String center_id = "0" ;
    String exam_id = "0" ;
    String examination_id = "0";

    @Override
    public int getLayoutId() {
        // The colour is set here, before the layout id is returned; the true flag asks for dark
        // status-bar icons so they stay visible on the white bar.
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white), true);
        return R.layout.activity_ycroles;
    }

    @Override
    protected void initViews() {

        TOKEN = Preferences.getToken();
        tv1 = $(R.id.tv1);
        tv2 = $(R.id.tv2);
        tv3 = $(R.id.tv3);
        // Matches tv1 being the highlighted tab at start, so the first getData call and the tab
        // colours agree.
        type ="-1";

        $(R.id.shaixuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Drafts are reset from the committed ids on every opening; cancel does not touch
                // them, so this copy is what throws away a previously cancelled edit.
                center_id1 = center_id;
                exam_id1 = exam_id;
                examination_id1 = examination_id;


                // A new dialog is built on each click and kept in filterDialog so the yes, no and
                // cancel listeners below can dismiss it.
                filterDialog = new DialogUtils.Builder(YCRolesActivity.this)
                        .view(R.layout.dialog_saixuan)
                        .gravity(Gravity.BOTTOM)
                        .cancelTouchout(false)
                        .style(R.style.dialog)
                        .build();
                filterDialog.show();


                /**
                 * 根据你的权限 隐藏掉哪些
                 */
                String duty = Preferences.getDuty(); //职位

                // These are looked up on the dialog, not the activity; the dialog's rv1 is a
                // different view from the activity's rv1 field.
                LinearLayout centerSection = filterDialog.findViewById( R.id.ll1 );
                LinearLayout examSection = filterDialog.findViewById( R.id.ll2 );
                LinearLayout subjectSection = filterDialog.findViewById( R.id.ll3 );
                RecyclerView centerList = filterDialog.findViewById(R.id.rv1);
                RecyclerView examList = filterDialog.findViewById(R.id.rv2);
                RecyclerView subjectList = filterDialog.findViewById(R.id.rv3);

                centerList.setLayoutManager( new LinearLayoutManager(YCRolesActivity.this));
                examList.setLayoutManager( new LinearLayoutManager(YCRolesActivity.this));
                subjectList.setLayoutManager( new LinearLayoutManager(YCRolesActivity.this));

                // Users with one of these two duty values get the chained centre, exam and subject
                // picker; everyone else gets only a flat subject list.
                if ( TextUtils.equals( duty , "总监考" ) || TextUtils.equals( duty , "巡考" ) ){

                    centerSection.setVisibility(View.VISIBLE);
                    examSection.setVisibility(View.VISIBLE);
                    subjectSection.setVisibility(View.VISIBLE);

                    // The three adapters are recreated on every opening and stored in fields,
                    // because the centre click handler fills mChooseKcAdapter and the exam click
                    // handler fills mChooseKsAdapter.
                    mChooseKdAdapter = new ChooseKdAdapter(R.layout.item_choosebgmusicsaixuan1 , YCRolesActivity.this);
                    centerList.setAdapter( mChooseKdAdapter );
                    mChooseKcAdapter = new ChooseKcAdapter(R.layout.item_choosebgmusicsaixuan2 , YCRolesActivity.this);
                    examList.setAdapter( mChooseKcAdapter );
                    mChooseKsAdapter = new ChooseKsAdapter(R.layout.item_choosebgmusicsaixuan3 , YCRolesActivity.this);
                    subjectList.setAdapter( mChooseKsAdapter );

                    //获取考点
                    RetrofitAdminHelper.getInstance().getcenterlist( TOKEN )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<centerlistBean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(centerlistBean mdata) {
                                    // If the response has no data or list, the exception path
                                    // shows an empty list instead of leaving the adapter without
                                    // data.
                                    try {
                                        mChooseKdAdapter.setNewData(mdata.data.list);
                                    }catch (Exception e ){
                                        mChooseKdAdapter.setNewData(new ArrayList<centerlistBean.list>());
                                    }

                                    // The token check runs after the list is set, so an
                                    // expired-token reply first empties the picker and then leaves
                                    // the screen.
                                    if (mdata.code.equals("4001")){
                                        ToastUtil.showToast("token已过期！请重新登录！");
                                        Preferences.saveToken("");
                                        // CLEAR_TASK together with NEW_TASK removes the existing
                                        // back stack, so the login screen starts a fresh task;
                                        // finish closes this screen as well.
                                        startActivity( new Intent( YCRolesActivity.this , LoginActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK ) );
                                        finish();
                                    }

                                }
                            });

                    // Rebuilds the chain for a filter that is already committed. For example,
                    // centre "12" with exam "0" fetches centres and that centre's exams, but no
                    // subjects.
                    if ( ! TextUtils.equals( center_id1 , "0" ) ){
                        //已选考点时，获取考任务
                        RetrofitAdminHelper.getInstance().getExamlist(  center_id1, TOKEN )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<ExamlistBean>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(ExamlistBean mdata) {
                                        try {
                                            mChooseKcAdapter.setNewData(mdata.data.list);
                                        }catch (Exception e ){
                                            mChooseKcAdapter.setNewData(new ArrayList<ExamlistBean.list>());
                                        }

                                        if (mdata.code.equals("4001")){
                                            ToastUtil.showToast("token已过期！请重新登录！");
                                            Preferences.saveToken("");
                                            startActivity( new Intent( YCRolesActivity.this , LoginActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK ) );
                                            finish();
                                        }
                                    }
                                });

                    }
                    // Subjects are fetched by exam id alone, with an empty first argument; this
                    // runs only when an exam was already chosen, independent of the centre check
                    // above.
                    if ( ! TextUtils.equals( exam_id1 , "0" ) ){
                        //获取科目
                        RetrofitAdminHelper.getInstance().getExaminationlist( "",  exam_id1 , TOKEN )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<ExaminationlistBean>() {
                                    @Override
                                    public void onCompleted() { }
                                    @Override
                                    public void onError(Throwable e) { }
                                    @Override
                                    public void onNext(ExaminationlistBean mdata) {
                                        try {
                                            mChooseKsAdapter.setNewData(mdata.data.list);
                                        }catch (Exception e ){
                                            mChooseKsAdapter.setNewData(new ArrayList<ExaminationlistBean.list>());
                                        }

                                        if (mdata.code.equals("4001")){
                                            ToastUtil.showToast("token已过期！请重新登录！");
                                            Preferences.saveToken("");
                                            startActivity( new Intent( YCRolesActivity.this , LoginActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK ) );
                                            finish();
                                        }
                                    }
                                });

                    }
                }else{
                    // Without the chained picker, only the subject section shows, filled from
                    // APPgetExaminationlist with no centre or exam id.
                    centerSection.setVisibility(View.GONE);
                    examSection.setVisibility(View.GONE);
                    subjectSection.setVisibility(View.VISIBLE);

                    mChooseKs2222Adapter = new ChooseKs2222Adapter(R.layout.item_choosebgmusicsaixuan33 , YCRolesActivity.this);
                    subjectList.setAdapter( mChooseKs2222Adapter );

                    //获取科目
                    RetrofitAdminHelper.getInstance().APPgetExaminationlist( "", TOKEN )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<APPgetExaminationlistBean>() {
                                @Override
                                public void onCompleted() { }
                                @Override
                                public void onError(Throwable e) { }
                                @Override
                                public void onNext(APPgetExaminationlistBean mdata) {
                                    try {
                                        mChooseKs2222Adapter.setNewData(mdata.data.list);
                                    }catch (Exception e ){
                                        mChooseKs2222Adapter.setNewData(new ArrayList<APPgetExaminationlistBean.list>());
                                    }

                                    if (mdata.code.equals("4001")){
                                        ToastUtil.showToast("token已过期！请重新登录！");
                                        Preferences.saveToken("");
                                        startActivity( new Intent( YCRolesActivity.this , LoginActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK ) );
                                        finish();
                                    }
                                }
                            });

                }

                // Commits the drafts and reloads; until this runs, picker clicks change only the
                // fields ending in 1.
                filterDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // duty was read once when the dialog opened, so this branch always matches
                        // the lists that were shown.
                        if ( TextUtils.equals( duty , "总监考" ) || TextUtils.equals( duty , "巡考" ) ){

                            center_id = center_id1;
                            exam_id = exam_id1;
                            examination_id = examination_id1;
                            getData();
                            filterDialog.dismiss();
                        }else{
                            // In the flat mode only a subject can be picked, so centre and exam
                            // are forced back to "0" and only the subject draft is kept.
                            center_id = "0";
                            exam_id = "0";
                            examination_id = examination_id1;
                            getData();
                            filterDialog.dismiss();
                        }

                    }
                });
                // Clears the whole filter and reloads, whatever the drafts hold.
                filterDialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        center_id = "0";
                        exam_id = "0";
                        examination_id = "0";
                        getData();
                        filterDialog.dismiss();
                    }
                });
                // Closes without a reload; the committed ids stay, and the next opening copies
                // them back over the drafts.
                filterDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterDialog.dismiss();
                    }
                });

            }
        });



        // Each tab sets type, highlights its own label in color4d4d4d, dims the other two in
        // color808080 and reloads, keeping the current search text and filter.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type ="-1";
                tv1.setTextColor(getResources().getColor( R.color.color4d4d4d ));
                tv2.setTextColor(getResources().getColor( R.color.color808080 ));
                tv3.setTextColor(getResources().getColor( R.color.color808080 ));
                getData();
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type ="0";
                tv1.setTextColor(getResources().getColor( R.color.color808080 ));
                tv2.setTextColor(getResources().getColor( R.color.color4d4d4d ));
                tv3.setTextColor(getResources().getColor( R.color.color808080 ));
                getData();
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type ="1";
                tv1.setTextColor(getResources().getColor( R.color.color808080 ));
                tv2.setTextColor(getResources().getColor( R.color.color808080 ));
                tv3.setTextColor(getResources().getColor( R.color.color4d4d4d ));
                getData();
            }
        });




        search = $(R.id.et_salesman);
        rv1 = $(R.id.rv1);
        swipRefreshLayout = $(R.id.swipRefreshLayout);

        // getData stops the refresh spinner in both onNext and onError, so a failed pull does not
        // leave it spinning.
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


        mAdapter = new AddBgMusicAdapter( R.layout.item_choosebgmusic333 , YCRolesActivity.this );
        rv1.setAdapter( mAdapter );
        rv1.setLayoutManager( new LinearLayoutManager(YCRolesActivity.this));
        mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        // Starts with an empty list so the adapter has data to show before the first response
        // arrives.
        mAdapter.setNewData(new ArrayList<AbnormallistBean.AbnormallistBeanData>());
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Reloads only when the box becomes blank after trimming, which brings back the
                // unsearched list; typed text is sent only by the search key below.
                if ( TextUtils.isEmpty( s.toString().trim() ) ){
                    hideSoftInput();
                    getData();
                }
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for any other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput();
                    getData();
                    return true;
                }
                return false;
            }
        });

        // First load, with type "-1", all three ids "0" and an empty search.
        getData();




    }


    /**
     * Holds the current filter dialog; it is replaced on each opening.
     */
    DialogUtils filterDialog ;
    @Override
    protected void onResume() {
            super.onResume();
    }


    /**
     * 获取数据
     */
    private void getData() {
        // Paired with loading(false) in both onNext and onError, so the indicator closes whichever
        // way the request ends.
        loading(true);

        // Argument order is token, raw search text (not trimmed), type, then centre, exam and
        // subject ids.
        RetrofitAdminHelper.getInstance().getAbnormallist( TOKEN ,search.getText().toString() , type ,
                center_id  , exam_id , examination_id ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AbnormallistBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // Guarded so a failure while stopping the spinner cannot skip the
                            // loading(false) call that follows.
                            swipRefreshLayout.setRefreshing(false);
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                        loading(false);
                    }

                    @Override
                    public void onNext(AbnormallistBean mdata) {
                        // The indicator and spinner are turned off first, so they close even if
                        // reading the list fails below.
                        loading(false);
                        try {
                            swipRefreshLayout.setRefreshing(false);
                        }catch (Exception e ){
                            e.printStackTrace();
                        }
                        try {
                            // A response without data or list falls to the catch and shows an
                            // empty list.
                            mAdapter.setNewData(mdata.getData().getList());
                        }catch (Exception e ){
                            mAdapter.setNewData(new ArrayList<AbnormallistBean.AbnormallistBeanData>());
                        }

                        // Expired token: the token is cleared, the login screen opens as a fresh
                        // task and this screen closes.
                        if (mdata.getCode().equals("4001")){
                            ToastUtil.showToast("token已过期！请重新登录！");
                            Preferences.saveToken("");
                            startActivity( new Intent( YCRolesActivity.this , LoginActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK ) );
                            finish();
                        }
                    }
                });

    }




    /**
     * Binds one abnormal record per row: a photo that opens full screen, a formatted time, and
     * text fields with a placeholder shown when a field is empty.
     */
    public class AddBgMusicAdapter extends BaseQuickAdapter<AbnormallistBean.AbnormallistBeanData, BaseViewHolder> {

        Activity mActivity = null;


        public AddBgMusicAdapter(int layoutResId , Activity mActivity ) {
            super(layoutResId);
            this.mActivity = mActivity;
        }

        @Override
        protected void convert(final BaseViewHolder helper, AbnormallistBean.AbnormallistBeanData item) {
            // The holder is not recycled, so the click listener bound to this item's photo stays
            // with this row.
            helper.setIsRecyclable(false);

            ImageView img = helper.getView(R.id.pic);
            // The photo URL is Const.baseurl followed by the item's pic path; the click handler
            // builds the same string for the full-screen viewer.
            Glide.with( helper.getConvertView().getContext())
                    .load( Const.baseurl + item.getPic() )
                    .into(img);

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A one-element list opened at index 0, so the viewer shows just this record's
                    // photo.
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add( Const.baseurl + item.getPic() );

                    ImageShowActivity.newInstance(
                            urls, 0 ,
                            YCRolesActivity.this );

                }
            });
            // createtime is read as whole seconds and multiplied by 1000 for Date's milliseconds;
            // for example "1500" gives 1500000 ms. The value must be a plain decimal number, or
            // Long.parseLong throws.
            helper.setText( R.id.name  , "考场时间：" + (TextUtils.isEmpty( item.getCreatetime() ) ? "无数据"
                    : (  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date( Long.parseLong( item.getCreatetime() ) * 1000 ) )  ) ) );
            helper.setText( R.id.number , "考        场："+ (TextUtils.isEmpty( item.getExam() ) ? "无数据" : item.getExam() ) );
            helper.setText( R.id.phone , TextUtils.isEmpty(item.getTestnumber()) ? "无数据" : item.getTestnumber()  );
            helper.setText( R.id.sex , TextUtils.isEmpty(item.getEn_name())  ? "无数据" : item.getEn_name() );
            helper.setText( R.id.verify , !TextUtils.isEmpty(item.getSubject())  ? item.getSubject() : "无数据" );
            helper.setText( R.id.remark , TextUtils.isEmpty(item.getRemark())  ?  "备注：无" : "备注："+ item.getRemark()  );

            Preferences.getDuty();

            // The black-list block from the row layout is hidden on every row of this list.
            helper.getView( R.id.ll_black_list ).setVisibility(View.GONE);


        }
    }

    /**
     * If no view has focus, getCurrentFocus returns null; the resulting exception is caught and
     * printed, so the call does nothing.
     */
    private void hideSoftInput(){
        try {
            ((InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow
                            (this.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    @Override
    public void error(Object... msg) {
    }

    @Override
    public void success(Object... msg) {


    }




    //考点
    ChooseKdAdapter mChooseKdAdapter = null;
    /**
     * Centre picker. A click picks a centre and loads its exams into mChooseKcAdapter, using the
     * draft ids only.
     */
    public class ChooseKdAdapter extends BaseQuickAdapter<centerlistBean.list, BaseViewHolder> {
        Activity mActivity ;
        public ChooseKdAdapter(int layoutResId, Activity mActivity ) {
            super(layoutResId);
            this.mActivity = mActivity;
        }

        @Override
        protected void convert(final BaseViewHolder helper, final centerlistBean.list item) {
            helper.setIsRecyclable(false);

            helper.setText( R.id.tv1 , "考点：" );
            helper.setText( R.id.tv2 , "编号：" );
            // Shows a one-based position over the list size; the third of five rows reads "3/5".
            helper.setText( R.id.tv_position , (helper.getPosition()+1) + "/" + getData().size() );
            helper.setText( R.id.name , item.name );
            helper.setText( R.id.number , item.number );

            // The highlight follows the draft id; the click below calls notifyDataSetChanged so
            // every row is redrawn and only the matching one keeps ddd_bgc.
            if ( center_id1.equals( item.id ) ){
                helper.getView( R.id.ll ).setBackground(getResources().getDrawable( R.drawable.ddd_bgc ));
            }else{
                helper.getView( R.id.ll ).setBackground(getResources().getDrawable( R.drawable.select_white_bgc ));
            }

            helper.getView( R.id.ll ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The exam and subject drafts are reset only when the centre actually changes.
                    // Clicking the same centre again keeps them but still refetches the exam list.
                    // The subject list is not cleared here, so it keeps its earlier rows, none
                    // highlighted, until an exam is picked.
                    if ( ! center_id1.equals( item.id ) ){
                        center_id1 = item.id;
                        exam_id1 = "0" ;
                        examination_id1 = "0";
                    }
                    notifyDataSetChanged();

                    //获取考任务
                    RetrofitAdminHelper.getInstance().getExamlist(  center_id1, TOKEN )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<ExamlistBean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(ExamlistBean mdata) {
                                    try {
                                        mChooseKcAdapter.setNewData(mdata.data.list);
                                    }catch (Exception e ){
                                        mChooseKcAdapter.setNewData(new ArrayList<ExamlistBean.list>());
                                    }

                                    if (mdata.code.equals("4001")){
                                        ToastUtil.showToast("token已过期！请重新登录！");
                                        Preferences.saveToken("");
                                        startActivity( new Intent( YCRolesActivity.this , LoginActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK ) );
                                        finish();
                                    }
                                }
                            });

                }
            });


        }
    }

    //考任务
    ChooseKcAdapter mChooseKcAdapter = null;
    /**
     * Exam picker. A click picks an exam for the chosen centre and loads its subjects into
     * mChooseKsAdapter.
     */
    public class ChooseKcAdapter extends BaseQuickAdapter<ExamlistBean.list, BaseViewHolder> {
        Activity mActivity ;
        public ChooseKcAdapter(int layoutResId, Activity mActivity ) {
            super(layoutResId);
            this.mActivity = mActivity;
        }

        @Override
        protected void convert(final BaseViewHolder helper, final ExamlistBean.list item) {
            helper.setIsRecyclable(false);

            helper.setText( R.id.tv1 , "考场：" );
            helper.setText( R.id.tv2 , "地址：" );
            helper.setText( R.id.tv3 , "考点：" );
            helper.setText( R.id.tv_position , (helper.getPosition()+1) + "/" + getData().size() );
            helper.setText( R.id.name , item.kcname );
            helper.setText( R.id.number , item.kcaddress );
            helper.setText( R.id.center , item.center );

            if ( exam_id1.equals( item.id ) ){
                helper.getView( R.id.ll ).setBackground(getResources().getDrawable( R.drawable.ddd_bgc ));
            }else{
                helper.getView( R.id.ll ).setBackground(getResources().getDrawable( R.drawable.select_white_bgc ));
            }

            helper.getView( R.id.ll ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a different exam resets only the subject draft; the centre draft
                    // stays.
                    if ( ! exam_id1.equals( item.id ) ){
                        exam_id1 = item.id;
                        examination_id1 = "0";
                    }

                    notifyDataSetChanged();
                    //获取科目
                    RetrofitAdminHelper.getInstance().getExaminationlist( "",  exam_id1 , TOKEN )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<ExaminationlistBean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(ExaminationlistBean mdata) {
                                    try {
                                        mChooseKsAdapter.setNewData(mdata.data.list);
                                    }catch (Exception e ){
                                        mChooseKsAdapter.setNewData(new ArrayList<ExaminationlistBean.list>());
                                    }

                                    if (mdata.code.equals("4001")){
                                        ToastUtil.showToast("token已过期！请重新登录！");
                                        Preferences.saveToken("");
                                        startActivity( new Intent( YCRolesActivity.this , LoginActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK ) );
                                        finish();
                                    }
                                }
                            });

                }
            });
        }
    }


    //考科目
    ChooseKsAdapter mChooseKsAdapter = null;
    /**
     * Subject picker for the chained mode. Picking a row only sets the draft; nothing is fetched.
     */
    public class ChooseKsAdapter extends BaseQuickAdapter<ExaminationlistBean.list, BaseViewHolder> {
        Activity mActivity ;
        public ChooseKsAdapter(int layoutResId, Activity mActivity ) {
            super(layoutResId);
            this.mActivity = mActivity;
        }

        @Override
        protected void convert(final BaseViewHolder helper, final ExaminationlistBean.list item) {
            helper.setIsRecyclable(false);

            helper.setText( R.id.tv1 , "考场：" );
            helper.setText( R.id.tv2 , "时间：" );
            helper.setText( R.id.tv3 , "地点：" );
            helper.setText( R.id.tv4 , "考点：" );
            helper.setText( R.id.tv5 , "科目：" );

            helper.setText( R.id.tv_position , (helper.getPosition()+1) + "/" + getData().size() );
            helper.setText( R.id.exam_name , item.exam_name );
            helper.setText( R.id.Examtime , item.Examtime );
            helper.setText( R.id.exam_address , item.exam_address );
            helper.setText( R.id.center , item.center );
            helper.setText( R.id.subject , item.subject );

            // These buttons come from the shared row layout; they are hidden here, so a row click
            // is the only way to choose.
            helper.addOnClickListener( R.id.piliang );
            helper.addOnClickListener( R.id.submit );
            helper.addOnClickListener( R.id.submit2 );
            helper.getView( R.id.piliang ).setVisibility(View.GONE);
            helper.getView( R.id.submit ).setVisibility(View.GONE);
            helper.getView( R.id.submit2 ).setVisibility(View.GONE);

            if ( examination_id1.equals( item.id ) ){
                helper.getView( R.id.ll ).setBackground(getResources().getDrawable( R.drawable.ddd_bgc ));
            }else{
                helper.getView( R.id.ll ).setBackground(getResources().getDrawable( R.drawable.select_white_bgc ));
            }

            helper.getView( R.id.ll ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No downstream reset is needed, because the subject is the last step; the
                    // last row clicked wins.
                    examination_id1 = item.id;
                    notifyDataSetChanged();
                }
            });
        }
    }


    //考科目
    ChooseKs2222Adapter mChooseKs2222Adapter = null;
    /**
     * Flat subject picker for users outside the two chained-mode duties. It writes
     * examination_id1, which is the only draft the yes button keeps in this mode.
     */
    public class ChooseKs2222Adapter extends BaseQuickAdapter<APPgetExaminationlistBean.list, BaseViewHolder> {

        Activity mActivity ;
        public ChooseKs2222Adapter(int layoutResId, Activity mActivity ) {
            super(layoutResId);
            this.mActivity = mActivity;
        }

        @Override
        protected void convert(final BaseViewHolder helper, final APPgetExaminationlistBean.list item) {
            helper.setIsRecyclable(false);

            helper.setText( R.id.tv_position , (helper.getPosition()+1) + "/" + getData().size() );
            helper.setText( R.id.tv1 , "时间：" );
            helper.setText( R.id.tv2 , "科目：" );
            helper.setText( R.id.tv3 , "考场：" );
            helper.setText( R.id.tv4 , "地点：" );
            helper.setText( R.id.tv5 , "考点：" );

            helper.setText( R.id.Examtime , item.Examtime );
            helper.setText( R.id.subject , item.subject );
            helper.setText( R.id.exam_name , item.exam_name );
            helper.setText( R.id.exam_address , item.exam_address );
            helper.setText( R.id.center , item.center );

            helper.getView( R.id.piliang ).setVisibility(View.GONE);
            helper.getView( R.id.submit ).setVisibility(View.GONE);
            helper.getView( R.id.submit2 ).setVisibility(View.GONE);
            // Besides the three buttons, this layout's kaoshenglist view is also hidden, leaving
            // only the subject details and the row click.
            helper.getView( R.id.kaoshenglist ).setVisibility(View.GONE);
            helper.addOnClickListener( R.id.piliang );
            helper.addOnClickListener( R.id.submit );
            helper.addOnClickListener( R.id.submit2 );

            // Same highlight rule as the other pickers: one row at a time matches examination_id1,
            // and each click redraws the whole list.
            if ( examination_id1.equals( item.id ) ){
                helper.getView( R.id.ll ).setBackground(getResources().getDrawable( R.drawable.ddd_bgc ));
            }else{
                helper.getView( R.id.ll ).setBackground(getResources().getDrawable( R.drawable.select_white_bgc ));
            }

            helper.getView( R.id.ll ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    examination_id1 = item.id;
                    notifyDataSetChanged();
                }
            });

        }
    }


}
