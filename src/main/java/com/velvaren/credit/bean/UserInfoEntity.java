package com.velvaren.credit.bean;

/**
 * Response of api/user/getuser mapped whole by UserInfoParser: ReturnValue holds the UserInfo
 * record ({"Result":1,"Msg":"","errorCode":"","ReturnValue":{"Id":1,"Name":...}}).
 */
public class UserInfoEntity {

    private UserInfo ReturnValue;

    public UserInfo getReturnValue() {
        return ReturnValue;
    }
}
