package com.obteria.macyandlarry.webview;

/**
 * 网页容器的常量
 */
public class WebConstants {
    /** 页面加载超时(毫秒), 超时后提示服务异常 */
    public static final long TIMEOUT_MS = 30000;
}
