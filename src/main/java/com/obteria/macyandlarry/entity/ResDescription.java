/*
 * Serializable description of one resource, stored as public string fields plus an optional list
 * of sub-resources.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 资源描述（XML）
 */
public class ResDescription implements ApplicationEntity, Serializable {
    private static final long serialVersionUID = 1L;

    public String RCode;
    public String RTitle;
    public String RKsId;
    public String RDesc;
    public String RAuthor;
    public String RPublisher;
    public String jiangShiName;
    public String RTypecode;
    public String RFormatMark;
    public String RSize;
    public String RCreatedate;
    public String imagePic;
    public String feiType;
    public String feiNumber;
    public String downNumber;
    public String houseNumber;
    public String recommendNumber;
    public String rsflag;
    public String lianXi;
    public String jiangYi;
    /**
     * May be null; check hasContent before iterating.
     */
    public ArrayList<VcomResourse> res_list;

    /**
     * True only when res_list exists and has at least one entry; null and empty both give false.
     */
    public boolean hasContent() {
        return res_list != null && res_list.size() > 0;
    }
}
