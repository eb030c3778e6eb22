/*
 * Writes a 3000-byte file that starts with the PNG signature, uploads it through
 * UploadUtil.uploadFile to a StubServer and checks three outcomes. With a valid session, the JSON
 * answer has Result 1 and a ReturnValue URL whose content matches the file byte for byte. With a
 * wrong temppass, the answer carries errorCode 9996. A file that does not exist gives null. fetch
 * reads the returned URL back so the bytes can be compared.
 */
package com.velvaren.credit.util;

import com.velvaren.credit.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** UploadUtil's multipart body as the avatar and ID-photo uploads send it to api/user/upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadUtilTest {

    @Test
    public void formFieldsAndFileReachTheBackend() throws Exception {
        StubServer s = TestSupport.server();
        State.User u = TestSupport.loggedIn("13962550004");
        byte[] png = new byte[3000];
        byte[] head = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        System.arraycopy(head, 0, png, 0, head.length);
        // Filling the rest with i * 7, cut to a byte, gives varied content, so a body that was cut
        // short or altered fails the array comparison; for example, index 40 holds 280, which is
        // stored as 24.
        for (int i = head.length; i < png.length; i++) {
            png[i] = (byte) (i * 7);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(png);
        out.close();
        String url = s.baseUrl() + "api/user/upload";
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("upType", "0");
        fields.put("userid", String.valueOf(u.id));
        fields.put("temppass", u.tempPass);

        // the stand-in takes the user from the form fields and the image from the file part
        JSONObject ok = new JSONObject(UploadUtil.uploadFile(file, url, fields));
        assertEquals(1, ok.getInt("Result"));
        assertArrayEquals(png, fetch(ok.getString("ReturnValue")));

        // Only temppass changes, so the 9996 error comes from the session check alone.
        fields.put("temppass", "not-the-session");
        assertEquals("9996", new JSONObject(UploadUtil.uploadFile(file, url, fields)).getString("errorCode"));
        // The missing file is sent with the same fields as the rejected call before it.
        assertNull(UploadUtil.uploadFile(new File(file.getParentFile(), "missing.png"), url, fields));
    }

    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads in 4 KB chunks until read returns -1 at the end of the stream.
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
