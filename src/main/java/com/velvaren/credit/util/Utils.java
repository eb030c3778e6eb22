package com.velvaren.credit.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.velvaren.credit.common.CreditApplication;

import java.io.File;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers shared by the screens: request values (timespan, dates, ip, device), input checks,
 * screen sizes and the photo directory.
 */
public class Utils {
	/**
	 * Directory for photos taken or saved by the app (avatar, QR codes): credit/images on the
	 * shared storage, so saved pictures show in the gallery. Outside a running app (no
	 * application object, as in a plain JVM) it is under the temp directory instead.
	 */
	public static File imagedir = CreditApplication.getInstance() != null
			? new File(Environment.getExternalStorageDirectory(), "credit/images")
			: new File(System.getProperty("java.io.tmpdir"), "credit/images");

	/** Weights of the first 17 digits of an 18-digit ID number. */
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** Check character for each weighted sum modulo 11. */
	private static final char[] ID_CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * The request timestamp: seconds since 1970-01-01 UTC, e.g. "1500000000". Call it once per
	 * request and use the same value in the params and in the sign.
	 */
	public static String getTimespan() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * The current time as an HTTP date (RFC 1123, GMT), e.g. "Fri, 14 Jul 2017 02:40:00 GMT",
	 * for the "Date" header and the SecretToken text.
	 */
	public static String getHttpDate() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}

	/**
	 * Today's local date, e.g. "2017-07-14".
	 */
	public static String getDateStr() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * The versionName of the installed app, "" when it is unknown.
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * An id of this device: the Android id (needs no permission), "" when there is none.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * The first IPv4 address of this device that is not a loopback address, or "127.0.0.1" when
	 * the device has no other.
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	/**
	 * The digits of str in their order, e.g. "12月" gives "12"; "" when it has none.
	 */
	public static String getDigit4String(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= '0' && c <= '9') {
				digits.append(c);
			}
		}
		return digits.toString();
	}

	/**
	 * A decimal fraction as a percentage with two decimals: "0.125" gives "12.50%". A text that
	 * is no number is returned unchanged.
	 */
	public static String decimal2percent(String decimal) {
		try {
			BigDecimal percent = new BigDecimal(decimal.trim()).multiply(new BigDecimal(100));
			return percent.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "%";
		} catch (NumberFormatException e) {
			return decimal;
		}
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isPhone(String phone) {
		return phone != null && phone.matches("^[1]\\d{10}$");
	}

	/**
	 * Checks an 18-character resident ID number: 17 digits and a check character (0-9 or X),
	 * a real birth date (digits 7 to 14, not after today), and the check character computed from
	 * the first 17 digits (ISO 7064 MOD 11-2). Spaces anywhere are ignored; a lower-case x counts
	 * as X.
	 */
	public static boolean isCredId(String idNum) {
		if (idNum == null) {
			return false;
		}
		String id = idNum.replaceAll("\\s", "").toUpperCase(Locale.US);
		if (!id.matches("^\\d{17}[0-9X]$")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		try {
			Date birthday = format.parse(id.substring(6, 14));
			Calendar earliest = Calendar.getInstance();
			earliest.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
			if (birthday.after(new Date()) || birthday.before(earliest.getTime())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return id.charAt(17) == ID_CHECK_CODES[sum % 11];
	}

	/**
	 * A login name: 6 to 16 characters, letters and digits only.
	 */
	public static boolean validNumAndLetter(String str) {
		return str != null && str.matches("^[A-Za-z0-9]{6,16}$");
	}

	/**
	 * A password: 6 to 20 characters of letters and digits, with at least one of each.
	 */
	public static boolean validNumAndLetter1(String str) {
		return str != null && str.matches("^(?=.*[0-9])(?=.*[A-Za-z])[A-Za-z0-9]{6,20}$");
	}

	/**
	 * Whether the device shows an on-screen navigation bar.
	 */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			return rs.getBoolean(id);
		}
		// Without the setting, a device with neither a menu nor a back key needs the bar.
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		return !hasMenuKey && !hasBackKey;
	}

	/**
	 * dp to px, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Width of the display in px.
	 */
	public static int getDisplayWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Height of the display in px (without the navigation bar).
	 */
	public static int getDefaultDisplayHigth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Height of the status bar in px, 0 when unknown.
	 */
	public static int getStatusHeight(Activity activity) {
		Resources rs = activity.getResources();
		int id = rs.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? rs.getDimensionPixelSize(id) : 0;
	}

	/**
	 * Creates imagedir (with its parents) when it does not exist.
	 */
	public static void createFile() {
		if (!imagedir.exists()) {
			imagedir.mkdirs();
		}
	}

	/**
	 * A date as seconds since 1970-01-01 (local time at 0:00), e.g. "2017-07-14" gives
	 * "1499961600" in UTC+8. Also takes "yyyy年MM月dd日" and "yyyy/MM/dd"; "0" when the text is
	 * no date.
	 */
	public static String data(String date) {
		String[] patterns = { "yyyy-MM-dd", "yyyy年MM月dd日", "yyyy/MM/dd" };
		if (!TextUtils.isEmpty(date)) {
			for (String pattern : patterns) {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
				format.setLenient(false);
				try {
					return String.valueOf(format.parse(date.trim()).getTime() / 1000);
				} catch (ParseException e) {
					// try the next pattern
				}
			}
		}
		return "0";
	}
}
