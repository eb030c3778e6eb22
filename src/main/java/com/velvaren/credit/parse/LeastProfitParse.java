/*
 * Builds a list of LeastProfit from the ReturnValue field of the reply's JSON object. The
 * anonymous TypeToken keeps the element type, which erasure would otherwise drop.
 */
package com.velvaren.credit.parse;

import com.velvaren.credit.bean.LeastProfit;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeastProfitParse extends BaseParser<List<LeastProfit>> {
    @Override
    public List<LeastProfit> parseJSON(String jsonStr) throws JSONException {
        JSONObject jobj = new JSONObject(jsonStr);
        return gson.fromJson(jobj.getString("ReturnValue"), new TypeToken<List<LeastProfit>>(){}.getType());
    }
}
