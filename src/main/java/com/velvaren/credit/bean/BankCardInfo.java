/*
 * Holds one bank card record: identifiers, province and city names, bank address, card number and
 * creation time as strings, plus a nullable default flag. The fields are public, and each getter
 * or setter only reads or assigns the matching field, so direct field access and accessor calls
 * see the same state. Implementing Serializable lets the whole record travel through Java object
 * serialization.
 */
package com.velvaren.credit.bean;

import java.io.Serializable;

/**
 * 银行卡信息
 */
public class BankCardInfo implements Serializable {
    public String Id;
    public String UserID;
    public String ProvinceName;
    public String CityName;
    public String BankId;
    public String BankAddress;
    public String BankCardNumber;
    public String CreateTime;
    /**
     * A boxed Boolean, so it is null until set; unboxing the result of getIsDefault() into a
     * boolean in that state throws NullPointerException.
     */
    public Boolean IsDefault;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getBankId() {
        return BankId;
    }

    public void setBankId(String bankId) {
        BankId = bankId;
    }

    public String getBankAddress() {
        return BankAddress;
    }

    public void setBankAddress(String bankAddress) {
        BankAddress = bankAddress;
    }

    public String getBankCardNumber() {
        return BankCardNumber;
    }

    public void setBankCardNumber(String bankCardNumber) {
        BankCardNumber = bankCardNumber;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public Boolean getIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        IsDefault = isDefault;
    }

    @Override
    public String toString() {
        // Joins the fields into one string in declaration order; a null field prints as the text
        // null.
        return "BankCardInfo [Id=" + Id + ", UserID=" + UserID
                + ", ProvinceName=" + ProvinceName + ", CityName=" + CityName
                + ", BankId=" + BankId + ", BankAddress=" + BankAddress
                + ", BankCardNumber=" + BankCardNumber + ", CreateTime=" +
                CreateTime + ", IsDefault=" + IsDefault + "]";
    }
}
