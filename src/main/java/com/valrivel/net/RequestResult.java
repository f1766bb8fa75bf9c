/*
 * Holds the outcome of HttpHelper.request: a success flag, a ResultCode number, and either the
 * response body or a fixed error text. Until set, these are false, 0 and null.
 */
package com.valrivel.net;

public class RequestResult {
    private boolean success;
    private String message;
    private int code;
    public String getMessage() {
        return message;
    }
    public void setCode(int code){
        this.code = code;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
    public int getCode(){
        return code;
    }
    public boolean isSuccess() {
        return success;
    }
}
