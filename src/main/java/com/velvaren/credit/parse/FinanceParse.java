/*
 * Reads the ReturnValue field of the reply's JSON object and deserialises that text into a
 * FinanceBean with the inherited Gson instance.
 */
package com.velvaren.credit.parse;

import com.velvaren.credit.bean.FinanceBean;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceParse extends BaseParser<FinanceBean> {
    @Override
    public FinanceBean parseJSON(String jsonStr) throws JSONException {
        JSONObject jobj = new JSONObject(jsonStr);
        return gson.fromJson(jobj.getString("ReturnValue"), new TypeToken<FinanceBean>(){}.getType());
    }
}
