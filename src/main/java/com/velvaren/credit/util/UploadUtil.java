/*
 * Sends one file, plus optional text fields, to a URL as a single multipart/form-data POST and
 * returns the server's reply as text. uploadFile writes each params entry as its own text part,
 * then the file part, then the closing boundary, and reads the status only after the body is
 * written. A missing file, any IOException or a status outside 200 to 299 gives null, and once
 * opened the connection is always disconnected.
 */
package com.velvaren.credit.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * File upload as a multipart/form-data POST.
 */
public class UploadUtil {
	private static final String TAG = "UploadUtil";
	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	/** Form field name of the file part. */
	private static final String FILE_FIELD = "file";

	/**
	 * Posts the params as form fields and the file as the part "file" to requestUrl, and returns
	 * the response body, or null when the upload fails (no connection, an error status, no file).
	 * Blocks: call it from a worker thread.
	 */
	public static String uploadFile(File file, String requestUrl, Map<String, String> params) {
		if (file == null || !file.exists()) {
			MyLog.e(TAG, "no file to upload: " + file);
			return null;
		}
		// A random UUID serves as the boundary, so it is unlikely to appear inside a field value
		// or the file bytes; the same string goes into the Content-Type header and into every
		// delimiter below.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setReadTimeout(30 * 1000);
			conn.setConnectTimeout(10 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					// Each part is "--" plus the boundary on its own line, then its headers, a
					// blank line, the value and CRLF; a null value is sent as an empty field.
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
							.append(LINE_END);
					sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
					sb.append(LINE_END);
					sb.append(entry.getValue() == null ? "" : entry.getValue());
					sb.append(LINE_END);
					dos.write(sb.toString().getBytes(CHARSET));
				}
			}

			StringBuilder head = new StringBuilder();
			head.append(PREFIX).append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"").append(FILE_FIELD).append("\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			// The part's type comes only from the file name's extension, not from the file's
			// contents.
			head.append("Content-Type: ").append(contentType(file.getName())).append(LINE_END);
			head.append(LINE_END);
			dos.write(head.toString().getBytes(CHARSET));
			InputStream is = new FileInputStream(file);
			try {
				byte[] bytes = new byte[4096];
				int len;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
			} finally {
				is.close();
			}
			// The CRLF ends the file data, and "--boundary--" marks the end of the body, so the
			// server knows the last part is complete.
			dos.write(LINE_END.getBytes(CHARSET));
			dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
			dos.flush();
			dos.close();

			// Reading the status completes the request; any 2xx status counts as success.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				MyLog.e(TAG, "upload failed, HTTP " + code);
				return null;
			}
			InputStream input = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = input.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				String result = out.toString(CHARSET);
				MyLog.d(TAG, "result : " + result);
				return result;
			} finally {
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Case is ignored, so "ID.JPEG" gives image/jpeg; any other extension, or none, gives
	 * application/octet-stream.
	 */
	private static String contentType(String fileName) {
		String name = fileName.toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (name.endsWith(".png")) {
			return "image/png";
		}
		return "application/octet-stream";
	}
}
