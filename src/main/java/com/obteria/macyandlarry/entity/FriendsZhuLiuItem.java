/*
 * One row of the contact list: type picks the row kind, text holds its label, node its Node data,
 * and sectionPosition an int stored with the row.
 */
package com.obteria.macyandlarry.entity;

/**
 * 通讯录列表的一行：0 联系人，1 分组，2 字母索引
 */
public class FriendsZhuLiuItem {
    /**
     * type is public and also has accessors; both paths read and write the same field.
     */
    public int type;
    private String text;
    private Node node;
    private int sectionPosition;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public Node getNode() { return node; }
    public void setNode(Node node) { this.node = node; }
    public int getSectionPosition() { return sectionPosition; }
    public void setSectionPosition(int sectionPosition) { this.sectionPosition = sectionPosition; }
}
