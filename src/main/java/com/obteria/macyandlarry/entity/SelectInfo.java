/*
 * Collects the chosen receivers of a notice as a list of user ids with a display name and receive
 * type, and joins the ids into a comma string for sending.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送通知时选择的接收人
 */
public class SelectInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<String> userIds = new ArrayList<String>();
    public String selectedName;
    /**
     * Defaults to 1 unless changed.
     */
    public int receiveType = 1;

    public String getSelectedName() { return selectedName; }
    public int getReceiveType() { return receiveType; }

    /**
     * A null list counts as zero receivers, so isNoSelected is true for both null and empty.
     */
    public int getReceiverNum() {
        return userIds == null ? 0 : userIds.size();
    }

    public boolean isNoSelected() {
        return getReceiverNum() == 0;
    }

    /** 以逗号连接的接收人 id */
    public String buildUserIds() {
        // A comma goes before every id but the first: [a, b, c] gives "a,b,c", and an empty or
        // null list gives "".
        StringBuilder sb = new StringBuilder();
        if (userIds != null) {
            for (String id : userIds) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(id);
            }
        }
        return sb.toString();
    }
}
