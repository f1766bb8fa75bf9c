/*
 * Sends family-number and student-link requests for a parent account. Most methods post to a fixed
 * ApiUrls address through a TextReqest, which delivers the response string to the listener.
 * queryFamilyCodes instead uses a VCRequest with FamilyCodeParser, so its listener receives a
 * FamilyCodeAllResult. Parent lists are serialized to one JSON string with GsonUtil before
 * sending. No state is shared between calls.
 */
package com.obteria.macyandlarry.api2;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.FamilyCodeParser;
import com.obteria.macyandlarry.config.ApiUrls;
import com.obteria.macyandlarry.entity.FamilyCodeAllResult;
import com.obteria.macyandlarry.entity.FamilyNumEntity;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.TextReqest;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

/**
 * 亲情号码接口
 */
public class FamilyApi extends ApiHelper {
    /**
     * The int is sent as is under live_in_school; this code does not check it against any range of
     * allowed values.
     */
    public static void setLiveInSchool(Context context,
                                       String studentAccount,
                                       int liveInSchool,
                                       Response.Listener<String> listener,
                                       Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(ApiUrls.replaceStudentInfoUrl);
        // replace_type picks the kind of change on the shared replace-student-info endpoint; here
        // only the live-in-school flag is sent with it.
        api.addParams("replace_type","liveInSchool");
        api.addParams("student_account",studentAccount);
        api.addParams("live_in_school",liveInSchool);
        TextReqest req = new TextReqest(context, api, listener, errorListener);
        RequestManager.doRequest(req, context);
    }

    public static void getStudentFamily(Context context,
                                        String studentAccount,
                                        Response.Listener<String> listener,
                                        Response.ErrorListener errorListener) {
        // This fetch uses only the student account. Unlike addStudentWithParents, it adds no user
        // or device parameters.
        VcomApi api = new VcomApi(ApiUrls.studentInfoUrl);
        api.addParams("student_account",studentAccount);
        TextReqest req = new TextReqest(context, api, listener, errorListener);
        RequestManager.doRequest(req, context);
    }

    /**
     * 跟关注一个学生，同时关联亲情号码
     *
     * @param context
     * @param studentName
     * @param parents
     * @param listener
     * @param errorListener
     */
    public static void addStudentWithParents(Context context,
                                             String studentName,
                                             String cardNo,
                                             List<FamilyNumEntity> parents,
                                             Response.Listener<String> listener,
                                             Response.ErrorListener errorListener) {
        // addStudentWithParents and updateStudentParents post to the same modifyFamilyNumUrl. What
        // separates them in the request is that this one adds user_id for the current user,
        // linking the student to that user.
        VcomApi api = new VcomApi(ApiUrls.modifyFamilyNumUrl);
        api.addParams("user_id",getCurrentUserId());
        api.addParams("student_name",studentName);
        api.addParams("card_no",cardNo);
        // The whole list travels as one string parameter. For example, two FamilyNumEntity objects
        // become a JSON array of two objects, and an empty list becomes an empty JSON array.
        api.addParams("parents", GsonUtil.toJson(parents));
        TextReqest req = new TextReqest(context, api, listener, errorListener);
        RequestManager.doRequest(req, context);
    }


    /**
     * 删除学生
     *
     * @param context
     * @param studentName
     * @param listener
     * @param errorListener
     */
    public static void deleteStudent(Context context,
                                     String studentName,
                                     Response.Listener<String> listener,
                                     Response.ErrorListener errorListener) {
        // The studentName argument is sent under the key student_account, so callers must pass the
        // student's account value here.
        VcomApi api = new VcomApi(ApiUrls.cardInfoUrl);
        api.addParams("student_account",studentName);
        TextReqest req = new TextReqest(context, api, listener, errorListener);
        RequestManager.doRequest(req, context);
    }

    /**
     * 更新亲情号码
     *
     * @param context
     * @param studentName
     * @param parents
     * @param listener
     * @param errorListener
     */
    public static void updateStudentParents(Context context,
                                            String studentName,
                                            String cardNo,
                                            List<FamilyNumEntity> parents,
                                            Response.Listener<String> listener,
                                            Response.ErrorListener errorListener) {
        // Same endpoint and payload shape as addStudentWithParents, but without user_id. Only the
        // student name, card number and parent list are sent.
        VcomApi api = new VcomApi(ApiUrls.modifyFamilyNumUrl);
        api.addParams("student_name",studentName);
        api.addParams("card_no",cardNo);
        api.addParams("parents",GsonUtil.toJson(parents));
        TextReqest req = new TextReqest(context, api, listener, errorListener);
        RequestManager.doRequest(req, context);
    }


    /**
     * 查询已关注的孩子及绑定号码
     *
     * @param context
     * @param studentName
     * @param listener
     * @param errorListener
     */
    public static void queryFamilyCodes(Context context,
                                        String studentName,
                                        Response.Listener<FamilyCodeAllResult> listener,
                                        Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(ApiUrls.queryFamilyNumUrl);
        api.addParams("student_name",studentName);
        // A new parser is made for each request, so no parsing state carries over between queries.
        FamilyCodeParser parser = new FamilyCodeParser();
        // The raw VCRequest lets the FamilyCodeAllResult listener be passed without generic
        // checks, with the result type fixed by FamilyCodeParser.
        VCRequest req = new VCRequest(context, api, listener, errorListener, parser);
        RequestManager.doRequest(req, context);
    }
}
