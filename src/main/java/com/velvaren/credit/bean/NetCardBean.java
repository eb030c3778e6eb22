package com.velvaren.credit.bean;

import java.util.List;

/**
 * Banks offering online-banking queries (api/xindai/jhsj/GetBankList): the Result, Msg and
 * ReturnValue envelope with a list of banks, e.g.
 * {"Result":1,"Msg":"","errorCode":"","ReturnValue":[{"abbr":"BCCB","name":"北京银行"}]}
 */
public class NetCardBean {

    private int Result;
    private String Msg;
    private List<ReturnValueBean> ReturnValue;

    public int getResult() {
        return Result;
    }

    public String getMsg() {
        return Msg;
    }

    public List<ReturnValueBean> getReturnValue() {
        return ReturnValue;
    }

    /**
     * One bank: abbr is sent back as bankAbbr, name is shown.
     */
    public static class ReturnValueBean {
        private String abbr;
        private String name;

        public String getAbbr() {
            return abbr;
        }

        public String getName() {
            return name;
        }
    }
}
