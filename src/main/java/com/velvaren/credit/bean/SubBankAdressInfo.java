/*
 * Holds one bank branch; the four private fields have setters only, so BankName is the one value
 * other code can read back.
 */
package com.velvaren.credit.bean;

/**
 * A bank branch of api/user/banklist ({"Id","ProvinceName","CityName","BankType","BankName"}).
 * BankName is public because SubBankListAdapter reads the field directly.
 */
public class SubBankAdressInfo {

    private String Id;
    private String ProvinceName;
    private String CityName;
    private String BankType;
    /**
     * Reading this field directly or through getBankName gives the same value.
     */
    public String BankName;

    public void setId(String id) {
        Id = id;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public void setBankType(String bankType) {
        BankType = bankType;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }
}
