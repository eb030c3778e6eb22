/*
 * Holds one user account record as mutable properties, mostly strings with some boxed Integer and
 * Boolean values, plus an open map for name-value pairs that have no declared field. Setters store
 * their arguments as given and getters return them without conversion or validation. IsShowUrl and
 * CpsStatus are public and have no accessors, so code reaches them directly. The extra-property
 * map is created with each object and exposed live through its getter.
 */
package com.velvaren.credit.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements Serializable with no serialVersionUID, so the computed identifier changes whenever
 * the fields change, and every non-transient field, including the extra-property map, is written
 * with the object.
 */
public class UserInfo implements Serializable {

    /**
     * Boxed Integer and Boolean fields start as null, unlike primitives, so an unset Id, CpsId,
     * Status, Types or flag can be told apart from 0 or false; auto-unboxing one of them while it
     * is null throws NullPointerException.
     */
    private Integer Id;
    private String RealityName;
    private String Name;
    private String PassWord;
    private String TempPassWord;
    private String Email;
    /**
     * The email validation state is a String, while the mobile, QQ and Alipay validation states
     * are Boolean, so the email state cannot be tested the same way as the other three;
     * Boolean.TRUE.equals works only for those three.
     */
    private String IsEmailValided;
    private String Telephone;
    private String Mobile;
    private Boolean IsMobileValided;
    private String Fax;
    private String Birthday;
    private String Sex;
    private String IdCard;
    private String CreateTime;
    private String LastLoginTime;
    /**
     * Balance, Freeze, SilverCoin and LoginCount are Strings, so any arithmetic on them needs a
     * parse first, and a null or non-numeric value fails at that parse rather than when it is set
     * here.
     */
    private String Balance;
    private String Freeze;
    private String SilverCoin;
    private String LastLoginIp;
    private String LoginCount;
    private String SecurityQuestion;
    private String SecurityAnswer;
    private String ComeForm;
    private String Address;
    private Integer CpsId;
    private String QQ;
    /**
     * Islock may be null; a test such as if (getIslock()) throws NullPointerException when it was
     * never set, while Boolean.TRUE.equals(getIslock()) treats an unset value as false.
     */
    private Boolean Islock;
    private String HeadImgUrl;
    private String PersonalizedURL;
    private String Province;
    private String City;
    private Integer Status;
    private String Remark;
    private String QQID;
    private Boolean IsQQValided;
    private String AlipayName;
    private String AlipayID;
    private Boolean IsAlipayValided;
    private Integer Types;
    /**
     * These two public fields skip the getter and setter pattern used by the rest, so JavaBeans
     * introspection, which finds properties through accessors, does not report them, while tools
     * that read public fields do.
     */
    public Boolean IsShowUrl;
    public String CpsStatus;

    public Integer getId() {
        return Id;
    }

    public void setId(Integer Id) {
        this.Id = Id;
    }

    public String getRealityName() {
        return RealityName;
    }

    public void setRealityName(String RealityName) {
        this.RealityName = RealityName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getPassWord() {
        return PassWord;
    }

    public void setPassWord(String PassWord) {
        this.PassWord = PassWord;
    }

    public String getTempPassWord() {
        return TempPassWord;
    }

    public void setTempPassWord(String TempPassWord) {
        this.TempPassWord = TempPassWord;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getIsEmailValided() {
        return IsEmailValided;
    }

    public void setIsEmailValided(String IsEmailValided) {
        this.IsEmailValided = IsEmailValided;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String Telephone) {
        this.Telephone = Telephone;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String Mobile) {
        this.Mobile = Mobile;
    }

    public Boolean getIsMobileValided() {
        return IsMobileValided;
    }

    public void setIsMobileValided(Boolean IsMobileValided) {
        this.IsMobileValided = IsMobileValided;
    }

    public String getFax() {
        return Fax;
    }

    public void setFax(String Fax) {
        this.Fax = Fax;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String Birthday) {
        this.Birthday = Birthday;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String Sex) {
        this.Sex = Sex;
    }

    public String getIdCard() {
        return IdCard;
    }

    public void setIdCard(String IdCard) {
        this.IdCard = IdCard;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getLastLoginTime() {
        return LastLoginTime;
    }

    public void setLastLoginTime(String LastLoginTime) {
        this.LastLoginTime = LastLoginTime;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String Balance) {
        this.Balance = Balance;
    }

    public String getFreeze() {
        return Freeze;
    }

    public void setFreeze(String Freeze) {
        this.Freeze = Freeze;
    }

    public String getSilverCoin() {
        return SilverCoin;
    }

    public void setSilverCoin(String SilverCoin) {
        this.SilverCoin = SilverCoin;
    }

    public String getLastLoginIp() {
        return LastLoginIp;
    }

    public void setLastLoginIp(String LastLoginIp) {
        this.LastLoginIp = LastLoginIp;
    }

    public String getLoginCount() {
        return LoginCount;
    }

    public void setLoginCount(String LoginCount) {
        this.LoginCount = LoginCount;
    }

    public String getSecurityQuestion() {
        return SecurityQuestion;
    }

    public void setSecurityQuestion(String SecurityQuestion) {
        this.SecurityQuestion = SecurityQuestion;
    }

    public String getSecurityAnswer() {
        return SecurityAnswer;
    }

    public void setSecurityAnswer(String SecurityAnswer) {
        this.SecurityAnswer = SecurityAnswer;
    }

    public String getComeForm() {
        return ComeForm;
    }

    public void setComeForm(String ComeForm) {
        this.ComeForm = ComeForm;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public Integer getCpsId() {
        return CpsId;
    }

    public void setCpsId(Integer CpsId) {
        this.CpsId = CpsId;
    }

    public String getQQ() {
        return QQ;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public Boolean getIslock() {
        return Islock;
    }

    public void setIslock(Boolean Islock) {
        this.Islock = Islock;
    }

    public String getHeadImgUrl() {
        return HeadImgUrl;
    }

    public void setHeadImgUrl(String HeadImgUrl) {
        this.HeadImgUrl = HeadImgUrl;
    }

    public String getPersonalizedURL() {
        return PersonalizedURL;
    }

    public void setPersonalizedURL(String PersonalizedURL) {
        this.PersonalizedURL = PersonalizedURL;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public String getQQID() {
        return QQID;
    }

    public void setQQID(String QQID) {
        this.QQID = QQID;
    }

    public Boolean getIsQQValided() {
        return IsQQValided;
    }

    public void setIsQQValided(Boolean IsQQValided) {
        this.IsQQValided = IsQQValided;
    }

    public String getAlipayName() {
        return AlipayName;
    }

    public void setAlipayName(String AlipayName) {
        this.AlipayName = AlipayName;
    }

    public String getAlipayID() {
        return AlipayID;
    }

    public void setAlipayID(String AlipayID) {
        this.AlipayID = AlipayID;
    }

    public Boolean getIsAlipayValided() {
        return IsAlipayValided;
    }

    public void setIsAlipayValided(Boolean IsAlipayValided) {
        this.IsAlipayValided = IsAlipayValided;
    }

    public Integer getTypes() {
        return Types;
    }

    public void setTypes(Integer Types) {
        this.Types = Types;
    }

    /**
     * Initialized at declaration, so each newly constructed instance starts with an empty,
     * non-null map; as a HashMap it gives no defined iteration order and accepts a null key or
     * null values.
     */
    private Map<String, String> additionalProperties =new HashMap<String, String>();


    /**
     * Returns the map itself rather than a copy, so entries a caller adds or removes change this
     * object's contents directly.
     */
    public Map<String, String> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Each call puts one entry, and a repeated name replaces the earlier value:
     * setAdditionalProperty("a", "1") followed by setAdditionalProperty("a", "2") leaves the
     * single entry a=2.
     */
    public void setAdditionalProperty(String name, String value) {
        this.additionalProperties.put(name, value);
    }
}
