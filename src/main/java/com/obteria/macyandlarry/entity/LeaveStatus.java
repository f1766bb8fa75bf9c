/*
 * Approval status code for the leave request identified by message_id.
 */
package com.obteria.macyandlarry.entity;

/**
 * 请假审批状态
 */
public class LeaveStatus {
    public String message_id;
    public int status;
}
