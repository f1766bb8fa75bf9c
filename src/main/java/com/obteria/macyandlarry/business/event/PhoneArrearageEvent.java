/*
 * Plain holder for an arrears notice: title, content text and payment URL, each assigned directly.
 */
package com.obteria.macyandlarry.business.event;

/**
 * 话费欠费提示：标题、内容和缴费地址
 */
public class PhoneArrearageEvent {
    public String title;
    public String content;
    public String payUrl;
}
