package com.hk.alsalia.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Util {
	/**
	 * Charset name read by compressToByte(String) and getFromBase64; it is mutable and global, so
	 * a change affects every later caller.
	 */
	public static String encode = "UTF-8";

	/**
	 * 判断字符串是否为null或“”
	 *
	 * @param str
	 * @return
	 */
	public static boolean isNull(String str) {
		// The literal text "null" in any letter case also counts as empty, e.g. "NULL" returns
		// true.
		return (str == null || "".equals(str)|| "null".equalsIgnoreCase(str));
	}

	/**
	 * Null is treated as "", so a null string and an empty string compare equal.
	 */
	public static boolean equalsIgnoreCaseIgnoreNull(String str1, String str2) {
		if (str1 == null) {
			str1 = "";
		}
		if (str2 == null) {
			str2 = "";
		}
		return str1.equalsIgnoreCase(str2);
	}

	/**
	 * dip=>px
	 *
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results half up, e.g. 3dp at density 1.5
		// gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px=>dip
	 *
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as dip2px, e.g. 5px at density 1.5 gives 3.33 + 0.5, truncated to 3.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 日期格式化
	 *
	 * @param date
	 * @return
	 */
	public static String timeFormatDateShort(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	public static String timeFormatTime() {
		return timeFormat(new Date());
	}

	public static String timeFormatDateBegin(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date) + " 00:00:00";
	}

	public static String timeFormatDateEnd(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date) + " 23:59:59";
	}

	public static String timeFormat(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	public static String timeFormat(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}

	public static String timeFormat(String format, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * 2010-08-12 10:10:10=><br>
	 * 2010-08-12
	 *
	 * @param dateStr
	 * @return
	 */
	public static String timeFormatStr2Short(String dateStr) {
		String[] strAry = dateStr.split(" ");
		// Returns the part before the first space; input with no space comes back whole.
		return strAry[0];
	}

	/**
	 * 2010-08-12 10:10:10=><br>
	 * 2010-08-12 10:10
	 *
	 * @param dateStr
	 * @return
	 */
	public static String timeFormatStr2NoSecond(String dateStr) {
		// With no colon, lastIndexOf gives -1 and substring throws; the catch then leaves the
		// input unchanged, and null also comes back as null.
		try {
			int idx = dateStr.lastIndexOf(":");
			dateStr = dateStr.substring(0, idx);
		} catch (Exception e) {
		}
		return dateStr;
	}

	public static long hoursBetween(Date d1, Date d2) {
		return hoursBetween(d1.getTime(), d2.getTime());
	}

	public static long hoursBetween(long d1, long d2) {
		// Integer division truncates toward zero and the result is positive when d1 is later, e.g.
		// 5,400,000 ms (1.5 h) gives 1.
		return (d1 - d2) / 3600000;
	}

	/**
	 * 123.6225 =>123.62
	 *
	 * @param s
	 * @return
	 */
	public static String numericStringFormat2Digits2(String s) {
		// Truncates rather than rounds: "123.6259" keeps idx + 3 characters and gives "123.62";
		// "1.5" has fewer than two decimals and is returned as is.
		String result = s;
		int len = s.length();
		int idx = s.indexOf('.');
		if (idx >= 0 && idx + 2 < len) {
			result = s.substring(0, idx + 3);
		}
		return result;
	}

	/**
	 * ￥
	 */
	public static String moneyFormat(double money) {
		// Always two decimals with at least one integer digit, e.g. 5 gives "5.00"; the separator
		// follows the default locale's symbols.
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(money);
	}

	public static String subZeroAndDot(String s) {
		// Only strings with a dot after the first character are trimmed: "12.500" becomes "12.5"
		// and "12.000" becomes "12." and then "12".
		if (s.indexOf(".") > 0) {
			s = s.replaceAll("0+?$", ""); // 去掉多余的0
			s = s.replaceAll("[.]$", ""); // 如最后一位是.则去掉
		}
		return s;
	}

	public static String subZeroAndDot(double s) {
		String str = s + "";

		return subZeroAndDot(str);
	}

	public static int toInt(String str) {

		return (int) Math.floor(toDouble(str));
	}

	public static int toInt(double d) {

		return (int) Math.floor(d);
	}

	public static double toDouble(String str) {
		double ret = 0.00d;
		try {
			// Any parse failure, including a null argument, leaves the default 0.
			ret = Double.parseDouble(str);

		} catch (Exception e) {
		}

		return ret;
	}

	public static String getRound2(String d) {
		try {
			// The success path concatenates a double, so it uses Double.toString form rather than
			// fixed decimals; only the failure path yields "0.00".
			return getRound2(Double.parseDouble(d)) + "";
		} catch (Exception e) {
			return "0.00";
		}

	}

	public static double getRound2(double d) {
		return Arith.round(d, 2);
	}

	public static double getRound(double d, int s) {
		return Arith.round(d, s);
	}

	// SQL
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static String sqlParamFomat(String param) {
		if (param != null) {
			// Doubles embedded single quotes and wraps the value, e.g. O'Neil becomes 'O''Neil';
			// null becomes the unquoted literal null.
			return "'" + param.replace("'", "''") + "'";
		} else {
			return "null";
		}
	}

	/**
	 * Replaces every occurrence of {i} with the i-th value, e.g. "a={0} and b={1}" with {"x", 3}
	 * gives "a='x' and b=3". Strings are quoted, numbers inserted as text, Calendar and Date
	 * written as yyyy-MM-dd HH:mm:ss; other types and nulls leave their placeholder untouched.
	 */
	public static String sqlCreate(String sql, Object[] param) {
		int len = param.length;
		for (int idx = 0; idx < len; idx++) {
			Object obj = param[idx];
			if (obj instanceof String) {
				String paramValue = (String) obj;
				sql = sql.replace("{" + idx + "}", sqlParamFomat(paramValue));
			}
			if (obj instanceof Integer || obj instanceof Long
					|| obj instanceof Float || obj instanceof Double) {
				sql = sql.replace("{" + idx + "}", obj + "");
			}
			if (obj instanceof Calendar) {
				Calendar paramValue = (Calendar) obj;
				sql = sql.replace("{" + idx + "}", timeFormat(paramValue.getTime()));
			}
			if (obj instanceof Date) {
				Date paramValue = (Date) obj;
				sql = sql.replace("{" + idx + "}", timeFormat(paramValue));
			}
		}
		return sql;
	}
	/**
	 * Every entry is quoted through sqlParamFomat, so a null entry becomes null and numeric
	 * strings stay quoted.
	 */
	public static String sqlCreate(String sql, String[] param) {
		int len = param.length;
		for (int idx = 0; idx < len; idx++) {
			String obj = param[idx];
			sql = sql.replace("{" + idx + "}", sqlParamFomat(obj));
		}
		return sql;
	}

	// NETWORK
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Returns false when no connectivity service exists or no network is active.
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
	}

	// XML
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static String getXmlNode(String xmlString, String nodeStr) {
		ByteArrayInputStream bais = null;
		// Null or whitespace-only input returns null before any parser is made.
		if (xmlString != null && !xmlString.trim().equals("")) {
			bais = new ByteArrayInputStream(xmlString.getBytes());
		} else {
			return null;
		}
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(bais, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Element names match case-insensitively, and only the first match is read.
				if (eventType == XmlPullParser.START_TAG
						&& xmlPullParser.getName().equalsIgnoreCase(nodeStr)) {
					// nextText gives the element's text; if the element has child elements it
					// throws, and the catch below turns that into null.
					return xmlPullParser.nextText();
				}
				eventType = xmlPullParser.next();
			}

			bais.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// COMPRESS
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static byte[] compressToByte(String data) {
		if (data == null || data.length() == 0) {
			return null;
		}
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		GZIPOutputStream gos;
		try {
			gos = new GZIPOutputStream(bao);
			// The bytes are taken in the charset held by the encode field.
			gos.write(data.getBytes(encode));
			// Closing writes the GZIP trailer into bao, so it must happen before toByteArray or
			// the output is incomplete.
			gos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bao.toByteArray();
	}

	/**
	 * Same as the one-argument form but with an explicit charset, and IOException reaches the
	 * caller.
	 */
	public static byte[] compressToByte(String data, String encode)
			throws IOException {
		if (data == null || data.length() == 0) {
			return null;
		}
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(bao);
		gos.write(data.getBytes(encode));
		gos.close();
		return bao.toByteArray();
	}

	public static String uncompressToString(byte[] data) throws IOException {
		if (data == null || data.length == 0) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		GZIPInputStream gis = new GZIPInputStream(bais);
		byte[] buf = new byte[256];
		int n = 0;
		// Reads 256-byte chunks until read returns -1 at end of stream.
		while ((n = gis.read(buf)) >= 0) {
			baos.write(buf, 0, n);
		}
		// Decodes with the platform default charset, not the encode field.
		return baos.toString();
	}

	public static String uncompressToString(byte[] data, String encode)
			throws IOException {
		if (data == null || data.length == 0) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		GZIPInputStream gis = new GZIPInputStream(bais);
		byte[] buf = new byte[256];
		int n = 0;
		while ((n = gis.read(buf)) >= 0) {
			baos.write(buf, 0, n);
		}
		return baos.toString(encode);
	}

	// Base64
	public static String getBase64(String data) throws UnsupportedEncodingException {
		byte[] b = data.getBytes("utf-8");
		if (b != null) {
			// Base64.DEFAULT inserts line breaks in long output and ends with a newline.
			return Base64.encodeToString(b, Base64.DEFAULT);
		} else {
			return null;
		}
	}

	public static byte[] getBytesFromBase64(String base64Str) throws IOException {
		if (base64Str != null) {
			// Base64.decode throws IllegalArgumentException on malformed input.
			byte[] b = Base64.decode(base64Str, Base64.DEFAULT);
			return b;
		} else {
			return null;
		}
	}

	public static String getFromBase64(String base64Str) throws IOException {
		if (base64Str != null) {
			byte[] b = Base64.decode(base64Str, Base64.DEFAULT);
			// Decoded bytes are turned into text with the charset held by the encode field.
			return new String(b, encode);
		} else {
			return null;
		}
	}
}
