package com.velvaren.credit.bean;

/**
 * One message of api/sys/pushmessage (an item of MessageInfoBean.list). Keys are PascalCase like
 * Page: {"Title":"","Message":"","DateTime":"2017-05-01T10:20:30"}.
 */
public class MessageInfo {

    private String Title;
    private String Message;
    /**
     * ISO-like text; the list shows it with the "T" replaced by a space.
     */
    private String DateTime;

    public String getTitle() {
        return Title;
    }

    public String getMessage() {
        return Message;
    }

    public String getDateTime() {
        return DateTime;
    }
}
