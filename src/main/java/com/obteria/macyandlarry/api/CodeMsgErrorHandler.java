/*
 * Reads response bodies as BJQCodeMsg JSON: a body counts as an error when its success flag is
 * false, its message field becomes the shown text, and a token-invalid reply also clears the
 * stored auth info.
 */
package com.obteria.macyandlarry.api;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.business.session.UserSessionManager;
import com.obteria.macyandlarry.entity.BJQCodeMsg;
import com.valrivel.common.utils.GsonUtil;

public class CodeMsgErrorHandler extends ErrorMessageParser {

  @Override public boolean isErrorResponse(String errmsg) {
    boolean result = false;
    try {
      BJQCodeMsg data = GsonUtil.fromJson(errmsg, BJQCodeMsg.class);
      result = !data.isSuccess();
      return result;
    } catch (Exception e) {
      // A body that cannot be parsed is not an error here, so the base class goes on to its
      // status-format check.
      return false;
    }
  }

  @Override protected String parseErrorMessage(String errmsg) {
    try {
      BJQCodeMsg data = GsonUtil.fromJson(errmsg, BJQCodeMsg.class);
      if(data.isTokenInvalid()){
        UserSessionManager sessionManager = new UserSessionManager(UxinApplication.getContext());
        sessionManager.clearAuthInfo();
      }
      return  data.message;
    } catch (Exception e) {
      return "";
    }
  }
}
