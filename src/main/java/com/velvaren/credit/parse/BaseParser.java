package com.velvaren.credit.parse;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser的基类
 *
 * @param <T>
 */
public abstract class BaseParser<T> {
    protected Gson gson = new Gson();

    /**
     * 进行JSON 的解析
     *
     * @param jsonStr 要进行解析的String
     * @return 返回对应的数据实体模型
     * @throws JSONException
     */
    public abstract T parseJSON(String jsonStr) throws JSONException;

    /**
     * 检查返回结果是否正确
     *
     * @param jsonStr
     * @return
     * @throws JSONException
     */
    public String checkResponse(String jsonStr) throws JSONException {
        // Returns null for null input or a "response" of "error"; a missing "response" key throws
        // JSONException rather than yielding null.
        String resultStr = null;
        if (jsonStr != null) {//判断是否为空
            JSONObject jobj = new JSONObject(jsonStr);
            resultStr = jobj.getString("response");
            if (resultStr == null || resultStr.equals("error")) {//判断服务端业务逻辑是否出错
                resultStr = null;
            }
        }
        return resultStr;
    }
}
