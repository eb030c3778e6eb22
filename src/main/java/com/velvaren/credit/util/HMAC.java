package com.velvaren.credit.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMAC {

	public static String hmac(String text,String key)  {
		byte[] b = key.getBytes();
		System.out.println(b.length);
		
		SecretKeySpec signingKey = null;
		String encoder = null;
		try {
			signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
			
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(signingKey);
			
			mac.update(text.getBytes());
			
			byte[] rawHmac = mac.doFinal();
			// NO_WRAP: the 32-byte SHA-256 result comes out as 44 characters with no newline,
			// which a header value can't carry.
			encoder = new String(Base64.encode(rawHmac , Base64.NO_WRAP));
			System.out.println(encoder);
			return encoder;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		// on failure the key itself is returned
        return key;
    }

}
