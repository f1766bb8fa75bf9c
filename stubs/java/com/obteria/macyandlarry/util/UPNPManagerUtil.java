// Stand-in: the UPnP link to the classroom teaching machine (photo share / PPT control) is a device outside this project.
package com.obteria.macyandlarry.util;

/**
 * 与教学机的 UPnP 连接. 本项目没有教学机, 始终为未连接, 调用方因此先提示配对
 */
public class UPNPManagerUtil {

    private static final UPNPManagerUtil instance = new UPNPManagerUtil();

    public static UPNPManagerUtil getIntance() {
        return instance;
    }

    public boolean isConnected() {
        return false;
    }
}
