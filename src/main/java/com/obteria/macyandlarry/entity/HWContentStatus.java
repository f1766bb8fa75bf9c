/*
 * Submission and marking status for homework messages, one HwMsgsEntity per message in hw_msgs.
 */
package com.obteria.macyandlarry.entity;

import com.obteria.macyandlarry.business.homework.SubmitterHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 作业提交、批阅状态
 */
public class HWContentStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<HwMsgsEntity> hw_msgs;

    /**
     * False both for a null list and for an empty one.
     */
    public boolean hasContent() {
        return hw_msgs != null && hw_msgs.size() > 0;
    }

    public static class HwMsgsEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        public String message_id;
        /** 以逗号分隔的提交人 id */
        public String submitter_ids;
        public String parent_ids;
        public String avg_time;
        public String is_marking;
        public int is_submit;
        public int read_num;

        public int getSubmitNum() {
            // The count is not stored; it is recomputed from the comma-separated submitter_ids on
            // every call by SubmitterHelper.countIds.
            return SubmitterHelper.countIds(submitter_ids);
        }
    }
}
