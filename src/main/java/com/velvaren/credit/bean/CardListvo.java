/*
 * Models a paged response that carries card entries. A top-level Result code, message and error
 * code wrap a ReturnValueEntity, which pairs a PageEntity describing the paging with a list of
 * ListEntity card rows. Every type here only stores values through getters and setters; nothing
 * validates, copies or derives them. Unlike CreditListvo, none of these classes implements
 * Parcelable or Serializable.
 */
package com.velvaren.credit.bean;

import java.util.List;

public class CardListvo {

    /**
     * An int, so an unset value reads as 0 and cannot be told apart from a real 0.
     */
    private int Result;
    private String Msg;
    /**
     * Null until setReturnValue is called; the page and the list are only reachable through it, so
     * callers must check it first.
     */
    private ReturnValueEntity ReturnValue;
    private String errorCode;

    public int getResult() {
        return Result;
    }

    public void setResult(int Result) {
        // The parameter has the same name as the field, so the this. qualifier is what makes the
        // assignment reach the field; without it the parameter would be assigned to itself and the
        // field would stay unchanged.
        this.Result = Result;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public ReturnValueEntity getReturnValue() {
        return ReturnValue;
    }

    public void setReturnValue(ReturnValueEntity ReturnValue) {
        this.ReturnValue = ReturnValue;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Static nested class, so it can be created without an outer CardListvo instance.
     */
    public static class ReturnValueEntity {

        private PageEntity page;
        private List<ListEntity> list;

        public PageEntity getPage() {
            return page;
        }

        public void setPage(PageEntity page) {
            this.page = page;
        }

        /**
         * Returns the stored list itself, not a copy, so adding or removing through the result
         * changes this object; it is null until setList is called.
         */
        public List<ListEntity> getList() {
            return list;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public static class PageEntity {
            /**
             * 分页参数
             */
            private boolean Paging;
            private int ApplicationId;
            /**
             * 总记录数
             */
            private int RowCount;
            /**
             * 每页显示的数量
             */
            private int PageSize;
            /**
             * 当前所在的第几页
             */
            private int CurrentPageIndex;
            /**
             * 排序字段
             */
            private List<String> SortExpress;

            public boolean isPaging() {
                return Paging;
            }

            /**
             * Here the parameter names are lowercase, so the bare field name on the left already
             * refers to the field and no this. is needed.
             */
            public void setPaging(boolean paging) {
                Paging = paging;
            }

            public int getApplicationId() {
                return ApplicationId;
            }

            public void setApplicationId(int applicationId) {
                ApplicationId = applicationId;
            }

            public int getRowCount() {
                return RowCount;
            }

            public void setRowCount(int rowCount) {
                RowCount = rowCount;
            }

            public int getPageSize() {
                return PageSize;
            }

            public void setPageSize(int pageSize) {
                PageSize = pageSize;
            }

            public int getCurrentPageIndex() {
                return CurrentPageIndex;
            }

            public void setCurrentPageIndex(int currentPageIndex) {
                CurrentPageIndex = currentPageIndex;
            }

            /**
             * Returns the stored list reference; it stays null until setSortExpress is called.
             */
            public List<String> getSortExpress() {
                return SortExpress;
            }

            public void setSortExpress(List<String> sortExpress) {
                SortExpress = sortExpress;
            }
        }

        /**
         * One card row; Id is an int here, while BankCardInfo keeps its Id as a String.
         */
        public static class ListEntity {
            private int Id;
            private String BankName;
            private String CardName;
            private String CardIntro;
            private String Purpose;
            private String PurposeIntro;
            private String CardRank;
            /**
             * AmmualFee is an int, so it holds only whole values, while CardQuota below is kept as
             * text.
             */
            private int AmmualFee;
            private String Currency;
            private String Organization;
            private String SpecailMemo;
            private String CardColor;
            private String CardType;
            private String CardImg;
            private String CardQuota;
            /**
             * ApplyCount, like the other int fields, reads as 0 when never set.
             */
            private int ApplyCount;
            private String ApplyUrl;
            private String InquiryResultUrl;

            public int getId() {
                return Id;
            }

            /**
             * The parameter is lowercase id, so Id alone names the field; most later setters reuse
             * the field name for the parameter and rely on this. instead.
             */
            public void setId(int id) {
                Id = id;
            }

            public String getBankName() {
                return BankName;
            }

            public void setBankName(String BankName) {
                this.BankName = BankName;
            }

            public String getCardName() {
                return CardName;
            }

            public void setCardName(String CardName) {
                this.CardName = CardName;
            }

            public String getCardIntro() {
                return CardIntro;
            }

            public void setCardIntro(String CardIntro) {
                this.CardIntro = CardIntro;
            }

            public String getPurpose() {
                return Purpose;
            }

            public void setPurpose(String Purpose) {
                this.Purpose = Purpose;
            }

            public String getPurposeIntro() {
                return PurposeIntro;
            }

            public void setPurposeIntro(String PurposeIntro) {
                this.PurposeIntro = PurposeIntro;
            }

            public String getCardRank() {
                return CardRank;
            }

            public void setCardRank(String CardRank) {
                this.CardRank = CardRank;
            }

            public int getAmmualFee() {
                return AmmualFee;
            }

            public void setAmmualFee(int AmmualFee) {
                this.AmmualFee = AmmualFee;
            }

            public String getCurrency() {
                return Currency;
            }

            public void setCurrency(String Currency) {
                this.Currency = Currency;
            }

            public String getOrganization() {
                return Organization;
            }

            public void setOrganization(String Organization) {
                this.Organization = Organization;
            }

            public String getSpecailMemo() {
                return SpecailMemo;
            }

            public void setSpecailMemo(String SpecailMemo) {
                this.SpecailMemo = SpecailMemo;
            }

            public String getCardColor() {
                return CardColor;
            }

            public void setCardColor(String CardColor) {
                this.CardColor = CardColor;
            }

            public String getCardType() {
                return CardType;
            }

            public void setCardType(String CardType) {
                this.CardType = CardType;
            }

            public String getCardImg() {
                return CardImg;
            }

            public void setCardImg(String CardImg) {
                this.CardImg = CardImg;
            }

            public String getCardQuota() {
                return CardQuota;
            }

            public void setCardQuota(String CardQuota) {
                this.CardQuota = CardQuota;
            }

            public int getApplyCount() {
                return ApplyCount;
            }

            public void setApplyCount(int ApplyCount) {
                this.ApplyCount = ApplyCount;
            }

            public String getApplyUrl() {
                return ApplyUrl;
            }

            public void setApplyUrl(String ApplyUrl) {
                this.ApplyUrl = ApplyUrl;
            }

            public String getInquiryResultUrl() {
                return InquiryResultUrl;
            }

            /**
             * Last setter of the row; every String field of ListEntity is null until its setter
             * runs.
             */
            public void setInquiryResultUrl(String InquiryResultUrl) {
                this.InquiryResultUrl = InquiryResultUrl;
            }
        }
    }
}
