/*
 * Helpers for the social pages. They read the phone's identifiers and keep a persistent UUID. They
 * open the chat screen from the registered context, and post work to the main thread. They turn a
 * ZXing BitMatrix into a Bitmap, write it as a PNG, read a file as Base64, and give paths taken
 * from AppInfo.
 */
package com.tencent.sns;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.zxing.common.BitMatrix;
import com.tencent.app.AppInfo;
import com.tencent.qqgame.cardFwvga.activity.ChatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class SnsUtil {
	/**
	 * The preference key the UUID is stored under.
	 */
	private static final String PK_UUID = "PK_UUID";

	/**
	 * TelephonyManager gives null for values it cannot read.
	 */
	public static TelephonyIdentity getTelephonyIdentity(Context ctx) {
		TelephonyIdentity identity = new TelephonyIdentity();
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		identity.imei = tm.getDeviceId();
		identity.imsi = tm.getSubscriberId();
		identity.simId = tm.getSimSerialNumber();
		identity.androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		identity.macAddress = wifi.getConnectionInfo().getMacAddress();
		identity.uuid = getUuid(ctx);
		return identity;
	}

	/**
	 * A UUID made on the first call and kept in the app's preferences.
	 */
	public static synchronized String getUuid(Context ctx) {
		// synchronized, so two first calls cannot both make a UUID. commit writes synchronously,
		// so the value is stored before it is returned.
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
		String uuid = p.getString(PK_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			p.edit().putString(PK_UUID, uuid).commit();
		}
		return uuid;
	}

	/**
	 * Needs "PK_CONTEXT", which ActivityMain.initRegistry registers. ChatActivity shows uinName
	 * and falls back to uin when uinName is null.
	 */
	public static void openChatActivity(long uin, String uinName) {
		Context ctx = (Context) PkgRegistry.getInstance().get("PK_CONTEXT");
		Intent intent = new Intent(ctx, ChatActivity.class);
		intent.putExtra("uin", uin);
		intent.putExtra("uinName", uinName);
		ctx.startActivity(intent);
	}

	// runs r on the main thread
	public static void post(Runnable r) {
		// Posted to the main looper's queue even when called on the main thread, so r runs later,
		// not inline.
		new Handler(Looper.getMainLooper()).post(r);
	}

	// black modules on white, one pixel a module
	public static Bitmap toBitmap(BitMatrix matrix) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Row-major order. Example: with width 21, module (3, 2) lands at index 2*21+3 = 45.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// The stream is closed even when compress throws.
			out.close();
		}
	}

	// the file's bytes in Base64
	public static String toBase64(String path) {
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// NO_WRAP gives a single line with no line breaks. Read errors come back as a
			// RuntimeException.
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// the game's folder, under which the QR codes are written
	public static String getRootPath() {
		// No trailing separator. Example: "/sdcard/qqgame_cardFwvga".
		return AppInfo.rootPath + AppInfo.appDirName;
	}

	// the storage root that the engine's ufoFileRootExt() is relative to
	public static String getBaseUrl() {
		return AppInfo.sdcardPath;
	}
}
