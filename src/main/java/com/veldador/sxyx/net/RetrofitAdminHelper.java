package com.veldador.sxyx.net;

import android.util.Log;

import com.veldador.sxyx.APP.AppApplication;
import com.veldador.sxyx.Bean.APPStudentverifyBean;
import com.veldador.sxyx.Bean.APPgetExaminationlistBean;
import com.veldador.sxyx.Bean.AbnormallistBean;
import com.veldador.sxyx.Bean.AppUpdateLogBean;
import com.veldador.sxyx.Bean.BlockBean;
import com.veldador.sxyx.Bean.ExamStudentListBean;
import com.veldador.sxyx.Bean.ExamStudentStatisticsBean;
import com.veldador.sxyx.Bean.ExaminationlistBean;
import com.veldador.sxyx.Bean.ExamlistBean;
import com.veldador.sxyx.Bean.LoginBean;
import com.veldador.sxyx.Bean.StudentExaminationBean;
import com.veldador.sxyx.Bean.StudentNonpassportLogBean;
import com.veldador.sxyx.Bean.Success;
import com.veldador.sxyx.Bean.SystemInfoBean;
import com.veldador.sxyx.Bean.centerlistBean;
import com.veldador.sxyx.Bean.loginsstatusBean;
import com.veldador.sxyx.Bean.quekaoactionBean;

import rx.Observable;

/**
 * Thin wrapper over ERPAdminService. Each method forwards its arguments to the service method of
 * the same name and returns the Observable it gets back. It never subscribes, so when and on which
 * thread the call runs is left to the caller.
 */
public class RetrofitAdminHelper {

    private ERPAdminService mApiService;
    private static volatile RetrofitAdminHelper sMRetrofitAdminHelper;
    private String mS;
    private String mCc;

    /**
     * The service proxy is built from the application's shared Retrofit instance, so
     * AppApplication.getRetrofit() must already be set up before the first helper is created. The
     * constructor is public, so instances besides the shared one can exist.
     */
    public RetrofitAdminHelper() {
        mApiService = AppApplication.getRetrofit().create(ERPAdminService.class);
    }

    /**
     * Lazily creates the shared helper on first use. The outer check skips the lock once the
     * instance exists. The inner check, under the lock, keeps two threads that both saw null from
     * each building one.
     */
    public static RetrofitAdminHelper getInstance() {
        if (sMRetrofitAdminHelper == null) {
            synchronized (RetrofitAdminHelper.class) {
                if (sMRetrofitAdminHelper == null) {
                    sMRetrofitAdminHelper = new RetrofitAdminHelper();
                }
            }
        }
        return sMRetrofitAdminHelper;
    }

    public Observable<Success> upLoad(String base64, String name,String mac) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.upLoad(base64,name);
    }

    /**
     * Every parameter in this class is a String, so the compiler cannot catch two arguments passed
     * in swapped order. Each call must match the order of the ERPAdminService signature exactly.
     */
    public Observable<APPStudentverifyBean> APPStudentverify(String name, String idcard, String code) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.APPStudentverify(name,idcard,code);
    }
    public Observable<APPStudentverifyBean> StudentverifyID(String baseStr, String sid, String code) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.StudentverifyID(baseStr,sid,code);
    }
    public Observable<APPStudentverifyBean> StudentverifyInfo(String name, String idcard, String code) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.StudentverifyInfo(name,idcard,code);
    }

    public Observable<Success> userFcaeverify(String api_token, String account) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.userFcaeverify(api_token,account);
    }

    public Observable<Success> Nonpassportverification(String type, String examid, String stuid, String api_token, String status) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.Nonpassportverification(type,examid,stuid,api_token,status);
    }

    public Observable<Success> studentFcaeverify(String courseId, String classId, String api_token, String account, String status) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        Log.e("base64",courseId);
        return mApiService.studentFcaeverify(courseId,classId,api_token,account,status);
    }

    public Observable<Success> Appsaveimg(String location, String account, String imgData, String api_token) {
        if (mApiService ==null){new RetrofitAdminHelper();}


        return mApiService.Appsaveimg(location,account,imgData,api_token);
    }
    public Observable<Success> studentimglog(String location, String account, String status, String name, String idcard, String code) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.studentimglog(location,account,status,name,idcard,code);
    }

    public Observable<Success> getPassportStr(String sid, String status) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getPassportStr(sid,status);
    }

    public Observable<APPgetExaminationlistBean> APPgetExaminationlist(String api_token, String sid) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.APPgetExaminationlist(api_token,sid);
    }

    /**
     * pageindex travels as a String, so callers format the page number themselves before calling.
     */
    public Observable<StudentNonpassportLogBean> getstudentNonpassportLog(String sid, String pageindex) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getstudentNonpassportLog(sid,pageindex);
    }
    public Observable<SystemInfoBean> getsystemInfo(String oid) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getsystemInfo(oid);
    }public Observable<StudentExaminationBean> getstudentExamination(String api_token, String examid, String status) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getstudentExamination(examid,status);
    }public Observable<StudentExaminationBean> getxunkaogetstudentExamination(String api_token, String examid, String status) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getxunkaogetstudentExamination(examid,status);
    }

    public Observable<centerlistBean> getcenterlist(String api_token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getcenterlist(api_token);
    }

    public Observable<ExamlistBean> getExamlist(String oid, String cid) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getExamlist(oid,cid);
    }

    /**
     * The arguments go out in the order api_token, cid, status, pageindex. Here status comes
     * before the page index, while getAbnormallist takes pageindex before sid.
     */
    public Observable<ExamStudentListBean> ExamStudentList(String api_token, String cid, String status, String pageindex) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.ExamStudentList(api_token,cid,status,pageindex);
    }

    public Observable<Success> APPverifyResult(String exam_id, String sid, String status, String mark, String status_msg) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.APPverifyResult(exam_id,sid,status,mark,status_msg);
    }

    public Observable<ExamStudentStatisticsBean> ExamStudentStatistics(String api_token, String examid) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.ExamStudentStatistics(api_token,examid);
    }

    public Observable<BlockBean> verifyblackface(String sid, String mac) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.verifyblackface(sid,mac);
    }

    public Observable<quekaoactionBean> quekaoaction(String examid, String api_token, String sid) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.quekaoaction(examid,api_token,sid);
    }
    /**
     * Unlike quekaoaction and CancelquekaoAction, which take examid, then api_token, then sid,
     * this method takes sid first. Callers switching between these methods must reorder their
     * arguments.
     */
    public Observable<quekaoactionBean> updateStudentverifystatus(String sid, String examid, String api_token, String status) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.updateStudentverifystatus(sid,examid,api_token,status);
    }
    public Observable<quekaoactionBean> CancelquekaoAction(String examid, String api_token, String sid) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.CancelquekaoAction(examid,api_token,sid);
    }

    public Observable<AbnormallistBean> getAbnormallist(String api_key, String oid, String cid, String examid, String pageindex, String sid) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getAbnormallist(api_key,oid,cid,examid,pageindex,sid);
    }

    public Observable<AppUpdateLogBean> getappupdatelog(String oid) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getappupdatelog(oid);
    }

    public Observable<AbnormallistBean> getstudentlog(String cid, String examid) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getstudentlog(cid,examid);
    }

    public Observable<ExaminationlistBean> getExaminationlist(String api_token, String oid, String didn) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getExaminationlist(api_token,oid,didn);
    }

    public Observable<LoginBean> login(String uid, String pwd, String mac) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.login(uid,pwd,mac);
    }
    public Observable<loginsstatusBean> loginsstatus(String uid) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.loginsstatus(uid);
    }
}
