/*
 * Turns a server reply into a CreditInfoBean by reading the ReturnValue field of its JSON object
 * and handing that text to the inherited Gson instance.
 */
package com.velvaren.credit.parse;

import com.velvaren.credit.bean.CreditInfoBean;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditInfoParse extends BaseParser<CreditInfoBean> {
    @Override
    public CreditInfoBean parseJSON(String jsonStr) throws JSONException {
        JSONObject jobj = new JSONObject(jsonStr);
        return gson.fromJson(jobj.getString("ReturnValue"), new TypeToken<CreditInfoBean>() {
        }.getType());
    }
}
