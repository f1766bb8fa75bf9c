/*
 * Read-only holder of an error code and message, both strings; with no setters, the fields stay
 * null unless set reflectively, as by a JSON parser.
 */
package com.valrivel.lbs.datafactory.bean;

/**
 * 接口返回的错误信息 {"error_code":..,"error_msg":..}
 */
public class ErrorBean {
    private String error_code;
    private String error_msg;

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }
}
