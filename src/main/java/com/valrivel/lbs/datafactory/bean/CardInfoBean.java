/*
 * Mutable holder for one card's details: id, name, an integer type, a student mobile number and a
 * student code. PingAnTongUserDao.saveCards copies each of these fields into a PingAnTongUserTable
 * row before storing it.
 */
package com.valrivel.lbs.datafactory.bean;

/**
 * 平安通卡信息
 */
public class CardInfoBean {
    private String cardId;
    private String cardName;
    private int cardType;
    private String stuMobile;
    private String stuCode;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getStuMobile() {
        return stuMobile;
    }

    public void setStuMobile(String stuMobile) {
        this.stuMobile = stuMobile;
    }

    public String getStuCode() {
        return stuCode;
    }

    public void setStuCode(String stuCode) {
        this.stuCode = stuCode;
    }
}
