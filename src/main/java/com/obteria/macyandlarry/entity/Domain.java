/*
 * Holds the service addresses for one area: an area code plus base addresses for the api, upload,
 * download, sso and several other services named by the fields. It is a passive carrier, marked
 * ApplicationEntity so it can stand as a parse result, and Serializable so it can be kept or
 * passed as one object. Every field starts null and changes only through its setter. No method
 * checks or normalizes the values, so schemes and trailing slashes stay exactly as the source gave
 * them.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 地区服务地址
 */
public class Domain implements ApplicationEntity, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * areaCode names the area this address set belongs to; the other fields hold that area's
     * values.
     */
    private String areaCode;
    private String api_url;
    private String upload_url;
    private String sso_url;
    private String tms_url;
    private String tqms_url;
    private String pls_url;
    private String eng_url;
    private String hdxx_url;
    private String cms_url;
    private String lp_url;
    /**
     * url_json is kept as received text; nothing here parses it.
     */
    private String url_json;
    private String download_url;

    public String getAreaCode() { return areaCode; }
    public void setAreaCode(String areaCode) { this.areaCode = areaCode; }
    public String getApi_url() { return api_url; }
    public void setApi_url(String api_url) { this.api_url = api_url; }
    public String getUpload_url() { return upload_url; }
    public void setUpload_url(String upload_url) { this.upload_url = upload_url; }
    public String getSso_url() { return sso_url; }
    public void setSso_url(String sso_url) { this.sso_url = sso_url; }
    public String getTms_url() { return tms_url; }
    public void setTms_url(String tms_url) { this.tms_url = tms_url; }
    public String getTqms_url() { return tqms_url; }
    public void setTqms_url(String tqms_url) { this.tqms_url = tqms_url; }
    public String getPls_url() { return pls_url; }
    public void setPls_url(String pls_url) { this.pls_url = pls_url; }
    public String getEng_url() { return eng_url; }
    public void setEng_url(String eng_url) { this.eng_url = eng_url; }
    public String getHdxx_url() { return hdxx_url; }
    public void setHdxx_url(String hdxx_url) { this.hdxx_url = hdxx_url; }
    public String getCms_url() { return cms_url; }
    public void setCms_url(String cms_url) { this.cms_url = cms_url; }
    public String getLp_url() { return lp_url; }
    public void setLp_url(String lp_url) { this.lp_url = lp_url; }
    public String getUrl_json() { return url_json; }
    public void setUrl_json(String url_json) { this.url_json = url_json; }
    public String getDownload_url() { return download_url; }
    public void setDownload_url(String download_url) { this.download_url = download_url; }
}
