/*
 * Gives the app one shared entry point to the administrative web API. The constructor asks the
 * application's Retrofit instance for an ERPAdminService implementation. Each request method calls
 * the service method of the same name and returns that Observable unchanged. No method here
 * subscribes, caches or maps results, so callers pick threads, handle errors and start the request
 * by subscribing, as Retrofit's Rx adapter defers the call until then. The only state is the
 * service reference and the static instance that getInstance builds lazily.
 */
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

public class RetrofitAdminHelper {

    /**
     * Set once in the constructor; every request goes through it, so the declarations on
     * ERPAdminService, not this class, define each request.
     */
    private ERPAdminService mApiService;
    /**
     * Volatile so that a thread seeing a non-null value in the unlocked first check of getInstance
     * also sees the helper's constructor fully finished.
     */
    private static volatile RetrofitAdminHelper sInstance;

    /**
     * Needs AppApplication.getRetrofit() to return a ready Retrofit at this point. Its base URL,
     * converters and call adapter apply to every request here, and the adapter must produce
     * rx.Observable for these return types.
     */
    public RetrofitAdminHelper() {
        mApiService = AppApplication.getRetrofit().create(ERPAdminService.class);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building a helper.
     */
    public static RetrofitAdminHelper getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitAdminHelper.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitAdminHelper();
                }
            }
        }
        return sInstance;
    }

    public Observable<Success> upLoad(String image, String filename, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.upLoad(image,filename);
    }

    /**
     * Sends the image with the test id and token.
     */
    public Observable<APPStudentverifyBean> APPStudentverify(String image, String test_id, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.APPStudentverify(image,test_id,token);
    }
    /**
     * Same parameters and result type as APPStudentverify, but it calls a separate service method.
     */
    public Observable<APPStudentverifyBean> StudentverifyID(String image, String test_id, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.StudentverifyID(image,test_id,token);
    }
    /**
     * Differs from StudentverifyID in that the middle argument is a student id rather than a test
     * id; both are plain Strings, so a swapped argument still compiles.
     */
    public Observable<APPStudentverifyBean> StudentverifyInfo(String image, String student_id, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.StudentverifyInfo(image,student_id,token);
    }

    public Observable<Success> userFcaeverify(String image, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.userFcaeverify(image,token);
    }

    /**
     * The id and the three picture strings go to the service in this exact order; all are Strings,
     * so the compiler cannot catch a mix-up at the call site.
     */
    public Observable<Success> Nonpassportverification(String student_id, String student_pic, String studentidphoto, String studentidphoto2, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.Nonpassportverification(student_id,student_pic,studentidphoto,studentidphoto2,token);
    }

    public Observable<Success> studentFcaeverify(String image, String test_no, String test_id, String type, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        Log.e("base64",image);
        return mApiService.studentFcaeverify(image,test_no,test_id,type,token);
    }

    public Observable<Success> Appsaveimg(String details, String kc_id, String is_hsk, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}


        return mApiService.Appsaveimg(details,kc_id,is_hsk,token);
    }
    /**
     * Both image strings follow the student, HSK flag and examination ids, in the order the
     * service method declares.
     */
    public Observable<Success> studentimglog(String student_id, String is_hsk, String examination_id, String huzhaoimg, String benrenimg, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.studentimglog(student_id,is_hsk,examination_id,huzhaoimg,benrenimg,token);
    }

    public Observable<Success> getPassportStr(String image, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getPassportStr(image,token);
    }

    public Observable<APPgetExaminationlistBean> APPgetExaminationlist(String examname, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.APPgetExaminationlist(examname,token);
    }

    public Observable<StudentNonpassportLogBean> getstudentNonpassportLog(String student_id, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getstudentNonpassportLog(student_id,token);
    }
    public Observable<SystemInfoBean> getsystemInfo(String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getsystemInfo(token);
    }public Observable<StudentExaminationBean> getstudentExamination(String type, String keyword, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getstudentExamination(keyword,token);
    }public Observable<StudentExaminationBean> getxunkaogetstudentExamination(String type, String keyword, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getxunkaogetstudentExamination(keyword,token);
    }

    public Observable<centerlistBean> getcenterlist(String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getcenterlist(token);
    }

    public Observable<ExamlistBean> getExamlist(String centerid, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getExamlist(centerid,token);
    }

    /**
     * Token sits second here, not last as in most methods, and is passed on in that position, so
     * callers must follow this signature rather than the usual pattern.
     */
    public Observable<ExamStudentListBean> ExamStudentList(String test_id, String token, String keyword, String is_success) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.ExamStudentList(test_id,token,keyword,is_success);
    }

    /**
     * The verdict travels as strings (remark and is_success); any conversion to a boolean or code
     * happens on the server or in the caller.
     */
    public Observable<Success> APPverifyResult(String test_id, String student_id, String remark, String is_success, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.APPverifyResult(test_id,student_id,remark,is_success,token);
    }

    public Observable<ExamStudentStatisticsBean> ExamStudentStatistics(String test_id, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.ExamStudentStatistics(test_id,token);
    }

    public Observable<BlockBean> verifyblackface(String id, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.verifyblackface(id,token);
    }

    /**
     * Shares quekaoactionBean as its response type with updateStudentverifystatus and
     * CancelquekaoAction, so all three replies are parsed into the same fields.
     */
    public Observable<quekaoactionBean> quekaoaction(String test_id, String id, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.quekaoaction(test_id,id,token);
    }
    public Observable<quekaoactionBean> updateStudentverifystatus(String test_id, String id, String type, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.updateStudentverifystatus(test_id,id,type,token);
    }
    public Observable<quekaoactionBean> CancelquekaoAction(String test_id, String id, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.CancelquekaoAction(test_id,id,token);
    }

    /**
     * Token comes first here, followed by five filter strings passed on in the same order.
     */
    public Observable<AbnormallistBean> getAbnormallist(String token, String keyword, String is_success, String center_id, String exam_id, String examination_id) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getAbnormallist(token,keyword,is_success,center_id,exam_id,examination_id);
    }

    /**
     * Takes no token, so this layer attaches no session value to the update-log request.
     */
    public Observable<AppUpdateLogBean> getappupdatelog(String type) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getappupdatelog(type);
    }

    /**
     * Reuses AbnormallistBean as its response type, so the reply is parsed with the same fields as
     * getAbnormallist.
     */
    public Observable<AbnormallistBean> getstudentlog(String token, String testnumber) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getstudentlog(token,testnumber);
    }

    /**
     * Passes the key, the exam id and the token in that order.
     */
    public Observable<ExaminationlistBean> getExaminationlist(String key, String exam_id, String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.getExaminationlist(key,exam_id,token);
    }

    /**
     * Takes no token, unlike the other requests; it sends the mobile number, the password and an
     * is_encryption flag, and the reply arrives as a LoginBean.
     */
    public Observable<LoginBean> login(String mobile, String password, String is_encryption) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.login(mobile,password,is_encryption);
    }
    /**
     * Sends only the token string and returns the reply parsed as loginsstatusBean.
     */
    public Observable<loginsstatusBean> loginsstatus(String token) {
        if (mApiService ==null){new RetrofitAdminHelper();}

        return mApiService.loginsstatus(token);
    }
}
