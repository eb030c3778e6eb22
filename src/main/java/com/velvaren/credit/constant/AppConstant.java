package com.velvaren.credit.constant;

import com.velvaren.credit.R;

/**
 * App constants. The page URLs are built from AppConfig.baseurl when this class is first used.
 */
public class AppConstant {
    /** 服务告知书 page, shown from every verification screen. */
    public static String serviceUrl = AppConfig.baseurl + "html/service.html";
    /** 用户注册协议 page. */
    public static String agreeUrl = AppConfig.baseurl + "html/agreement.html";
    /** News detail page; the news id is appended. */
    public static String newsDetail = AppConfig.baseurl + "html/news.html?id=";

    /**
     * Purpose of an SMS code, sent as "codeType" to api/user/getcode, by index: 0 注册,
     * 1 找回登录密码, 2 绑定/修改手机号, 6 绑定第三方账号. Indexes 3 to 5 are not used by the app.
     */
    public static String[] codeType = {"1", "2", "3", "4", "5", "6", "7"};

    /**
     * Bank ids, in the order of the bank-name arrays in CSelectBankActivity,
     * HadbankCardListAdapter and CConfirmLoanActivity: 中国工商银行, 中国农业银行, 中国银行,
     * 中国建设银行, 交通银行, 中国民生银行, 中信银行, 招商银行, 上海浦东发展银行, 平安银行,
     * 中国光大银行, 广东发展银行, 华夏银行, 兴业银行, 中国邮政储蓄银行, 杭州银行, 上海银行, 宁波银行.
     */
    public static String[] accBankIds = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
            "13", "14", "15", "16", "17", "18"};

    /**
     * Bank logos, same order as accBankIds.
     */
    public static int[] accBankImage = {R.drawable.bank_icbc, R.drawable.bank_abc, R.drawable.bank_boc,
            R.drawable.bank_ccb, R.drawable.bank_comm, R.drawable.bank_cmbc, R.drawable.bank_citic,
            R.drawable.bank_cmb, R.drawable.bank_spdb, R.drawable.bank_pab, R.drawable.bank_ceb,
            R.drawable.bank_gdb, R.drawable.bank_hxb, R.drawable.bank_cib, R.drawable.bank_psbc,
            R.drawable.bank_hzb, R.drawable.bank_bos, R.drawable.bank_nbcb};

    /**
     * Loan terms of the calculator. CLoanCalActivity reads the month count from the leading one
     * (label of 3 characters or less) or two digits, so every label is a 1 or 2 digit number
     * followed by "个月".
     */
    public static String[] calMonths = {"3个月", "6个月", "9个月", "12个月", "18个月", "24个月", "36个月"};

    /**
     * Repayment ways of the calculator; CLoanCalActivity compares the chosen label with these two
     * texts.
     */
    public static String[] calWays = {"等额本息", "等额本金"};
}
