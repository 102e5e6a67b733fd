/*
 * Declares a Retrofit interface in which each method is one HTTP endpoint under
 * addons/unidrink/User, and calling it returns an RxJava 1 Observable that delivers the parsed
 * response bean. GET methods put their arguments in the URL query string, and POST methods marked
 * FormUrlEncoded send theirs as a form body. Every call except login, upLoad and getappupdatelog
 * carries a token argument. quekaoaction, CancelquekaoAction and updateStudentverifystatus send
 * their ids in the form body but the token in the query string. Paths starting with a slash
 * resolve against the base URL's host root, while studentimglog's path resolves relative to the
 * base URL's own path.
 */
package com.veldador.sxyx.net;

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

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation from these annotations, and it can only produce rx.Observable
 * return types if an RxJava call adapter is registered on the Retrofit instance.
 */
public interface ERPAdminService {

    /**
     * The Java parameter key is sent under the query name keyword. Retrofit leaves out a query
     * parameter whose value is null, so passing null drops that filter from the URL instead of
     * sending an empty value.
     */
    @GET("/addons/unidrink/User/getExaminationlist")
    rx.Observable<ExaminationlistBean> getExaminationlist(@Query("keyword") String key, @Query("exam_id") String exam_id, @Query("token") String token
    );


    /**
     * Takes only the test id and token and returns the statistics bean for that test.
     */
    @GET("/addons/unidrink/User/ExamStudentStatistics")
    rx.Observable<ExamStudentStatisticsBean> ExamStudentStatistics(@Query("test_id") String test_id, @Query("token") String token);


    /**
     * As in getExaminationlist, key is sent as keyword, and is_success is passed through as a
     * string filter alongside it.
     */
    @GET("/addons/unidrink/User/ExamStudentList")
    rx.Observable<ExamStudentListBean> ExamStudentList(@Query("test_id") String test_id, @Query("token") String token, @Query("keyword") String key, @Query("is_success") String is_success);




    /**
     * Posts one student's result for one test as form fields, so the FormUrlEncoded annotation is
     * required for the Field parameters to be accepted.
     */
    @FormUrlEncoded
    @POST("/addons/unidrink/User/APPverifyResult")
    rx.Observable<Success> APPverifyResult(@Field("test_id") String test_id,@Field("student_id") String student_id,@Field("remark") String remark,@Field("is_success") String is_success,@Field("token") String token
    );


    /**
     * Filters by examname rather than keyword, unlike the other list calls.
     */
    @GET("/addons/unidrink/User/APPgetExaminationlist")
    rx.Observable<APPgetExaminationlistBean> APPgetExaminationlist(@Query("examname") String examname, @Query("token") String token);


    /**
     * The Java name APPStudentverify maps to the Studentverify path. The image travels as a form
     * string field, so callers must already have encoded it as text.
     */
    @FormUrlEncoded
    @POST("/addons/unidrink/User/Studentverify")
    rx.Observable<APPStudentverifyBean> APPStudentverify(@Field("image") String image, @Field("test_id") String test_id, @Field("token") String token);



    /**
     * One of the calls that sends no token. The mobile, password and is_encryption values all go
     * in the form body rather than the URL.
     */
    @FormUrlEncoded
    @POST("/addons/unidrink/User/login")
    rx.Observable<LoginBean> login(@Field("mobile") String mobile,
                                   @Field("password") String password,
                                   @Field("is_encryption") String is_encryption);




    /**
     * The Java name loginsstatus maps to the status path and sends only the token.
     */
    @GET("/addons/unidrink/User/status")
    rx.Observable<loginsstatusBean> loginsstatus(@Query("token") String token);



       //获取用户所属监管中心
       @GET("/addons/unidrink/User/getcenterlist")
       rx.Observable<centerlistBean> getcenterlist(@Query("token") String token);

    //获取监管中心考试列表
    @GET("/addons/unidrink/User/getExamlist")
    rx.Observable<ExamlistBean> getExamlist(@Query("centerid") String centerid, @Query("token") String token);


    /**
     * Sends only the token and returns the system info bean.
     */
    @GET("/addons/unidrink/User/getsystemInfo")
    rx.Observable<SystemInfoBean> getsystemInfo(@Query("token") String token);


    //判断公共黑名单

    @GET("/addons/unidrink/User/verifyblackface")
    rx.Observable<BlockBean> verifyblackface(@Query("id") String id, @Query("token") String token);


    /**
     * is_hsk is sent as a string flag together with the kc_id and details fields.
     */
    @FormUrlEncoded
    @POST("/addons/unidrink/User/Appsaveimg")
    rx.Observable<Success> Appsaveimg(@Field("details") String details,
                                      @Field("kc_id") String kc_id,
                                      @Field("is_hsk") String is_hsk,
                                      @Field("token") String token);




    //上传图片

    @FormUrlEncoded
    @POST("/addons/unidrink/User/Appupload")
    rx.Observable<Success> upLoad(@Field("image") String image ,@Field("filename") String filename);



    //根据关键字获取学员考试信息

    @FormUrlEncoded
    @POST("/addons/unidrink/User/getstudentExamination")
    rx.Observable<StudentExaminationBean> getstudentExamination(@Field("keyword") String keyword, @Field("token") String token);

    /**
     * Uses the same keyword and token fields and the same StudentExaminationBean response as
     * getstudentExamination, but posts to the xunkao-prefixed path.
     */
    @FormUrlEncoded
    @POST("/addons/unidrink/User/xunkaogetstudentExamination")
    rx.Observable<StudentExaminationBean> getxunkaogetstudentExamination(@Field("keyword") String keyword, @Field("token") String token);


    /**
     * Returns the same AbnormallistBean type as getAbnormallist, but filters only by testnumber.
     */
    @GET("/addons/unidrink/User/getstudentlog")
    rx.Observable<AbnormallistBean> getstudentlog(@Query("token") String token,@Query("testnumber") String testnumber);




    //丢失护照或使用其他证件顺序考试


    @FormUrlEncoded
    @POST("/addons/unidrink/User/Nonpassportverification")
    rx.Observable<Success> Nonpassportverification(@Field("student_id") String student_id,
                                                   @Field("student_pic") String student_pic,
                                                   @Field("studentidphoto") String studentidphoto,
                                                   @Field("studentidphoto2") String studentidphoto2,
                                                   @Field("token") String token);


    //获取信息异常列表

    @GET("/addons/unidrink/User/getAbnormallist")
    rx.Observable<AbnormallistBean> getAbnormallist(@Query("token") String token,
                                                    @Query("keyword") String keyword,
                                                    @Query("is_success") String is_success,
                                                    @Query("center_id") String center_id,
                                                    @Query("exam_id") String exam_id,
                                                    @Query("examination_id") String examination_id
    );

    //验证护照

    @FormUrlEncoded
    @POST("/addons/unidrink/User/getPassportStr")
    rx.Observable<Success> getPassportStr(@Field("image") String image,@Field("token") String token);


    //获取学员非护照验证记录


    @GET("/addons/unidrink/User/getstudentNonpassportLog")
    rx.Observable<StudentNonpassportLogBean> getstudentNonpassportLog(@Query("student_id") String student_id,@Query("token") String token);


    //获取app更新日志

    @GET("/addons/unidrink/User/getappupdatelog")
    rx.Observable<AppUpdateLogBean> getappupdatelog(@Query("type") String type);


    //人脸识别校验


    @FormUrlEncoded
    @POST("/addons/unidrink/User/userFcaeverify")
    rx.Observable<Success> userFcaeverify(@Field("image") String image, @Field("token") String token);


    /**
     * Besides the image, it sends test_no, test_id and a type string.
     */
    @FormUrlEncoded
    @POST("/addons/unidrink/User/studentFcaeverify")
    rx.Observable<Success> studentFcaeverify(@Field("image") String image,@Field("test_no") String test_no,@Field("test_id") String test_id,@Field("type") String type,@Field("token") String token);
    //生成考试补考场次ID

    @FormUrlEncoded
    @POST("/addons/unidrink/User/quekaoaction")
    rx.Observable<quekaoactionBean> quekaoaction(@Field("test_id") String testid,@Field("id") String id, @Query("token") String token);

    // 取消补考场次

    @FormUrlEncoded
    @POST("/addons/unidrink/User/CancelquekaoAction")
    rx.Observable<quekaoactionBean> CancelquekaoAction(@Field("test_id") String testid,
                                                       @Field("id") String id, @Query("token") String token);
    // 更新学员验证状态

    @FormUrlEncoded
    @POST("/addons/unidrink/User/updateStudentverifystatus")
    rx.Observable<quekaoactionBean> updateStudentverifystatus(@Field("test_id") String testid,
                                                              @Field("id") String id,@Field("type") String type, @Query("token") String token);



    //学员信息人脸对比

    @FormUrlEncoded
    @POST("/addons/unidrink/User/StudentverifyInfo")
    rx.Observable<APPStudentverifyBean> StudentverifyInfo(@Field("image") String image, @Field("student_id") String student_id, @Field("token") String token);







    /**
     * Has the same fields and response type as APPStudentverify but posts to the StudentverifyID
     * path, so only the endpoint chosen differs between the two.
     */
    @FormUrlEncoded
    @POST("/addons/unidrink/User/StudentverifyID")
    rx.Observable<APPStudentverifyBean> StudentverifyID(@Field("image") String image, @Field("test_id") String test_id, @Field("token") String token);



    //上传学员护照及本人图片记录
    @FormUrlEncoded
    @POST("addons/unidrink/User/studentimglog")
    rx.Observable<Success> studentimglog(@Field("student_id") String student_id,
                                         @Field("is_hsk") String is_hsk,
                                         @Field("examination_id") String examination_id,
                                         @Field("huzhaoimg") String huzhaoimg,
                                         @Field("benrenimg") String benrenimg,
                                         @Field("token") String token
    );

}
