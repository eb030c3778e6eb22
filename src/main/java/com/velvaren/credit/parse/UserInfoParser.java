/*
 * Turns a reply into a UserInfoEntity by reading the whole text, unlike the other parsers, which
 * read only a ReturnValue field. It yields null for null or empty input and for any Result other
 * than 1. It also yields null on any parse error, because the error is caught and printed rather
 * than thrown.
 */
package com.velvaren.credit.parse;

import android.text.TextUtils;

import com.velvaren.credit.bean.UserInfoEntity;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser extends BaseParser<UserInfoEntity> {

    @Override
    public UserInfoEntity parseJSON(String jsonStr) throws JSONException {
        UserInfoEntity userInfoEntity = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.getInt("Result") == 1) {
                    userInfoEntity = gson.fromJson(jsonStr, new TypeToken<UserInfoEntity>() {
                    }.getType());
                } else {
                    jsonObject.getString("Msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userInfoEntity;
    }
}
