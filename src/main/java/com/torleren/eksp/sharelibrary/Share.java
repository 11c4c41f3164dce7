/*
 * Persists strings, booleans and serializable objects in one private preferences file; objects go
 * through Java serialization and are stored as Base64 text under their key. init must run before
 * any other method, because all of them use the static preferences it sets and would otherwise
 * throw NullPointerException. Every write uses commit, so it has been written out when the method
 * returns.
 */
package com.torleren.eksp.sharelibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 以 SharedPreferences 保存对象（序列化后 Base64）、字符串和布尔值
 */
public class Share {
	private static final String NAME = "eksp_share";
	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void putObject(String key, Object value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// A value that cannot be serialized makes writeObject throw; nothing is stored, and
			// the key becomes the message of the IllegalArgumentException.
			out.writeObject(value);
			out.close();
			preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			throw new IllegalArgumentException(key, e);
		}
	}

	public static Object getObject(String key) {
		// A missing key and a stored value that cannot be decoded or deserialized both give null,
		// so callers cannot tell them apart.
		String value = preferences.getString(key, null);
		if (value == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public static void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public static String getString(String key) {
		return preferences.getString(key, null);
	}

	public static void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public static void remove(String key) {
		preferences.edit().remove(key).commit();
	}

	public static void clearData() {
		preferences.edit().clear().commit();
	}
}
