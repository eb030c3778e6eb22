/*
 * Pairs a list of MessageInfo entries with the Page data for that list.
 */
package com.velvaren.credit.bean;

import java.util.List;

public class MessageInfoBean {
    public List<MessageInfo> list;
    public Page paging;


}
