/*
 * Mutable row of the card-user table, with CardInfoBean's fields in lowercase plus a long id.
 * PingAnTongUserDao fills it from cursors and writes it back, using the id to choose between
 * update and insert.
 */
package com.valrivel.lbs.datafactory.table;

/**
 * 平安通卡用户表的一行
 */
public class PingAnTongUserTable {
    /**
     * The DAO uses this name to create, query, insert, update and delete. Changing it breaks
     * existing databases, because onCreate runs only for a new file and onUpgrade does nothing.
     */
    public static final String TABLE_NAME = "pingantong_user";

    /**
     * Zero means the row is not stored yet; saveUser then inserts it and writes the new row id
     * back here.
     */
    private long id;
    private String cardid;
    private String cardname;
    private int cardtype;
    private String stumobile;
    private String stucode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getCardname() {
        return cardname;
    }

    public void setCardname(String cardname) {
        this.cardname = cardname;
    }

    public int getCardtype() {
        return cardtype;
    }

    public void setCardtype(int cardtype) {
        this.cardtype = cardtype;
    }

    public String getStumobile() {
        return stumobile;
    }

    public void setStumobile(String stumobile) {
        this.stumobile = stumobile;
    }

    public String getStucode() {
        return stucode;
    }

    public void setStucode(String stucode) {
        this.stucode = stucode;
    }
}
