/*
 * Holds the details of one card-application order as Strings plus boxed Integer and Double fields,
 * each reached through a plain getter and setter pair. It implements Serializable, and every field
 * is a String or a boxed number, so a whole object can be written with Java serialization. Boxed
 * types let an absent value stay null instead of becoming 0, so callers must check for null before
 * unboxing.
 */
package com.velvaren.credit.bean;

import java.io.Serializable;

public class CreditOrderInfo implements Serializable {
    /**
     * Every numeric field is a wrapper type and can be null. Assigning a null getId() or
     * getAmount() result to an int or double throws NullPointerException.
     */
    private Integer Id;
    private String ProductId;
    private String ProductName;
    private String ProductImg;
    private String PDescription;
    private Double PPrice;
    private String UserId;
    private String UName;
    /**
     * Amount, SuccAmount, SuccRate, SuccFee and SuccOtherFee are Doubles. No rounding happens
     * here, so money values keep whatever binary precision a double carries.
     */
    private Double Amount;
    /**
     * LoanDate is an Integer, unlike the String SuccTime and CreateTime, and the class does not
     * convert between them.
     */
    private Integer LoanDate;
    private String Province;
    private String City;
    private String Profession;
    private String OtherInfo;
    private Double SuccAmount;
    private Integer SuccMonth;
    private Double SuccRate;
    /**
     * SuccRate, SuccFee and SuccOtherFee each have their own Integer type field. The codes are
     * stored but given no meaning here, so interpretation rests with callers.
     */
    private Integer SuccRateType;
    private Double SuccFee;
    private Integer SuccFeeType;
    private Double SuccOtherFee;
    private Integer SuccOtherFeeType;
    private Integer SuccState;
    /**
     * SuccTime and CreateTime are raw Strings, and no parsing happens in this class.
     */
    private String SuccTime;
    private String ResultDescription;
    /**
     * PlatformType is an Integer code whose values are not defined in this class.
     */
    private Integer PlatformType;
    private String CreateTime;

    /**
     * Getters return the stored wrapper objects as is, including null.
     */
    public Integer getId() {
        return Id;
    }

    /**
     * Setters accept null and store it, which clears the value.
     */
    public void setId(Integer id) {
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

    public String getProductImg() {
        return ProductImg;
    }

    public void setProductImg(String productImg) {
        ProductImg = productImg;
    }

    public String getPDescription() {
        return PDescription;
    }

    public void setPDescription(String PDescription) {
        this.PDescription = PDescription;
    }

    public Double getPPrice() {
        return PPrice;
    }

    public void setPPrice(Double PPrice) {
        this.PPrice = PPrice;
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

    public Double getAmount() {
        return Amount;
    }

    public void setAmount(Double amount) {
        Amount = amount;
    }

    public Integer getLoanDate() {
        return LoanDate;
    }

    public void setLoanDate(Integer loanDate) {
        LoanDate = loanDate;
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

    public String getOtherInfo() {
        return OtherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        OtherInfo = otherInfo;
    }

    public Double getSuccAmount() {
        return SuccAmount;
    }

    public void setSuccAmount(Double succAmount) {
        SuccAmount = succAmount;
    }

    public Integer getSuccMonth() {
        return SuccMonth;
    }

    public void setSuccMonth(Integer succMonth) {
        SuccMonth = succMonth;
    }

    public Double getSuccRate() {
        return SuccRate;
    }

    public void setSuccRate(Double succRate) {
        SuccRate = succRate;
    }

    public Integer getSuccRateType() {
        return SuccRateType;
    }

    public void setSuccRateType(Integer succRateType) {
        SuccRateType = succRateType;
    }

    public Double getSuccFee() {
        return SuccFee;
    }

    public void setSuccFee(Double succFee) {
        SuccFee = succFee;
    }

    public Integer getSuccFeeType() {
        return SuccFeeType;
    }

    public void setSuccFeeType(Integer succFeeType) {
        SuccFeeType = succFeeType;
    }

    public Double getSuccOtherFee() {
        return SuccOtherFee;
    }

    public void setSuccOtherFee(Double succOtherFee) {
        SuccOtherFee = succOtherFee;
    }

    public Integer getSuccOtherFeeType() {
        return SuccOtherFeeType;
    }

    public void setSuccOtherFeeType(Integer succOtherFeeType) {
        SuccOtherFeeType = succOtherFeeType;
    }

    public Integer getSuccState() {
        return SuccState;
    }

    public void setSuccState(Integer succState) {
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

    public Integer getPlatformType() {
        return PlatformType;
    }

    public void setPlatformType(Integer platformType) {
        PlatformType = platformType;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }
}
