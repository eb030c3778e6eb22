/*
 * Holds the server's reply for a page of card-application orders. A result code, message and error
 * code wrap a ReturnValueEntity, which pairs paging data (PageEntity) with a list of order rows
 * (ListEntity). The object is filled through its setters. Callers then read getResult and getMsg
 * and walk getReturnValue().getList(). Only ListEntity is Parcelable, so single rows, not the
 * whole reply, can go into an Android Intent or Bundle and be rebuilt through CREATOR. No setter
 * validates or copies data, and each getter returns the stored reference or value as is.
 */
package com.velvaren.credit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 体验金申请办卡订单bean
 */
public class CreditOrder {

    /**
     * Result : 0
     * Msg :
     * ReturnValue : {"page":{"RowCount":98,"PageSize":1,"CurrentPageIndex":1,"SortExpress":[],"ApplicationName":"信用卡","Paging":false,"SortName":null},"list":[{"Id":96,"ProductId":"13","ProductName":"万里通联名卡","PDescription":"万里通联名卡解释","ProductImg":"a","Amount":1,"ProductRate":1,"LoanMonth":1,"Province":"省份","Profession":"isDe","Salary":123445,"PayType":"现金","OtherInfo":"{}","SuccAmount":0,"SuccMonth":0,"SuccRate":0,"SuccState":0,"SuccTime":"\/Date(-62135596800000+0800)\/","ResultDescription":"","QCount":0,"CreateTime":"\/Date(1464576000000+0800)\/"}]}
     * errorCode :
     */

    private int Result;
    /**
     * Result is a primitive int, so a reply that never sets it reads 0 and cannot be told apart
     * from an explicit 0. Msg stays null in the same case.
     */
    private String Msg;
    /**
     * page : {"RowCount":98,"PageSize":1,"CurrentPageIndex":1,"SortExpress":[],"ApplicationName":"信用卡","Paging":false,"SortName":null}
     * list : [{"Id":96,"ProductId":"13","ProductName":"万里通联名卡","PDescription":"万里通联名卡解释","ProductImg":"a","Amount":1,"ProductRate":1,"LoanMonth":1,"Province":"省份","Profession":"isDe","Salary":123445,"PayType":"现金","OtherInfo":"{}","SuccAmount":0,"SuccMonth":0,"SuccRate":0,"SuccState":0,"SuccTime":"\/Date(-62135596800000+0800)\/","ResultDescription":"","QCount":0,"CreateTime":"\/Date(1464576000000+0800)\/"}]
     */

    private ReturnValueEntity ReturnValue;
    /**
     * errorCode is kept as a String next to the numeric Result. The class does not relate the two,
     * so callers decide which one to check.
     */
    private String errorCode;

    public void setResult(int Result) {
        this.Result = Result;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    /**
     * Stores the reference as given. If ReturnValue is null, a chained getReturnValue().getList()
     * throws NullPointerException, so callers must check it first.
     */
    public void setReturnValue(ReturnValueEntity ReturnValue) {
        this.ReturnValue = ReturnValue;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getResult() {
        return Result;
    }

    public String getMsg() {
        return Msg;
    }

    public ReturnValueEntity getReturnValue() {
        return ReturnValue;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Wraps the payload of one reply: page carries the paging values and list carries the order
     * rows. Both references stay null until their setters run.
     */
    public static class ReturnValueEntity {
        /**
         * RowCount : 98
         * PageSize : 1
         * CurrentPageIndex : 1
         * SortExpress : []
         * ApplicationName : 信用卡
         * Paging : false
         * SortName : null
         */

        private PageEntity page;
        /**
         * Id : 96
         * ProductId : 13
         * ProductName : 万里通联名卡
         * PDescription : 万里通联名卡解释
         * ProductImg : a
         * Amount : 1
         * ProductRate : 1
         * LoanMonth : 1
         * Province : 省份
         * Profession : isDe
         * Salary : 123445
         * PayType : 现金
         * OtherInfo : {}
         * SuccAmount : 0
         * SuccMonth : 0
         * SuccRate : 0
         * SuccState : 0
         * SuccTime : /Date(-62135596800000+0800)/
         * ResultDescription :
         * QCount : 0
         * CreateTime : /Date(1464576000000+0800)/
         */

        private List<ListEntity> list;

        public void setPage(PageEntity page) {
            this.page = page;
        }

        /**
         * Keeps the caller's List itself, not a copy, so later changes to that list show through
         * getList().
         */
        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public PageEntity getPage() {
            return page;
        }

        /**
         * Returns the stored list directly. It is null if setList was never called, and changing
         * it changes this object's contents.
         */
        public List<ListEntity> getList() {
            return list;
        }

        /**
         * Every member is a primitive or a List. Unset numbers read 0, Paging reads false and
         * SortExpress reads null.
         */
        public static class PageEntity {
            /**
             * The three counts are stored exactly as received, with no range or consistency checks
             * between them.
             */
            private int  RowCount;
            private int  PageSize;
            private int  CurrentPageIndex;
            /**
             * ApplicationId is an int, so it reads 0 when never set.
             */
            private int  ApplicationId;
            private boolean Paging;
            private List<String> SortExpress;

            /**
             * Uses the is-prefix form for a boolean, which JavaBean-style tools map to a property
             * named paging.
             */
            public boolean isPaging() {
                return Paging;
            }

            public void setPaging(boolean paging) {
                Paging = paging;
            }

            public int getApplicationId() {
                return ApplicationId;
            }

            public void setApplicationId(int applicationId) {
                ApplicationId = applicationId;
            }

            public void setRowCount(int RowCount) {
                this.RowCount = RowCount;
            }

            public void setPageSize(int PageSize) {
                this.PageSize = PageSize;
            }

            public void setCurrentPageIndex(int CurrentPageIndex) {
                this.CurrentPageIndex = CurrentPageIndex;
            }

            /**
             * Keeps the caller's list reference. Null and empty lists are both stored unchanged.
             */
            public void setSortExpress(List<String> SortExpress) {
                this.SortExpress = SortExpress;
            }

            public int getRowCount() {
                return RowCount;
            }

            public int getPageSize() {
                return PageSize;
            }

            public int getCurrentPageIndex() {
                return CurrentPageIndex;
            }

            public List<String> getSortExpress() {
                return SortExpress;
            }
        }

        /**
         * One order row. The field order in writeToParcel and in ListEntity(Parcel) must stay
         * identical, because a Parcel carries no field names and values are read back purely by
         * position.
         */
        public static class ListEntity implements Parcelable {
            /**
             * The numeric fields are all primitives, so unset numbers read 0 or 0.0, while every
             * String field reads null.
             */
            private int Id;
            private String ProductId;
            private String ProductName;
            private String PDescription;
            private String ProductImg;
            /**
             * UserId, UName, UIdCardNO and UMobile are handled like any other String and are
             * written into the Parcel as plain text by writeToParcel.
             */
            private String UserId;
            private String UName;
            private String UIdCardNO;
            private String UMobile;
            private double Amount;// 银行申请的额度
            private double ProductRate; // 应该是银行的利率
            private int LoanMonth;
            private String Province;// 用户的所在省份
            private String City; // 用户所在城市
            private String Profession;
            private double Salary;
            private String PayType;
            /**
             * OtherInfo is a single String, and this class does not parse any structure inside it.
             */
            private String OtherInfo;
            private double SuccAmount;// 拿到的额度
            private int SuccMonth;
            private double SuccRate;
            private int SuccState;
            /**
             * SuccTime and CreateTime stay raw strings with no date parsing here, so callers
             * convert them themselves.
             */
            private String SuccTime;
            private String ResultDescription;
            private int QCount;
            private String CreateTime;

            public int getId() {
                return Id;
            }

            public void setId(int id) {
                Id = id;
            }

            public String getProductId() {
                return ProductId;
            }

            public void setProductId(String productId) {
                ProductId = productId;
            }

            public String getProductName() {
                return ProductName;
            }

            public void setProductName(String productName) {
                ProductName = productName;
            }

            public String getPDescription() {
                return PDescription;
            }

            public void setPDescription(String PDescription) {
                this.PDescription = PDescription;
            }

            public String getProductImg() {
                return ProductImg;
            }

            public void setProductImg(String productImg) {
                ProductImg = productImg;
            }

            public String getUserId() {
                return UserId;
            }

            public void setUserId(String userId) {
                UserId = userId;
            }

            public String getUName() {
                return UName;
            }

            public void setUName(String UName) {
                this.UName = UName;
            }

            public String getUIdCardNO() {
                return UIdCardNO;
            }

            public void setUIdCardNO(String UIdCardNO) {
                this.UIdCardNO = UIdCardNO;
            }

            public String getUMobile() {
                return UMobile;
            }

            public void setUMobile(String UMobile) {
                this.UMobile = UMobile;
            }

            public double getAmount() {
                return Amount;
            }

            public void setAmount(double amount) {
                Amount = amount;
            }

            public double getProductRate() {
                return ProductRate;
            }

            public void setProductRate(double productRate) {
                ProductRate = productRate;
            }

            public int getLoanMonth() {
                return LoanMonth;
            }

            public void setLoanMonth(int loanMonth) {
                LoanMonth = loanMonth;
            }

            public String getProvince() {
                return Province;
            }

            public void setProvince(String province) {
                Province = province;
            }

            public String getCity() {
                return City;
            }

            public void setCity(String city) {
                City = city;
            }

            public String getProfession() {
                return Profession;
            }

            public void setProfession(String profession) {
                Profession = profession;
            }

            public double getSalary() {
                return Salary;
            }

            public void setSalary(double salary) {
                Salary = salary;
            }

            public String getPayType() {
                return PayType;
            }

            public void setPayType(String payType) {
                PayType = payType;
            }

            public String getOtherInfo() {
                return OtherInfo;
            }

            public void setOtherInfo(String otherInfo) {
                OtherInfo = otherInfo;
            }

            public double getSuccAmount() {
                return SuccAmount;
            }

            public void setSuccAmount(double succAmount) {
                SuccAmount = succAmount;
            }

            public int getSuccMonth() {
                return SuccMonth;
            }

            public void setSuccMonth(int succMonth) {
                SuccMonth = succMonth;
            }

            public double getSuccRate() {
                return SuccRate;
            }

            public void setSuccRate(double succRate) {
                SuccRate = succRate;
            }

            public int getSuccState() {
                return SuccState;
            }

            public void setSuccState(int succState) {
                SuccState = succState;
            }

            public String getSuccTime() {
                return SuccTime;
            }

            public void setSuccTime(String succTime) {
                SuccTime = succTime;
            }

            public String getResultDescription() {
                return ResultDescription;
            }

            public void setResultDescription(String resultDescription) {
                ResultDescription = resultDescription;
            }

            public int getQCount() {
                return QCount;
            }

            public void setQCount(int QCount) {
                this.QCount = QCount;
            }

            public String getCreateTime() {
                return CreateTime;
            }

            public void setCreateTime(String createTime) {
                CreateTime = createTime;
            }

            /**
             * Returns 0 because no field is a file descriptor. Android reads this bitmask to flag
             * special contents.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes all 26 fields in declaration order: ints with writeInt, doubles with
             * writeDouble and Strings with writeString, which also accepts null. A new field must
             * be added here and in ListEntity(Parcel) at the same position. For example, adding a
             * String write right after Id with no matching read makes ProductId receive the new
             * value and ProductName receive the product id, and every later value lands one slot
             * off.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.Id);
                dest.writeString(this.ProductId);
                dest.writeString(this.ProductName);
                dest.writeString(this.PDescription);
                dest.writeString(this.ProductImg);
                dest.writeString(this.UserId);
                dest.writeString(this.UName);
                dest.writeString(this.UIdCardNO);
                dest.writeString(this.UMobile);
                dest.writeDouble(this.Amount);
                dest.writeDouble(this.ProductRate);
                dest.writeInt(this.LoanMonth);
                dest.writeString(this.Province);
                dest.writeString(this.City);
                dest.writeString(this.Profession);
                dest.writeDouble(this.Salary);
                dest.writeString(this.PayType);
                dest.writeString(this.OtherInfo);
                dest.writeDouble(this.SuccAmount);
                dest.writeInt(this.SuccMonth);
                dest.writeDouble(this.SuccRate);
                dest.writeInt(this.SuccState);
                dest.writeString(this.SuccTime);
                dest.writeString(this.ResultDescription);
                dest.writeInt(this.QCount);
                dest.writeString(this.CreateTime);
            }

            /**
             * Kept public because declaring the Parcel constructor removes Java's implicit
             * no-argument one. Code that builds a row with new ListEntity() or by reflection needs
             * it.
             */
            public ListEntity() {
            }

            /**
             * Rebuilds a row by reading the Parcel in exactly the order writeToParcel wrote it.
             * readString returns null wherever null was written, and primitives come back
             * unchanged. Being protected, it is reached from outside the package and subclasses
             * only through CREATOR.
             */
            protected ListEntity(Parcel in) {
                this.Id = in.readInt();
                this.ProductId = in.readString();
                this.ProductName = in.readString();
                this.PDescription = in.readString();
                this.ProductImg = in.readString();
                this.UserId = in.readString();
                this.UName = in.readString();
                this.UIdCardNO = in.readString();
                this.UMobile = in.readString();
                this.Amount = in.readDouble();
                this.ProductRate = in.readDouble();
                this.LoanMonth = in.readInt();
                this.Province = in.readString();
                this.City = in.readString();
                this.Profession = in.readString();
                this.Salary = in.readDouble();
                this.PayType = in.readString();
                this.OtherInfo = in.readString();
                this.SuccAmount = in.readDouble();
                this.SuccMonth = in.readInt();
                this.SuccRate = in.readDouble();
                this.SuccState = in.readInt();
                this.SuccTime = in.readString();
                this.ResultDescription = in.readString();
                this.QCount = in.readInt();
                this.CreateTime = in.readString();
            }

            /**
             * Android looks up this public static final field named CREATOR by reflection when
             * unmarshalling a ListEntity. Renaming it or making it non-static breaks reading rows
             * back from a Parcel.
             */
            public static final Creator<ListEntity> CREATOR = new Creator<ListEntity>() {
                @Override
                public ListEntity createFromParcel(Parcel source) {
                    return new ListEntity(source);
                }

                @Override
                public ListEntity[] newArray(int size) {
                    return new ListEntity[size];
                }
            };
        }
    }
}
