package com.velvaren.credit.bean;

import java.util.List;

/**
 * CreditOrderInfo的集合
 */
public class CreditInfoBean {

    /**
     * 分页信息
     */
    public Page page;
    /**
     * CreditOrderInfo集合
     */
    public List<CreditOrderInfo> list;
}
