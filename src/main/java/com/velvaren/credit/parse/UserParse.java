/*
 * Reads the ReturnValue field of the reply's JSON object and deserialises that text into a Uservo
 * with the inherited Gson.
 */
package com.velvaren.credit.parse;

import com.velvaren.credit.bean.Uservo;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParse extends BaseParser<Uservo> {

    @Override
    public Uservo parseJSON(String jsonStr) throws JSONException {
        JSONObject jobj = new JSONObject(jsonStr);
        return gson.fromJson(jobj.getString("ReturnValue"), new TypeToken<Uservo>(){}.getType());
    }
}
