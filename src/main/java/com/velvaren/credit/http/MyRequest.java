/*
 * Volley request to the app's backend that hands the response body to its listener as a UTF-8
 * string and signs the request in its headers. Volley asks for the URL, headers and retry policy,
 * parses the body, then calls deliverResponse or deliverError. getHeaders sets mDate before
 * calling createAuth, which reads it, so the signature and the Date header use the same time. For
 * GET, getUrl builds the query string from mParams and keeps the result in mUrl. Static helpers
 * percent-encode, decode, sign and build URLs for callers outside a request.
 */
package com.velvaren.credit.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.velvaren.credit.common.CreditApplication;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.util.HMAC;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyRequest extends Request<String>
{
	private Response.Listener<String>   listener;
	private Response.ErrorListener      errorListener;
	private static final int    RADIX = 16;
    private Map<String, String> map;
    /**
     * Full request address; getUrl overwrites it with the query appended, and createAuth signs it
     * when encodeurl is empty.
     */
    private String              mUrl;
    private String              tag   = "MyRequest";
    private Map<String, String> mParams;
    private int                 method;

    /**
     * Uses url unchanged as the full address, while the other two constructors prefix
     * AppConfig.baseurl; encodeurl stays empty, so the signature covers mUrl.
     */
    public MyRequest(int Method, String url, Response.Listener<String> listener,
                     Response.ErrorListener errorListener, Map<String, String> params, int type)
    {
        super(Method, url, errorListener);
        this.mUrl = url;
        this.method = Method;
        this.mParams = params;
        this.listener = listener;
        this.errorListener = errorListener;
        map = new HashMap<String, String>();
        encodeurl = "";
    }

    /**
     * Prefixes AppConfig.baseurl; a non-empty encodeurl is the string createAuth signs in place of
     * mUrl.
     */
    public MyRequest(int Method, String url, Response.Listener<String> listener,
                     Response.ErrorListener errorListener, Map<String, String> params,
                     String encodeurl)
    {
        super(Method, AppConfig.baseurl + url, errorListener);
        this.mUrl = AppConfig.baseurl + url;
        this.method = Method;
        this.mParams = params;
        this.listener = listener;
        this.errorListener = errorListener;
        map = new HashMap<String, String>();
        this.encodeurl = encodeurl;
    }

    public MyRequest(int Method, String url, Response.Listener<String> listener,
                     Response.ErrorListener errorListener, Map<String, String> params,
                     boolean... isTrade)
    {
        super(Method, AppConfig.baseurl + url, errorListener);
        this.mUrl = AppConfig.baseurl + url;
        this.method = Method;
        this.mParams = params;
        this.listener = listener;
        this.errorListener = errorListener;
        map = new HashMap<String, String>();
        encodeurl = "";
    }

    String encodeurl;

    /**
     * Null until the first getHeaders call, which sets it just before createAuth reads it.
     */
    private String mDate;

	@Override
	public String getUrl()
	{
		// Only GET requests get the params appended to the url.
		if (method == Method.GET)
		{
            MyLog.d("cc", "mUrl:  " + mUrl);
            StringBuilder stringBuilder = new StringBuilder(mUrl);
            // Each appended entry is removed from mParams, so after the first call the map is
            // empty and later calls return mUrl as stored rather than appending the query twice.
            // Keys and values go in unencoded, in the map's iteration order: ".../list" with
            // {page=1, size=10} becomes ".../list?page=1&size=10".
            Iterator<Map.Entry<String, String>> it = mParams.entrySet().iterator();
            int i = 1;
            while (it.hasNext())
			{
                Map.Entry<String, String> entry = it.next();
                if (i == 1)
				{
                    stringBuilder.append("?" + entry.getKey() + "=" + entry.getValue());
                } else
				{
                    stringBuilder.append("&" + entry.getKey() + "=" + entry.getValue());
                }
                it.remove();
                i++;
            }
            mUrl = stringBuilder.toString();
		}
		return mUrl;
	}

	@Override
    protected void deliverResponse(String response)
    {
        MyLog.d("Response", response);
        listener.onResponse(response);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response)
	{
        String parsed;
        Response<String> res = null;
		try {
			// The body is decoded as UTF-8 whatever charset the response headers name; the cache
			// entry comes from the response headers.
			parsed = new String(response.data, "UTF-8");
            res = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			res = Response.error(new ParseError(e));
		} catch (Exception e) {
			res = Response.error(new ParseError(e));
		}
		return res;
	}

	@Override
    protected Map<String, String> getParams() throws AuthFailureError
    {

        for (Map.Entry<String, String> entry : this.map.entrySet())
		{
        }
        return this.map;
	}

    @Override
    public RetryPolicy getRetryPolicy()
    {
        // 60000 ms timeout, zero retries and a backoff multiplier of 1.0, so each request is sent
        // once and fails with a timeout after one minute.
        return new DefaultRetryPolicy(60 * 1000, 0, 1.0f);
    }

	@Override
    public void deliverError(VolleyError error)
    {
        // Every error type, a ParseError or any other VolleyError included, reaches errorListener.
        if (error instanceof NoConnectionError)
		{
			errorListener.onErrorResponse(error);
		} else if (error instanceof TimeoutError)
        {
            errorListener.onErrorResponse(error);
        } else if (error instanceof ServerError)
		{
			errorListener.onErrorResponse(error);
		} else if (error instanceof AuthFailureError)
        {
            errorListener.onErrorResponse(error);
        } else
		{
			errorListener.onErrorResponse(error);
		}

	}
	public static boolean isContainChinese(String str)
	{
		// Matches the CJK ideograph range U+4E00 to U+9FA5; find returns true at the first such
		// character anywhere in str, and false for "".
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		return m.find();
	}
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		Map<String, String> headers = new HashMap<String, String>();
		// The signature and the Date header below share one Utils.getHttpDate() value.
		mDate = Utils.getHttpDate();
		headers.put("SecretToken", createAuth());
		headers.put("prjid",CreditApplication.getProjectId());
		headers.put("channelId",CreditApplication.getChannelId());
		headers.put("subChanelId","-1");
		headers.put("platform","2");
		headers.put("version", Utils.getVersionName(CreditApplication.getInstance().getApplicationContext()));
		headers.put("Date",  mDate);
		headers.put("Charset", "utf-8");
		headers.put("Content-Type", "application/x-javascript");
		headers.put("Accept-Encoding", "identity");
		return headers;
	}

	private String createAuth() {
		// Lines joined with "\n": a fixed "GET", an empty line, the date, then the signed path.
		// With date D and URL U the content is "GET\n\nD\nU".
		String content = "GET" + "\n" + "" +"\n" + mDate + "\n" + ""+(TextUtils.isEmpty(encodeurl)?mUrl:encodeurl);
		MyLog.d("dd", "content--------------" + content);
		// The HMAC of the content under a fixed key becomes the SecretToken header value.
		return HMAC.hmac(content, "YOUR_HMAC_SECRET");
	}

	public static String encodeUrlParamValue(String str)
	{

		if (str == null)
		{
			return null;
		}
		StringBuilder buf = new StringBuilder();
		Charset charset = Charset.forName("UTF-8");
		// Every UTF-8 byte becomes %XX in uppercase hex, letters and digits included: "a" (0x61)
		// gives "%61", "é" (bytes C3 A9) gives "%C3%A9".
		ByteBuffer bb = charset.encode(str);
		while (bb.hasRemaining())
		{
			int b = bb.get() & 0xff;
		
			buf.append("%");
			// The high nibble gives the first hex digit and the low nibble the second; 0xC3 yields
			// 'c' and '3', upper-cased to "C3".
			char x = Character.forDigit((b >> 4) & 0xF, RADIX);
			char x1 = Character.forDigit((b) & 0xF, RADIX);
			buf.append(Character.toUpperCase(x));
			buf.append(Character.toUpperCase(x1));
			
		}
		return buf.toString();	
	}
	
	public static String decodeUrlParamValue(String str)
	{
		if (str == null)
		{
			return null;
		}
		try
		{
			// URLDecoder also turns '+' into a space; if the charset were unsupported the input
			// would come back unchanged.
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			return str;
		}
	}
	
	public static String streamToString(InputStream is) 
	{
		try {
    	     StringBuffer out = new StringBuffer();
    	     int ch;
    		 // read() yields each byte as 0..255, or -1 at end of stream, so casting to char keeps
    		 // one byte per char for the ISO-8859-1 round trip below.
    		 while((ch=is.read())!=-1){
    			 out.append((char)ch);
    		 } 
    	// 按 iso8859-1 还原为原始字节，再按 utf8 解码
    	     byte[] buff = out.toString().getBytes("iso8859-1");

    	     return new String(buff,"utf8");
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the exception's text is returned in place of the content.
			return e.toString();
		} 
		
	}
	/**
	 * Same content layout as the instance createAuth, but with a caller-chosen path and date;
	 * equal inputs give an equal signature.
	 */
	public static String  createAuth(String path, String date){
		String content = "GET"+"\n"+""+"\n"+ date+"\n"+path;
				return HMAC.hmac(content, "YOUR_HMAC_SECRET");
	}
	/**
	 * Builds the query string in the same way as the instance getUrl and empties the passed map as
	 * it goes.
	 */
	public static String getUrl(String url,Map<String, String> params) {
		StringBuilder stringBuilder = new StringBuilder(url);
		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		int i = 1;
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			if (i == 1) {
				stringBuilder.append("?" + entry.getKey() + "="
						+ entry.getValue());
			} else {
					stringBuilder
							.append("&"
									+ entry.getKey()
									+ "="
									+ entry.getValue());
			}
			it.remove();
			i++;
		}
		return stringBuilder.toString();
	}
}
