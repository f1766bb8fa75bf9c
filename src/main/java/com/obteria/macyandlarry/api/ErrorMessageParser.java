/*
 * Turns a VolleyError into text for the user: network, auth, server and database failures map to
 * string resources, while a DataParseError's message is read as a server response body.
 * getVolleyErrorMessage calls isErrorResponse, isStatusResponse and the parse methods, so
 * subclasses can override them to handle other body formats.
 */
package com.obteria.macyandlarry.api;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.obteria.macyandlarry.R;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.lbs.datafactory.bean.ErrorBean;

import org.json.JSONObject;

public class ErrorMessageParser {

  /**
   * 不管是网络错误,还是数据解析错误,统一由这里来解析错误信息, 这样业务错误信息统一通过数据解析错误抛出即可
   */
  public String getVolleyErrorMessage(Context context, VolleyError mError) {
    Resources resources;
    int resId;
    if (mError instanceof TimeoutError) {
      resources = context.getResources();
      resId = R.string.time_out;
    } else if (mError instanceof AuthFailureError) {
      resources = context.getResources();
      resId = R.string.auth_error;
    } else if (mError instanceof ServerError) {
      resources = context.getResources();
      resId = R.string.server_down;
    } else if (mError instanceof NetworkError || mError instanceof NoConnectionError) {
      return context.getResources().getString(R.string.no_internet);
    } else if (mError instanceof DBError) {//数据库错误
      resources = context.getResources();
      resId = R.string.db_error;
    } else if (mError instanceof DataParseError) {//数据解析错误
      // The error format is checked before the status format, so a body with both "error" and
      // "status" keys is read as an error.
      if (isErrorResponse(mError.getMessage())) {

        return parseErrorMessage(mError.getMessage());
      } else if (isStatusResponse(mError.getMessage())) {
        return parseStatusMessage(mError.getMessage());
      } else {
        resources = context.getResources();
        resId = R.string.parse_error;
      }
    } else {
      resources = context.getResources();
      resId = R.string.unknow_error;
    }
    return resources.getString(resId);
  }

  public boolean isErrorResponse(String response) {
    if (TextUtils.isEmpty(response)) {
      return false;
    }
    // This is a plain substring test, so "error_code" anywhere in the text, even in a value or in
    // non-JSON text, marks it as an error.
    if(response.contains("error_code")){
      return true;
    }
    boolean hasError = false;
    try {
      JSONObject jsonObject = new JSONObject(response);
      // Only the key's presence counts; its value is not examined here.
      hasError = jsonObject.has("error");
    } catch (Exception e) {
      hasError = false;
    }
    return hasError;
  }

  /**
   * 后台接口统一解析状态信息
   */
  public boolean isStatusResponse(String response) {
    if (TextUtils.isEmpty(response)) {
      return false;
    }
    boolean hasError = false;
    try {
      JSONObject jsonObject = new JSONObject(response);
      hasError = jsonObject.has("status");
    } catch (Exception e) {
      hasError = false;
    }
    return hasError;
  }

  /**
   * Handles two shapes: a flat ErrorBean when "error_code" appears, otherwise a nested "error"
   * object. If Gson fails on the flat shape, the nested read is tried next.
   */
  protected String parseErrorMessage(String errmsg) {
    String msg = "";
    if(errmsg.contains("error_code")){
      ErrorBean errorBean;
      try {
        errorBean = GsonUtil.fromJson(errmsg, ErrorBean.class);
        return errorBean.getError_msg();
      } catch (DataParseError e) {
        e.printStackTrace();
      }

    }
    try {
      JSONObject jobj = new JSONObject(errmsg);
      // A missing or non-object "error" gives null here; the resulting exception is caught and ""
      // is returned.
      JSONObject jo = jobj.optJSONObject("error");
      // a missing or non-numeric code makes the message unreadable
      Integer.parseInt(jo.optString("code"));
      // For example, {"error":{"code":"401","message":"m"}} yields "m", while a code of "abc"
      // makes the method return "".
      msg = jo.optString("message");
    } catch (Exception e) {
      e.printStackTrace();
      VolleyLog.e("解析业务信息错误");
    }
    return msg;
  }

  /**
   * Same read as the nested branch of parseErrorMessage, but under the "status" key; it returns ""
   * when the object is missing or its code is not numeric.
   */
  protected String parseStatusMessage(String errmsg) {
    String msg = "";
    try {
      JSONObject jobj = new JSONObject(errmsg);
      JSONObject jo = jobj.optJSONObject("status");
      // a missing or non-numeric code makes the message unreadable
      Integer.parseInt(jo.optString("code"));
      msg = jo.optString("message");
    } catch (Exception e) {
      e.printStackTrace();
      VolleyLog.e("解析业务信息错误");
    }
    return msg;
  }
}
