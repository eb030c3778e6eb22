/*
 * Holds a result envelope made of an int result, a message, an error code string, and a nested
 * ReturnValueBean with one person's details, two contacts and image references. The outer type and
 * its nested bean are plain mutable holders with no validation. Every setter stores its argument
 * as given, including null, and every getter returns the stored value. Both types implement
 * Serializable, so an instance with a filled ReturnValue can be written whole through Java object
 * serialization, and toString renders the four envelope fields as text.
 */
package com.velvaren.credit.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class structure;
 * adding, removing or retyping a field changes it, and instances serialized before the change can
 * then no longer be read back.
 */
public class UserBasicInfo implements Serializable {

    /**
     * A primitive int, so an envelope that was never given a result reports 0 rather than null,
     * and callers cannot tell an unset result from an explicit 0.
     */
    private int Result;
    private String Msg;
    /**
     * Stays null until setReturnValue is called, and getReturnValue applies no default, so callers
     * must check for null before reading nested fields.
     */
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
     * Static, so it can be created without an outer instance and holds no reference to one; it
     * must stay Serializable, or serializing the outer object fails whenever ReturnValue is
     * non-null.
     */
    public static class ReturnValueBean implements Serializable{

        private int Id;
        private String RealityName;
        private String IdCard;
        /**
         * Money and Quota are binary doubles, so amounts such as 0.1 are not held exactly; Limit
         * is a whole-number int; all three read 0 when never set.
         */
        private double Money;
        private int Limit;
        private double Quota;
        private int Level;
        /**
         * SocialSecurity through Years are ints with no range checks; any value, including a
         * negative one, is stored as passed, and an unset one reads as 0.
         */
        private int SocialSecurity;
        private int Vehicle;
        private int House;
        private int Career;
        private String CareerOperate;
        private int Years;
        private int UserId;
        private String UserName;
        private String CreateTime;
        /**
         * Two independent contact slots, A and B, each made of a relationship int plus person and
         * mobile strings; filling B does not require filling A.
         */
        private int ContactRelationshipA;
        private String ContactPersonA;
        private String ContactMobileA;
        private int ContactRelationshipB;
        private String ContactPersonB;
        private String ContactMobileB;
        private int ContactStatu;
        private String IdCardImg1;
        private String IdCardImg2;
        private String IdCardImg3;
        private int IdCardImgStatu;
        private int IdentifyStae;

        private String ImgInfo;

        public String getImgInfo() {
            return ImgInfo;
        }

        public void setImgInfo(String imgInfo) {
            // No this. prefix is needed because the parameter imgInfo and the field ImgInfo differ
            // in case; renaming the parameter to ImgInfo would make this assignment write the
            // parameter to itself and leave the field unchanged.
            ImgInfo = imgInfo;
        }

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getRealityName() {
            return RealityName;
        }

        public void setRealityName(String RealityName) {
            this.RealityName = RealityName;
        }

        public String getIdCard() {
            return IdCard;
        }

        public void setIdCard(String IdCard) {
            this.IdCard = IdCard;
        }

        public double getMoney() {
            return Money;
        }

        public void setMoney(double Money) {
            this.Money = Money;
        }

        public int getLimit() {
            return Limit;
        }

        public void setLimit(int Limit) {
            this.Limit = Limit;
        }

        public double getQuota() {
            return Quota;
        }

        public void setQuota(double Quota) {
            this.Quota = Quota;
        }

        public int getLevel() {
            return Level;
        }

        public void setLevel(int Level) {
            this.Level = Level;
        }

        public int getSocialSecurity() {
            return SocialSecurity;
        }

        public void setSocialSecurity(int SocialSecurity) {
            this.SocialSecurity = SocialSecurity;
        }

        public int getVehicle() {
            return Vehicle;
        }

        public void setVehicle(int Vehicle) {
            this.Vehicle = Vehicle;
        }

        public int getHouse() {
            return House;
        }

        public void setHouse(int House) {
            this.House = House;
        }

        public int getCareer() {
            return Career;
        }

        public void setCareer(int Career) {
            this.Career = Career;
        }

        public String getCareerOperate() {
            return CareerOperate;
        }

        public void setCareerOperate(String CareerOperate) {
            this.CareerOperate = CareerOperate;
        }

        public int getYears() {
            return Years;
        }

        public void setYears(int Years) {
            this.Years = Years;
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

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public int getContactRelationshipA() {
            return ContactRelationshipA;
        }

        public void setContactRelationshipA(int ContactRelationshipA) {
            this.ContactRelationshipA = ContactRelationshipA;
        }

        public String getContactPersonA() {
            return ContactPersonA;
        }

        public void setContactPersonA(String ContactPersonA) {
            this.ContactPersonA = ContactPersonA;
        }

        public String getContactMobileA() {
            return ContactMobileA;
        }

        public void setContactMobileA(String ContactMobileA) {
            this.ContactMobileA = ContactMobileA;
        }

        public int getContactRelationshipB() {
            return ContactRelationshipB;
        }

        public void setContactRelationshipB(int ContactRelationshipB) {
            this.ContactRelationshipB = ContactRelationshipB;
        }

        public String getContactPersonB() {
            return ContactPersonB;
        }

        public void setContactPersonB(String ContactPersonB) {
            this.ContactPersonB = ContactPersonB;
        }

        public String getContactMobileB() {
            return ContactMobileB;
        }

        public void setContactMobileB(String ContactMobileB) {
            this.ContactMobileB = ContactMobileB;
        }

        public int getContactStatu() {
            return ContactStatu;
        }

        public void setContactStatu(int ContactStatu) {
            this.ContactStatu = ContactStatu;
        }

        public String getIdCardImg1() {
            return IdCardImg1;
        }

        public void setIdCardImg1(String IdCardImg1) {
            this.IdCardImg1 = IdCardImg1;
        }

        public String getIdCardImg2() {
            return IdCardImg2;
        }

        public void setIdCardImg2(String IdCardImg2) {
            this.IdCardImg2 = IdCardImg2;
        }

        public String getIdCardImg3() {
            return IdCardImg3;
        }

        public void setIdCardImg3(String IdCardImg3) {
            this.IdCardImg3 = IdCardImg3;
        }

        public int getIdCardImgStatu() {
            return IdCardImgStatu;
        }

        public void setIdCardImgStatu(int IdCardImgStatu) {
            this.IdCardImgStatu = IdCardImgStatu;
        }

        public int getIdentifyStae() {
            return IdentifyStae;
        }

        public void setIdentifyStae(int IdentifyStae) {
            this.IdentifyStae = IdentifyStae;
        }
    }

    /**
     * Concatenates the fields, so a null Msg or errorCode prints as 'null' inside quotes, and
     * ReturnValue is printed through ReturnValueBean's inherited Object.toString, which shows the
     * class name and hash code, not person fields. Example: Result 1, Msg "ok", no ReturnValue and
     * no errorCode give UserBasicInfo{Result=1, Msg='ok', ReturnValue=null, errorCode='null'}.
     */
    @Override
    public String toString() {
        return "UserBasicInfo{" +
                "Result=" + Result +
                ", Msg='" + Msg + '\'' +
                ", ReturnValue=" + ReturnValue +
                ", errorCode='" + errorCode + '\'' +
                '}';
    }
}
