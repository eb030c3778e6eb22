/*
 * Holds one hot-loan entry and has no setters or constructor arguments, so its six string fields
 * are filled by a JSON parser that writes them directly.
 */
package com.velvaren.credit.bean;

/**
 * One entry of json/HotLinkLoan.json (a plain JSON array, no envelope):
 * {"name":"","img":"","link":"","quota":"","rate":"","remark":""}, all strings.
 */
public class HotLoanvo {

    private String name;
    private String img;
    private String link;
    private String quota;
    private String rate;
    private String remark;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }

    public String getQuota() {
        return quota;
    }

    public String getRate() {
        return rate;
    }

    public String getRemark() {
        return remark;
    }
}
