/*
 * Typed access to one private SharedPreferences file named "hk". Keys are the names of the Str
 * constants, and the String-keyed overloads write into the same file, so save(ctx, "UserCode", v)
 * and save(ctx, Str.UserCode, v) hit the same entry. Reads return a default when a key is absent
 * (0, "" or false unless one is given), and every write ends with a synchronous commit.
 */
package com.hk.alsalia.comm;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilPre {
	/**
	 * Each constant's name() is the stored key, so renaming a constant stops reading values saved
	 * under the old name.
	 */
	public enum Str {
		LastVersion, isStockNameCache, isPersonnelNameCache, intMatSizeBarcodeCache, isSysStateCache, CodeLength, UserCode, UserID, UserPassword,
		CompanyID, CompanyName, StockID, StockName, PersonnelID, PrintPointID, PrintPointCode,PickType, OutTranType,PickBySKU,
		APIKey, ServiceURL, UseBluetooth, M3MainPageNo, lastVersionCheckTime, SysModel, BlueAddress, DeviceModle, ExpressID, ExpressName, TransPers, newCrashFileName
		, IsHide, AreaIDs, AreaNames, BoxOutStockID, BoxOutStockCode
	}
	/**
	 * SharedPreferences throws ClassCastException if the key was stored with a different type,
	 * e.g. reading a String as int.
	 */
	public static int getInt(Context context, Str key) {
		return getSharedPreferences(context).getInt(key.name(), 0);
	}

	public static Long getLong(Context context, Str key) {
		return getSharedPreferences(context).getLong(key.name(), 0);
	}

	public static String getString(Context context, Str key) {
		return getSharedPreferences(context).getString(key.name(), "");
	}

	/**
	 * Same result as the two-argument getString.
	 */
	public static String get(Context context, Str key) {
		return getSharedPreferences(context).getString(key.name(), "");
	}

	public static boolean get(Context context, Str key, boolean defaultBoolean) {

		return getSharedPreferences(context).getBoolean(key.name(),
				defaultBoolean);
	}

	public static String getString(Context context, Str key, String defaultStr) {

		return getSharedPreferences(context).getString(key.name(), defaultStr);
	}

	public static Boolean getBoolean(Context context, Str key) {
		return getSharedPreferences(context).getBoolean(key.name(), false);
	}

	public static Float getSharedPreFloat(Context context, Str key) {
		return getSharedPreferences(context).getFloat(key.name(), 0);

	}


	/**
	 * Only String, Long, Integer, Boolean and Float are stored; any other type or null puts
	 * nothing, and the commit leaves the value unchanged.
	 */
	public static void save(Context context, Str key, Object value) {
		SharedPreferences pref = getSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();

		if (value instanceof String) {
			edit.putString(key.name(), (String) value);
		} else if (value instanceof Long) {
			edit.putLong(key.name(), (Long) value);
		} else if (value instanceof Integer) {
			edit.putInt(key.name(), (Integer) value);
		} else if (value instanceof Boolean) {
			edit.putBoolean(key.name(), (Boolean) value);
		} else if (value instanceof Float) {
			edit.putFloat(key.name(), (Float) value);
		}


		// commit writes synchronously and returns a success flag that is ignored here.
		edit.commit();
	}

	/**
	 * The raw key string shares the namespace with Str names, so matching text reads and writes
	 * the same entry.
	 */
	public static void save(Context context, String key, String value) {
		SharedPreferences pref = getSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static void save(Context context, String key, boolean value) {
		SharedPreferences pref = getSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	public static String get(Context context, String key) {
		return getSharedPreferences(context).getString(key, "");
	}

	public static boolean getBoolean(Context context, String key) {
		return getSharedPreferences(context).getBoolean(key, false);
	}
	/**
	 * Equivalent to getInt(context, Str.CodeLength), giving 0 until a length is saved.
	 */
	public static int getCodeLength(Context context) {
		return getSharedPreferences(context).getInt(Str.CodeLength.name(), 0);
	}
	/**
	 * Writes the same entry as save(context, Str.CodeLength, Integer).
	 */
	public static void saveCodeLength(Context context, int codeLength) {
		SharedPreferences pref = getSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(Str.CodeLength.name(), codeLength);
		edit.commit();
	}
	public static SharedPreferences getSharedPreferences(Context context) {
		// Every accessor reopens the file by this name; changing it makes all earlier saved values
		// unreachable.
		return context.getSharedPreferences("hk", Context.MODE_PRIVATE);
	}
}
