/*
 * Static helpers with no shared state; each works only from its arguments, the context and the
 * current clock. isOnline reads connectivity, and getHttpResponse performs a blocking GET that
 * belongs off the main thread.
 */
package com.lannero.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Helpers shared by the showcase and the dashboard: screen size, bitmaps, network, number and
 * date formats.
 */
@SuppressLint("SimpleDateFormat")
public class lanneroUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Decodes a resource at the largest power-of-two reduction that still keeps both sides at
	 * least reqWidth by reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int inSampleSize = 1;
		// Example: a 2000 by 1000 image asked for 400 by 300. Halving once gives 1000 by 500, both
		// large enough, so the size becomes 2. Halving again gives 500 by 250, under 300 high, so
		// it stops at 2.
		while ((options.outHeight / (inSampleSize * 2)) >= reqHeight
				&& (options.outWidth / (inSampleSize * 2)) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return netInfo != null && netInfo.isConnected();
	}

	/** Lower-case hex MD5 of the text, as the sign-in API expects the password. */
	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// %02x prints a byte as two unsigned hex digits, so -1 becomes "ff" and the result
				// is always 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both failures arise only if the platform lacks MD5 or UTF-8, so they become
			// unchecked errors instead of being declared.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "12345.6" gives "12,345.60" and "12345" gives "12,345". */
	public static String setCommaSeparator(String number) {
		// Locale.US symbols keep the comma grouping and dot decimal mark under every device
		// locale. Decimal input always shows two places, rounded half-even, so "1.005" gives
		// "1.00". Text that is not a number throws NumberFormatException from BigDecimal.
		DecimalFormat format = new DecimalFormat(number.contains(".") ? "#,##0.00" : "#,##0",
				DecimalFormatSymbols.getInstance(Locale.US));
		return format.format(new BigDecimal(number));
	}

	public static HttpResponse getHttpResponse(String uri) throws IOException {
		// A new client for every call; connection failures reach the caller as IOException.
		return new DefaultHttpClient().execute(new HttpGet(uri));
	}

	/** The date n days before today, as yyyyMMdd. */
	public static String getDates(int daysAgo) {
		Calendar calendar = Calendar.getInstance();
		// Subtracting from DAY_OF_YEAR carries into month and year, so the day before the first of
		// January is the last day of the previous year. 0 gives today and 1 yesterday.
		calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
		// Formatted in the device's default time zone.
		return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
	}

	/** Shortens yyyyMMdd to MM/dd. */
	public static String simplifyDate(String date) {
		// Characters 4 and 5 hold the month and 6 and 7 the day; input shorter than eight
		// characters throws StringIndexOutOfBoundsException.
		return date.substring(4, 6) + "/" + date.substring(6, 8);
	}

	/** Placeholder series a chart shows until its data arrives. */
	public static float[] getRandomData() {
		// A new array of 28 fixed values on each call, so a caller can change it freely.
		return new float[] {10, 12, 7, 14, 15, 19, 13, 0, 10, 13, 13, 10, 15, 14, 10, 12, 7, 14, 15, 20, 13, 2, 10, 13, 13, 10, 15, 14};
	}
}
