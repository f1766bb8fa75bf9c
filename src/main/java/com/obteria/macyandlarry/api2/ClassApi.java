/*
 * Sends class-management requests for teachers and students and hands the raw text response to the
 * caller. Each method builds a VcomApi from a URL string resource and adds form parameters. It
 * then wraps the call in a VCRequest with a TextParser, so the listener receives the response
 * string unparsed, and dispatches it through RequestManager.doRequest. No state is kept between
 * calls, and results arrive only through the listener or errorListener. Where the teacher's
 * account is needed, it is read from getCurrentRegisterName on every call rather than passed in.
 */
package com.obteria.macyandlarry.api2;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.TextParser;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

/**
 * 班级相关接口
 */
public class ClassApi extends ApiHelper {

    /**
     * 获取学校班级结构树
     * @param context
     * @param listener
     * @param errorListener
     */
    public static void getSchoolClasses(Context context,
                                        Response.Listener<String> listener,
                                        Response.ErrorListener errorListener) {
        // The address comes from getTmsResourceUrl, as in the next three methods;
        // changeTeacherClass and changeStudentClass use getApiResourceUrl instead, so the two
        // groups resolve their resources through different helpers.
        VcomApi api = new VcomApi(getTmsResourceUrl(R.string.url_tms_querySchoolClass));
        api.addParams("userName",getCurrentRegisterName());
        // VCRequest is built as a raw type and assigned to VCRequest<String>, which compiles with
        // an unchecked warning. The TextParser passes the body through as text, so any decoding of
        // codes or messages is left to the listener.
        VCRequest<String> req = new VCRequest(context, api, listener, errorListener, new TextParser());

        // doRequest only queues the request, and the method returns before any response. Both
        // callbacks fire later from the request machinery.
        RequestManager.doRequest(req, context);
    }

    /**
     * 解绑班级
     * @param context
     * @param classId
     * @param listener
     * @param errorListener
     */
    public static void removeTeacherFromClass(Context context,
                                              String classId,
                                              Response.Listener<String> listener,
                                              Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getTmsResourceUrl(R.string.url_tms_delTeacherFromClassI));
        // The teacher being removed is always the current user. Only the classId comes from the
        // caller.
        api.addParams("userName",getCurrentRegisterName());
        api.addParams("classId",classId);
        VCRequest<String> req = new VCRequest(context, api, listener, errorListener, new TextParser());

        RequestManager.doRequest(req, context);
    }


    /**
     * 添加班级
     *
     * @param context
     * @param listener
     * @param errorListener
     */
    public static void addTeacherToClass(Context context,
                                         String schoolId,
                                         String gradeCode,
                                         String classCode,
                                         Response.Listener<String> listener,
                                         Response.ErrorListener errorListener) {
        // The school, grade and class codes are forwarded as given, with no null or empty checks.
        // The server alone decides whether the combination is valid.
        VcomApi api = new VcomApi(getTmsResourceUrl(R.string.url_tms_addTeacherToClassI));
        api.addParams("userName",getCurrentRegisterName());
        api.addParams("schoolId",schoolId);
        api.addParams("gradeCode",gradeCode);
        api.addParams("classCode",classCode);
        VCRequest<String> req = new VCRequest(context, api, listener, errorListener, new TextParser());

        RequestManager.doRequest(req, context);
    }


    /**
     * 学生转校和转班
     */
    public static void replaceStudentSchoolAndClass(Context context,
                                                    String studentAccount,
                                                    String schoolId,
                                                    String gradeCode,
                                                    String classCode,
                                                    Response.Listener<String> listener,
                                                    Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getTmsResourceUrl(R.string.url_tms_replaceStudentInfo));
        // The fixed replaceType value selects which kind of student change the shared
        // replaceStudentInfo endpoint performs. The same endpoint family is driven with other
        // values elsewhere, such as the live-in-school setting in FamilyApi.
        api.addParams("replaceType","schoolAndClass");
        // The student key is snake_case while the other keys in this request are camelCase. The
        // names must match what the endpoint expects, so they are not interchangeable.
        api.addParams("student_account",studentAccount);
        api.addParams("schoolId",schoolId);
        api.addParams("gradeCode",gradeCode);
        api.addParams("classCode",classCode);
        VCRequest<String> req = new VCRequest(context, api, listener, errorListener, new TextParser());

        RequestManager.doRequest(req, context);
    }


    /**
     * changeTeacherClass
     * 教师转班
     */
    public static void changeTeacherClass(Context context,
                                          String command,
                                          String schoolId,
                                          String gradeId,
                                          String classId,
                                          String yjtGroupId,
                                          Response.Listener<String> listener,
                                          Response.ErrorListener errorListener) {
        // This endpoint and changeStudentClass use snake_case keys such as school_id and class_id,
        // unlike the TMS calls above. The caller-supplied command is sent verbatim to tell the
        // server which change to apply.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_api_changeTeacherClass));
        api.addParams("command", command);
        api.addParams("teacher_account",  getCurrentRegisterName());
        api.addParams("school_id", schoolId);
        api.addParams("grade_id",  gradeId);
        api.addParams("class_id", classId);
        // TextUtils.isEmpty is true for both null and "", so in either case the yjt_group_id key
        // is left out entirely rather than sent blank. For example, passing "" produces a request
        // with only the five other parameters.
        if(!TextUtils.isEmpty(yjtGroupId)){
            api.addParams("yjt_group_id", yjtGroupId);
        }

        VCRequest<String> req = new VCRequest(context, api, listener, errorListener, new TextParser());

        RequestManager.doRequest(req, context);
    }


    /**
     * changeStudentClass
     * 学生转班
     */
    public static void changeStudentClass(Context context,
                                          String studentAccount,
                                          String schoolId,
                                          String gradeId,
                                          String classId,
                                          Response.Listener<String> listener,
                                          Response.ErrorListener errorListener) {
        // Unlike changeTeacherClass, the account being moved is the caller-supplied student, not
        // the current user, and no command parameter is sent.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_api_changeStudentClass));
        api.addParams("student_account", studentAccount);
        api.addParams("school_id", schoolId);
        api.addParams("grade_id",  gradeId);
        api.addParams("class_id",  classId);

        VCRequest<String> req = new VCRequest(context, api, listener, errorListener, new TextParser());

        RequestManager.doRequest(req, context);
    }
}
