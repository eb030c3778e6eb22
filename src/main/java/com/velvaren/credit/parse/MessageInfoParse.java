/*
 * Reads the ReturnValue field of the reply's JSON object and deserialises that text into a
 * MessageInfoBean with the inherited Gson instance.
 */
package com.velvaren.credit.parse;

import com.velvaren.credit.bean.MessageInfoBean;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoParse extends BaseParser<MessageInfoBean> {
    @Override
    public MessageInfoBean parseJSON(String jsonStr) throws JSONException {
        JSONObject jobj = new JSONObject(jsonStr);
        return gson.fromJson(jobj.getString("ReturnValue"), new TypeToken<MessageInfoBean>(){}.getType());
    }
}
