/*
 * Static helpers shared across the SDK. They parse JSON from a stream into a class the caller
 * names, using one shared Gson, and show toasts and a single shared loading dialog. They also
 * format dates and amounts, produce an uppercase MD5 hex string, and read or write small
 * preference values through PrefsDatabase. The loading dialog lives in one static field, so
 * showLoadingDialog dismisses any earlier dialog first, and dismissLoadingDialog acts on the last
 * one shown. When parsing fails, the error text is recorded in ErrorHolder.error and an
 * ApiException is thrown without being declared.
 */
package garteto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.eldevex.microatmsdk.R;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class AppUtil {
	
	/**
	 * Only the most recently created dialog is referenced, so at most one dialog can be dismissed
	 * through this class.
	 */
	private static ProgressDialog progressDialog;
	private static Gson gson = new Gson();

	/**
	 * Any failure while reading or mapping the stream is turned into an ApiException built from
	 * the two parse message resources; the caller casts the returned Object to the class it
	 * passed.
	 */
	public static Object parseStream(InputStream inputStream, Class<?> yourClass, Context context) {
		Object response = null;
		try {
			response = gson.fromJson(new InputStreamReader(inputStream), yourClass);
		} catch (Exception e) {
			ErrorHolder.error = e.toString();
			ApiException apiException = new ApiException(context.getString(R.string.parse_display_msg),
					context.getString(R.string.parse_detailed_msg));
			// sneakyThrow always throws, so this outer throw is never reached; it only lets the
			// catch block end without a return statement.
			throw sneakyThrow(apiException);
		}
		return response;
	}


	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns false for null, empty or whitespace-only text; for example "  " trims to length 0.
	 */
	public static boolean isNotBlank(String paramString) {
		if ((paramString == null) || (paramString.trim().length() <= 0))
			return false;
		return true;
	}

	/**
	 * Returns false for a null list or a list with no elements.
	 */
	public static boolean isNotEmpty(ArrayList<?> paramList) {
		if ((paramList == null) || (paramList.size() <= 0))
			return false;
		return true;
	}

	/**
	 * Any dialog still showing is dismissed first, so only one is visible at a time. The new
	 * dialog cannot be cancelled by the user, so callers must end it with dismissLoadingDialog.
	 */
	public static ProgressDialog showLoadingDialog(Context context) {
		dismissLoadingDialog();
		progressDialog = new ProgressDialog(context, R.style.StyledDialog);
		SpannableString spannableString = new SpannableString("Loading. Please wait...");
		spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(), 0);
		progressDialog.setMessage(spannableString);
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}

	public static void dismissLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Returns the MAC address that WifiManager reports for the current connection, or an empty
	 * string when it reports null.
	 */
	public static String getMacAddress(Context context) {
		String address = "";
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		address = wifi.getConnectionInfo().getMacAddress();

		if (address == null) {
			address = "";
		}

		String line = "";

		line = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return (address);
	}

	/**
	 * Sets the alert title resource on a MessageDialog; the three flags are passed to it
	 * unchanged.
	 */
	public static void showAlertDialog(Activity activity,
			String alertMessage, boolean preKeyInject,
			boolean print, boolean postKeyInject) {

		MessageDialog messageDialog = new MessageDialog(activity,
				alertMessage, preKeyInject,
				print, postKeyInject);
		messageDialog.setTitle(activity.getResources().getString(R.string.alert_dialog_title));
		messageDialog.show();
	}
	
	/**
	 * Formats the date with the given pattern, e.g. yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDate(Date date, String format) {
		String oldDate = null;
		SimpleDateFormat dt = new SimpleDateFormat(format);
		oldDate = dt.format(date);
		return oldDate;
	}
	
	/**
	 * Format the amount to decimal format.
	 */
	public static String formatAmount(double amount) {
		String formatedAmount = null;
		// The result always has two decimals, using the default locale's symbols. DecimalFormat
		// applies only the last grouping interval, which is three digits, so 1234567.5 becomes
		// 1,234,567.50.
		DecimalFormat df = new DecimalFormat("#,##,##,##0.00");
		formatedAmount = df.format(amount);
		return formatedAmount;
	}
	
	public static void storeWithToday(Context context, String key) {
		String todaysDate = null;
		// store the value in prefs db
		PrefsDatabase prefsDatabase = new PrefsDatabase(context);
		// The date is stored as yyyy-MM-dd in the device's default time zone, so later string
		// comparisons against the same key see that form.
		todaysDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		prefsDatabase.preferences.put(key, todaysDate);
	}
	
	public static String md5(String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			digest.reset();
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder(new BigInteger(1, messageDigest).toString(16));
			while (hexString.length() < 32) {
				hexString.insert(0, "0");
			}
			return hexString.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			
			e.printStackTrace();
		}
		
		// Reached only when the MD5 algorithm is unavailable; otherwise the uppercase hex string
		// is returned above.
		return null;
	}
	
	public static String getVersionCode() {
		return "2";
	}
	
	public static String getVersionName() {
		return "1.1";
	}
	
	/**
	 * Returns true only when the GZIP_ENABLED preference equals "true" in any letter case; a
	 * missing or blank value gives false.
	 */
	public static boolean isGzipEnabled(Context context) {
		PrefsDatabase prefsDatabase = new PrefsDatabase(context);
		String gzipValue = prefsDatabase.preferences.get("GZIP_ENABLED");
		boolean value = false;
		if (AppUtil.isNotBlank(gzipValue)) {
			if (gzipValue.equalsIgnoreCase("TRUE"))
				value = true;
			else
				value = false;
		}
		return value;
	}
	
	/**
	 * Both strings are parsed as dd-MM-yyyy. The result is true when the first date is on or
	 * before the second, and false when it is later or when either string fails to parse.
	 */
	public static boolean isDateBeforeOrEqual(String string1, String string2) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Date date1, date2;
		try {
			date1 = sdf.parse(string1);
			date2 = sdf.parse(string2);
			if (date1.after(date2)) {
				return false;
			}
			if (date1.before(date2) || date1.equals(date2)) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	// Throws the given exception without requiring it to be declared.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
