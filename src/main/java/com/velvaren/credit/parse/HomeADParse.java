/*
 * Builds a list of HomeADvo from the ReturnValue field of the reply's JSON object. The anonymous
 * TypeToken keeps the element type, which erasure would otherwise drop.
 */
package com.velvaren.credit.parse;

import com.velvaren.credit.bean.HomeADvo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeADParse extends BaseParser<List<HomeADvo>> {
    @Override
    public List<HomeADvo> parseJSON(String jsonStr) throws JSONException {
        JSONObject jobj = new JSONObject(jsonStr);
        return gson.fromJson(jobj.getString("ReturnValue"), new TypeToken<List<HomeADvo>>() {
        }.getType());
    }
}
