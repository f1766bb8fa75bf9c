/*
 * Mutable bean for the privacy agreement text: a topic, keywords and a description, each a plain
 * string with a getter and setter.
 */
package com.obteria.macyandlarry.entity;

/**
 * 隐私协议
 */
public class UserPrivacyEntity {
    private String topic;
    private String keywords;
    private String description;

    public String getTopic() { return topic; }
    public void setTopic(String topic) { this.topic = topic; }
    public String getKeywords() { return keywords; }
    public void setKeywords(String keywords) { this.keywords = keywords; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
