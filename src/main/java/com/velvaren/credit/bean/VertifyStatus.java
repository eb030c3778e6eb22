/*
 * Holds a result envelope with the same four fields as UserBasicInfo. Its nested ReturnValueBean
 * instead carries one int per item, each named by its field. All values are stored and returned
 * unchanged by plain accessors. Neither this class nor its nested bean implements Serializable, so
 * writing an instance with ObjectOutputStream throws NotSerializableException, unlike
 * UserBasicInfo.
 */
package com.velvaren.credit.bean;

public class VertifyStatus {

    /**
     * A primitive int, so an envelope that was never filled reads a Result of 0 rather than null.
     */
    private int Result;
    private String Msg;
    private ReturnValueBean ReturnValue;
    private String errorCode;

    public int getResult() {
        return Result;
    }

    public void setResult(int Result) {
        this.Result = Result;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public ReturnValueBean getReturnValue() {
        return ReturnValue;
    }

    public void setReturnValue(ReturnValueBean ReturnValue) {
        this.ReturnValue = ReturnValue;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Every status is a primitive int, so a value that was never set reads as 0, the same as an
     * explicit 0; this class gives no meaning to any particular value.
     */
    public static class ReturnValueBean {

        private int Basic;
        private int IdCardImg;
        private int Contact;
        private int MobilReport;
        private int ZxReport;
        private int ZmCredit;
        private int SheBao;
        private int GongJiJin;
        private int EmailBill;
        private int Dishonest;
        private int AlipayInfo;
        private int JdInfo;
        private int TBinfo;
        private int ECommerce;
        private int Education;
        private int Bank4element;

        /**
         * LoanQuery and Wangyin are declared after the others, and their setters assign without a
         * this. prefix, as setBank4element does; that works only because each parameter name
         * differs from its field in case.
         */
        private int LoanQuery;
        private int Wangyin;


        public int getBasic() {
            return Basic;
        }

        public void setBasic(int Basic) {
            this.Basic = Basic;
        }

        public int getIdCardImg() {
            return IdCardImg;
        }

        public void setIdCardImg(int IdCardImg) {
            this.IdCardImg = IdCardImg;
        }

        public int getContact() {
            return Contact;
        }

        public void setContact(int Contact) {
            this.Contact = Contact;
        }

        public int getMobilReport() {
            return MobilReport;
        }

        public void setMobilReport(int MobilReport) {
            this.MobilReport = MobilReport;
        }

        public int getZxReport() {
            return ZxReport;
        }

        public void setZxReport(int ZxReport) {
            this.ZxReport = ZxReport;
        }

        public int getZmCredit() {
            return ZmCredit;
        }

        public void setZmCredit(int ZmCredit) {
            this.ZmCredit = ZmCredit;
        }

        public int getSheBao() {
            return SheBao;
        }

        public void setSheBao(int SheBao) {
            this.SheBao = SheBao;
        }

        public int getGongJiJin() {
            return GongJiJin;
        }

        public void setGongJiJin(int GongJiJin) {
            this.GongJiJin = GongJiJin;
        }

        public int getEmailBill() {
            return EmailBill;
        }

        public void setEmailBill(int EmailBill) {
            this.EmailBill = EmailBill;
        }

        public int getDishonest() {
            return Dishonest;
        }

        public void setDishonest(int Dishonest) {
            this.Dishonest = Dishonest;
        }

        public int getAlipayInfo() {
            return AlipayInfo;
        }

        public void setAlipayInfo(int AlipayInfo) {
            this.AlipayInfo = AlipayInfo;
        }

        public int getJdInfo() {
            return JdInfo;
        }

        public void setJdInfo(int JdInfo) {
            this.JdInfo = JdInfo;
        }

        public int getTBinfo() {
            return TBinfo;
        }

        public void setTBinfo(int TBinfo) {
            this.TBinfo = TBinfo;
        }

        public int getECommerce() {
            return ECommerce;
        }

        public void setECommerce(int ECommerce) {
            this.ECommerce = ECommerce;
        }

        public int getEducation() {
            return Education;
        }

        public void setEducation(int Education) {
            this.Education = Education;
        }

        public int getBank4element() {
            return Bank4element;
        }

        public void setBank4element(int bank4element) {
            Bank4element = bank4element;
        }
        public int getLoanQuery() {
            return LoanQuery;
        }

        public void setLoanQuery(int loanQuery) {
            LoanQuery = loanQuery;
        }

        /**
         * The accessor names use WangYin while the field is Wangyin, so JavaBeans introspection
         * derives the property name wangYin from these methods, which is not spelled the same as
         * the field.
         */
        public int getWangYin() {
            return Wangyin;
        }

        public void setWangYin(int wangYin) {
            Wangyin = wangYin;
        }

    }
}
