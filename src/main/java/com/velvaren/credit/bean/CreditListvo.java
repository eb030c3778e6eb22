/*
 * Models a paged response of loan product rows as Parcelable objects, so the whole tree can be
 * carried in an Android Parcel. CreditListvo holds a result code, message, error code and a
 * ReturnValueEntity, which holds a PageEntity and a list of ListEntity rows. Each class flattens
 * itself in writeToParcel and rebuilds itself in a protected Parcel constructor reached through
 * its static CREATOR; a parent hands its children to writeParcelable or writeList and reads them
 * back with the child's class loader. A Parcel is a flat stream without field names, so in every
 * class the reads must follow the writes in the same order and types.
 */
package com.velvaren.credit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CreditListvo implements Parcelable {

    /**
     * These four private fields are exactly the ones writeToParcel flattens; outside code reaches
     * them only through the accessors.
     */
    private int Result;
    private String Msg;
    private ReturnValueEntity ReturnValue;
    private String errorCode;

    public int getResult() {
        return Result;
    }

    /**
     * The parameter shadows the field, hence this.; removing it would leave the field unchanged.
     */
    public void setResult(int Result) {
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
     * Returns 0, meaning the flattened content carries no file descriptors; the fields are ints,
     * strings and nested Parcelables.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is int, string, parcelable, string; the Parcel constructor reads in
        // exactly this order, so inserting or reordering a field here needs the same change there.
        dest.writeInt(this.Result);
        dest.writeString(this.Msg);
        // writeParcelable stores the class name before the entity's own data and stores a null
        // marker when ReturnValue is null, which readParcelable turns back into null; the flags
        // are passed on unchanged.
        dest.writeParcelable(this.ReturnValue, flags);
        dest.writeString(this.errorCode);
    }

    /**
     * The no-argument constructor leaves every field at its default, for code that fills the
     * object through setters.
     */
    public CreditListvo() {
    }

    /**
     * Mirrors writeToParcel field by field. Each read consumes the next value in the stream, so a
     * read out of order would take another field's bytes; reading Msg first, for example, would
     * treat the int Result as string data.
     */
    protected CreditListvo(Parcel in) {
        this.Result = in.readInt();
        this.Msg = in.readString();
        // The class loader lets readParcelable resolve the class name that writeParcelable stored
        // back to ReturnValueEntity.
        this.ReturnValue = in.readParcelable(ReturnValueEntity.class.getClassLoader());
        this.errorCode = in.readString();
    }

    /**
     * Android needs a public static CREATOR on a Parcelable to rebuild it; createFromParcel simply
     * calls the protected constructor.
     */
    public static final Parcelable.Creator<CreditListvo> CREATOR = new Parcelable.Creator<CreditListvo>() {
        @Override
        public CreditListvo createFromParcel(Parcel source) {
            return new CreditListvo(source);
        }

        @Override
        public CreditListvo[] newArray(int size) {
            // Only allocates the array; every slot starts as null and is filled by the caller.
            return new CreditListvo[size];
        }
    };

    /**
     * A Parcelable in its own right, so CreditListvo can nest it with writeParcelable.
     */
    public static class ReturnValueEntity implements Parcelable {

        private PageEntity page;
        private List<ListEntity> list;

        public PageEntity getPage() {
            return page;
        }

        public void setPage(PageEntity page) {
            this.page = page;
        }

        public List<ListEntity> getList() {
            return list;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // page goes first as a Parcelable, then the list through writeList, which writes the
            // element count and then each element as a tagged value, so ListEntity items are
            // stored as Parcelables with their class name.
            dest.writeParcelable(this.page, flags);
            dest.writeList(this.list);
        }

        public ReturnValueEntity() {
        }

        /**
         * Reads page and then list, the same order as writeToParcel.
         */
        protected ReturnValueEntity(Parcel in) {
            this.page = in.readParcelable(PageEntity.class.getClassLoader());
            // readList appends into an existing list, so a fresh ArrayList is created first; the
            // restored field is therefore an ArrayList whatever List type was written.
            this.list = new ArrayList<ListEntity>();
            // The class loader is used to resolve the ListEntity class name stored with each
            // element.
            in.readList(this.list, ListEntity.class.getClassLoader());
        }

        public static final Parcelable.Creator<ReturnValueEntity> CREATOR = new Parcelable.Creator<ReturnValueEntity>() {
            @Override
            public ReturnValueEntity createFromParcel(Parcel source) {
                return new ReturnValueEntity(source);
            }

            @Override
            public ReturnValueEntity[] newArray(int size) {
                return new ReturnValueEntity[size];
            }
        };

        /**
         * Holds the paging parameters; it is Parcelable so ReturnValueEntity can write it with
         * writeParcelable.
         */
        public static class PageEntity implements Parcelable {

            private boolean Paging;
            private int ApplicationId;
            private int RowCount;
            private int PageSize;
            private int CurrentPageIndex;
            private List<String> SortExpress;

            public boolean isPaging() {
                return Paging;
            }

            /**
             * The parameter shadows the field again, so this. is required.
             */
            public void setPaging(boolean Paging) {
                this.Paging = Paging;
            }

            public int getApplicationId() {
                return ApplicationId;
            }

            public void setApplicationId(int ApplicationId) {
                this.ApplicationId = ApplicationId;
            }

            public int getRowCount() {
                return RowCount;
            }

            public void setRowCount(int RowCount) {
                this.RowCount = RowCount;
            }

            public int getPageSize() {
                return PageSize;
            }

            public void setPageSize(int PageSize) {
                this.PageSize = PageSize;
            }

            public int getCurrentPageIndex() {
                return CurrentPageIndex;
            }

            public void setCurrentPageIndex(int CurrentPageIndex) {
                this.CurrentPageIndex = CurrentPageIndex;
            }

            public List<String> getSortExpress() {
                return SortExpress;
            }

            public void setSortExpress(List<String> SortExpress) {
                this.SortExpress = SortExpress;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Paging is stored as one byte, true as 1 and false as 0; the constructor treats
                // any nonzero byte as true.
                dest.writeByte(this.Paging ? (byte) 1 : (byte) 0);
                dest.writeInt(this.ApplicationId);
                dest.writeInt(this.RowCount);
                dest.writeInt(this.PageSize);
                dest.writeInt(this.CurrentPageIndex);
                // writeStringList stores the count and then each string; a null list is written as
                // a negative count, which createStringArrayList reads back as null.
                dest.writeStringList(this.SortExpress);
            }

            public PageEntity() {
            }

            /**
             * Example: Paging true, ApplicationId 3 and RowCount 40 are written as byte 1, int 3
             * and int 40; these reads take them back in that order, and 1 != 0 gives true.
             */
            protected PageEntity(Parcel in) {
                this.Paging = in.readByte() != 0;
                this.ApplicationId = in.readInt();
                this.RowCount = in.readInt();
                this.PageSize = in.readInt();
                this.CurrentPageIndex = in.readInt();
                // createStringArrayList builds a new ArrayList from the stored strings, so the
                // restored list is a different object from the one that was written.
                this.SortExpress = in.createStringArrayList();
            }

            public static final Parcelable.Creator<PageEntity> CREATOR = new Parcelable.Creator<PageEntity>() {
                @Override
                public PageEntity createFromParcel(Parcel source) {
                    return new PageEntity(source);
                }

                @Override
                public PageEntity[] newArray(int size) {
                    return new PageEntity[size];
                }
            };
        }

        /**
         * One loan product row mixing int, double, String and boolean fields; the parcel code
         * writes each field it handles with the typed call that matches its Java type.
         */
        public static class ListEntity implements Parcelable {

            private int Id;
            private String LoanCompany;
            private String LoanName;
            private String LoanRemark;
            private String LoanImage;
            private int LoanType;
            /**
             * QuotaMin and QuotaMax are separate doubles stored as given; nothing here checks that
             * QuotaMin is not above QuotaMax.
             */
            private double QuotaMin;
            private double QuotaMax;
            /**
             * LimitMin/LimitMax, and further down LoanTimeMin/LoanTimeMax, are likewise stored as
             * given with no ordering check.
             */
            private int LimitMin;
            private int LimitMax;
            private int RateType;
            private double LoanRate;
            private double LoanFee;
            private int LoanFeeType;
            private double OtherFee;
            private int OtherFeeType;
            private int LoanTimeType;
            private int LoanTimeMin;
            private int LoanTimeMax;
            private String CreateTime;
            private String InterestRate;
            private String Repayment;
            private String CommonProblem;
            private int Certification;
            private String ServiceCity;
            private int UserId;
            private String UserName;
            private double ProductPrice;
            /**
             * PState is a primitive boolean, so it is false unless set.
             */
            private boolean PState;
            private int ApplicantNum;
            private int ApplicantNumOk;
            /**
             * These four String fields have their own accessors at the top of the class and are
             * null until set.
             */
            private String userInterest;
            private String userLimit;
            private String userAccount;
            private String userMoney;

            public String getUserInterest() {
                return userInterest;
            }

            public void setUserInterest(String userInterest) {
                this.userInterest = userInterest;
            }

            public String getUserLimit() {
                return userLimit;
            }

            public void setUserLimit(String userLimit) {
                this.userLimit = userLimit;
            }

            public String getUserAccount() {
                return userAccount;
            }

            public void setUserAccount(String userAccount) {
                this.userAccount = userAccount;
            }

            public String getUserMoney() {
                return userMoney;
            }

            public void setUserMoney(String userMoney) {
                this.userMoney = userMoney;
            }

            public int getId() {
                return Id;
            }

            public void setId(int Id) {
                this.Id = Id;
            }

            public String getLoanCompany() {
                return LoanCompany;
            }

            public void setLoanCompany(String LoanCompany) {
                this.LoanCompany = LoanCompany;
            }

            public String getLoanName() {
                return LoanName;
            }

            public void setLoanName(String LoanName) {
                this.LoanName = LoanName;
            }

            public String getLoanRemark() {
                return LoanRemark;
            }

            public void setLoanRemark(String LoanRemark) {
                this.LoanRemark = LoanRemark;
            }

            public String getLoanImage() {
                return LoanImage;
            }

            public void setLoanImage(String LoanImage) {
                this.LoanImage = LoanImage;
            }

            public int getLoanType() {
                return LoanType;
            }

            public void setLoanType(int LoanType) {
                this.LoanType = LoanType;
            }

            public double getQuotaMin() {
                return QuotaMin;
            }

            public void setQuotaMin(double QuotaMin) {
                this.QuotaMin = QuotaMin;
            }

            public double getQuotaMax() {
                return QuotaMax;
            }

            public void setQuotaMax(double QuotaMax) {
                this.QuotaMax = QuotaMax;
            }

            public int getLimitMin() {
                return LimitMin;
            }

            public void setLimitMin(int LimitMin) {
                this.LimitMin = LimitMin;
            }

            public int getLimitMax() {
                return LimitMax;
            }

            public void setLimitMax(int LimitMax) {
                this.LimitMax = LimitMax;
            }

            public int getRateType() {
                return RateType;
            }

            public void setRateType(int RateType) {
                this.RateType = RateType;
            }

            public double getLoanRate() {
                return LoanRate;
            }

            public void setLoanRate(double LoanRate) {
                this.LoanRate = LoanRate;
            }

            public double getLoanFee() {
                return LoanFee;
            }

            public void setLoanFee(double LoanFee) {
                this.LoanFee = LoanFee;
            }

            public int getLoanFeeType() {
                return LoanFeeType;
            }

            public void setLoanFeeType(int LoanFeeType) {
                this.LoanFeeType = LoanFeeType;
            }

            public double getOtherFee() {
                return OtherFee;
            }

            public void setOtherFee(double OtherFee) {
                this.OtherFee = OtherFee;
            }

            public int getOtherFeeType() {
                return OtherFeeType;
            }

            public void setOtherFeeType(int OtherFeeType) {
                this.OtherFeeType = OtherFeeType;
            }

            public int getLoanTimeType() {
                return LoanTimeType;
            }

            public void setLoanTimeType(int LoanTimeType) {
                this.LoanTimeType = LoanTimeType;
            }

            public int getLoanTimeMin() {
                return LoanTimeMin;
            }

            public void setLoanTimeMin(int LoanTimeMin) {
                this.LoanTimeMin = LoanTimeMin;
            }

            public int getLoanTimeMax() {
                return LoanTimeMax;
            }

            public void setLoanTimeMax(int LoanTimeMax) {
                this.LoanTimeMax = LoanTimeMax;
            }

            public String getCreateTime() {
                return CreateTime;
            }

            public void setCreateTime(String CreateTime) {
                this.CreateTime = CreateTime;
            }

            public String getInterestRate() {
                return InterestRate;
            }

            public void setInterestRate(String InterestRate) {
                this.InterestRate = InterestRate;
            }

            public String getRepayment() {
                return Repayment;
            }

            public void setRepayment(String Repayment) {
                this.Repayment = Repayment;
            }

            public String getCommonProblem() {
                return CommonProblem;
            }

            public void setCommonProblem(String CommonProblem) {
                this.CommonProblem = CommonProblem;
            }

            public int getCertification() {
                return Certification;
            }

            public void setCertification(int Certification) {
                this.Certification = Certification;
            }

            public String getServiceCity() {
                return ServiceCity;
            }

            public void setServiceCity(String ServiceCity) {
                this.ServiceCity = ServiceCity;
            }

            public int getUserId() {
                return UserId;
            }

            public void setUserId(int UserId) {
                this.UserId = UserId;
            }

            public String getUserName() {
                return UserName;
            }

            public void setUserName(String UserName) {
                this.UserName = UserName;
            }

            public double getProductPrice() {
                return ProductPrice;
            }

            public void setProductPrice(double ProductPrice) {
                this.ProductPrice = ProductPrice;
            }

            public boolean isPState() {
                return PState;
            }

            public void setPState(boolean PState) {
                this.PState = PState;
            }

            public int getApplicantNum() {
                return ApplicantNum;
            }

            public void setApplicantNum(int ApplicantNum) {
                this.ApplicantNum = ApplicantNum;
            }

            public int getApplicantNumOk() {
                return ApplicantNumOk;
            }

            public void setApplicantNumOk(int ApplicantNumOk) {
                this.ApplicantNumOk = ApplicantNumOk;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Writes in a fixed order that the Parcel constructor repeats exactly; adding a
                // field means writing it here and reading it at the same position there, with the
                // matching typed call.
                dest.writeInt(this.Id);
                dest.writeString(this.LoanCompany);
                dest.writeString(this.LoanName);
                dest.writeString(this.LoanRemark);
                dest.writeString(this.LoanImage);
                dest.writeInt(this.LoanType);
                // Doubles go through writeDouble and must be read with readDouble; reading one
                // with readInt would misalign every later field.
                dest.writeDouble(this.QuotaMin);
                dest.writeDouble(this.QuotaMax);
                dest.writeInt(this.LimitMin);
                dest.writeInt(this.LimitMax);
                dest.writeInt(this.RateType);
                dest.writeDouble(this.LoanRate);
                dest.writeDouble(this.LoanFee);
                dest.writeInt(this.LoanFeeType);
                dest.writeDouble(this.OtherFee);
                dest.writeInt(this.OtherFeeType);
                dest.writeInt(this.LoanTimeType);
                dest.writeInt(this.LoanTimeMin);
                dest.writeInt(this.LoanTimeMax);
                dest.writeString(this.CreateTime);
                dest.writeString(this.InterestRate);
                dest.writeString(this.Repayment);
                dest.writeString(this.CommonProblem);
                dest.writeInt(this.Certification);
                dest.writeString(this.ServiceCity);
                dest.writeInt(this.UserId);
                dest.writeString(this.UserName);
                dest.writeDouble(this.ProductPrice);
                // PState uses the same byte encoding as Paging: 1 for true, 0 for false.
                dest.writeByte(this.PState ? (byte) 1 : (byte) 0);
                dest.writeInt(this.ApplicantNum);
                dest.writeInt(this.ApplicantNumOk);
            }

            public ListEntity() {
            }

            /**
             * Reads back in the write order, from Id through ApplicantNumOk.
             */
            protected ListEntity(Parcel in) {
                this.Id = in.readInt();
                this.LoanCompany = in.readString();
                this.LoanName = in.readString();
                this.LoanRemark = in.readString();
                this.LoanImage = in.readString();
                this.LoanType = in.readInt();
                this.QuotaMin = in.readDouble();
                this.QuotaMax = in.readDouble();
                this.LimitMin = in.readInt();
                this.LimitMax = in.readInt();
                this.RateType = in.readInt();
                this.LoanRate = in.readDouble();
                this.LoanFee = in.readDouble();
                this.LoanFeeType = in.readInt();
                this.OtherFee = in.readDouble();
                this.OtherFeeType = in.readInt();
                this.LoanTimeType = in.readInt();
                this.LoanTimeMin = in.readInt();
                this.LoanTimeMax = in.readInt();
                this.CreateTime = in.readString();
                this.InterestRate = in.readString();
                this.Repayment = in.readString();
                this.CommonProblem = in.readString();
                this.Certification = in.readInt();
                this.ServiceCity = in.readString();
                this.UserId = in.readInt();
                this.UserName = in.readString();
                this.ProductPrice = in.readDouble();
                // Any nonzero byte gives true, so the 1 written for true restores as true.
                this.PState = in.readByte() != 0;
                this.ApplicantNum = in.readInt();
                this.ApplicantNumOk = in.readInt();
            }

            /**
             * When ReturnValueEntity reads its list, the class name stored with each element leads
             * to this CREATOR, which rebuilds each ListEntity.
             */
            public static final Parcelable.Creator<ListEntity> CREATOR = new Parcelable.Creator<ListEntity>() {
                @Override
                public ListEntity createFromParcel(Parcel source) {
                    return new ListEntity(source);
                }

                @Override
                public ListEntity[] newArray(int size) {
                    // Allocates an array of the requested size with every element null.
                    return new ListEntity[size];
                }
            };
        }

    }
}
