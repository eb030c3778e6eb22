package com.velvaren.credit.bean;

import java.util.List;

/**
 * Banks whose card application progress can be looked up (api/xindai/creaditCard/GetAllBanks),
 * in the same envelope and page/list shape as CardListvo:
 * {"Result":1,"Msg":"","errorCode":"","ReturnValue":{"page":{"RowCount":12},
 * "list":[{"BankName":"招商银行","BankImg":"http://...","InquiryResultUrl":"http://..."}]}}
 */
public class CreditCardInfo {

    private int Result;
    private String Msg;
    private ReturnValueBean ReturnValue;

    public int getResult() {
        return Result;
    }

    public String getMsg() {
        return Msg;
    }

    public ReturnValueBean getReturnValue() {
        return ReturnValue;
    }

    public static class ReturnValueBean {
        private PageBean page;
        private List<ListBean> list;

        public PageBean getPage() {
            return page;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class PageBean {
            /**
             * 总记录数
             */
            private int RowCount;

            public int getRowCount() {
                return RowCount;
            }
        }

        /**
         * One bank: its name, logo URL and the page where an application's progress is checked.
         */
        public static class ListBean {
            private String BankName;
            private String BankImg;
            private String InquiryResultUrl;

            public String getBankName() {
                return BankName;
            }

            public String getBankImg() {
                return BankImg;
            }

            public String getInquiryResultUrl() {
                return InquiryResultUrl;
            }
        }
    }
}
