/*
 * Checks the launch extras of a micro-ATM login activity, obtains runtime permissions, then logs
 * the merchant in on a background task, and forwards the launch extras to MATMKeyInjectionScreen
 * when the server reports micro-ATM as enabled. onCreate validates the extras and then either
 * requests the missing permissions with code 100 or calls startRegistration directly;
 * onRequestPermissionsResult calls startRegistration once every requested grant comes back.
 * RegistrationTask posts the JSON login body, and registerMerchant stores the returned master and
 * permission data in the static ErrorHolder fields and in PrefsDatabase, or puts a failure text in
 * ErrorHolder.errorMessage. onPostExecute reads those statics: a pending message is shown in a
 * dialog, otherwise the permission data chooses between forwarding and an alert.
 */
package com.eldevex.microatmsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eldevex.microatmsdk.data.EldeVexUtils;
import com.eldevex.microatmsdk.data.MerchantLoginData;
import com.eldevex.microatmsdk.data.MerchantMasterData;
import com.eldevex.microatmsdk.data.MerchantPermissionData;
import com.eldevex.microatmsdk.data.MerchantRegistrationData;
import com.eldevex.microatmsdk.data.MerchantRegistrationResponse;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import garteto.ApiClient;
import garteto.AppUtil;
import garteto.ErrorHolder;
import garteto.MessageDialog;
import garteto.PrefsDatabase;

public class MicroAtmLoginScreen extends Activity {
	// region private variables
	private MessageDialog messageDialog;
	private Context context;
	private Gson gson = new Gson();
	private String superMerchantId;
	private String merchantUserId;
	private String merchantPassword;
	private String mobileNumber;
	private String amount;
	private String remarks;
	public String txnId;
	private String imei;
	/**
	 * Stays false unless the caller passes AMOUNT_EDITABLE; it is only passed on to the next
	 * screen.
	 */
	private boolean amountEditable = false;
	private double latitude;
	private double longitude;
	private int type;
	private int manufacturer;
	// required permissions
	String[] requiredPermissions = new String[]{  
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	
	/**
	 * Backed by the private "matm_sdk" file; here it only records that a permission request was
	 * made.
	 */
	private SharedPreferences preferences;
	
	private PrefsDatabase dataHelper;

	// endregion

	// region activity life cycle methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.microatm_blank_screen);
		context = this;

		dataHelper = new PrefsDatabase(context);
		preferences = getSharedPreferences("matm_sdk", MODE_PRIVATE);
		
		// Cleared by any failed check so that permissions and registration are skipped, since
		// finish() does not return from onCreate.
		boolean flag = true;
		Intent i = getIntent();
		if (i != null) {
			superMerchantId = i.getStringExtra("SUPER_MERCHANTID");
			merchantUserId = i.getStringExtra("MERCHANT_USERID");
			merchantPassword = i.getStringExtra("MERCHANT_PASSWORD");
			mobileNumber = i.getStringExtra("MOBILE_NUMBER");
			// Optional text extras become "" so the next screen receives empty strings rather than
			// null.
			if (!AppUtil.isNotBlank(mobileNumber)) {
				mobileNumber = "";
			}
			amount = i.getStringExtra("AMOUNT");
			if (!AppUtil.isNotBlank(amount)) {
				amount = "";
			}
			remarks = i.getStringExtra("REMARKS");
			if (!AppUtil.isNotBlank(remarks)) {
				remarks = "";
			}
			txnId = i.getStringExtra("TXN_ID");
			imei = i.getStringExtra("IMEI");
			amountEditable = i.getBooleanExtra("AMOUNT_EDITABLE", false);
			latitude = i.getDoubleExtra("LATITUDE", 0.0f);
			longitude = i.getDoubleExtra("LONGITUDE", 0.0f);
			// TYPE and MICROATM_MANUFACTURER both default to 2; the manufacturer is the only extra
			// written to storage, and the forwarding intent does not carry it.
			type = i.getIntExtra("TYPE", 2);
			manufacturer = i.getIntExtra("MICROATM_MANUFACTURER", 2);
			dataHelper.preferences.put("MICROATM_MANUFACTURER",String.valueOf(manufacturer));
		}

        // Checks run in order and only the first failure is shown, e.g. with both IMEI and
        // transaction id missing the user sees only "Invalid IMEI".
        if (!AppUtil.isNotBlank(imei)) {
			flag = false;
			AppUtil.showToast(context, "Invalid IMEI");
            finish();
        } else if (!AppUtil.isNotBlank(txnId)) {
			flag = false;
			AppUtil.showToast(context, "Invalid Transaction Id");
            finish();
        } else if (latitude == 0.0f) {
			flag = false;
			AppUtil.showToast(context, "Invalid Latitude");
            finish();
        } else if (longitude == 0.0f) {
			flag = false;
			AppUtil.showToast(context, "Invalid Longitude");
            finish();
        }



		if (flag) {
			List<String> permissions = getMissingPermissions();
			if (!permissions.isEmpty()) {
				// Only the missing permissions are requested, and code 100 routes the answer to
				// the matching case in onRequestPermissionsResult.
				ActivityCompat
						.requestPermissions(
								this,
								permissions.toArray(new String[permissions.size()]),
								100);
				// Stores true under the first permission's name; commit writes synchronously, and
				// the return stops registration until the permission result arrives.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(requiredPermissions[0],true);
				editor.commit();
				return;
			}
			startRegistration();
		}
	}

	/**
	 * Returns false after showing a pending error and clearing it so it appears once; returns true
	 * when there is none or the activity is finishing, and swallows any dialog exception.
	 */
	private boolean showPendingMessage() {
		boolean flag = true;
		try {
			if (!isFinishing() && ErrorHolder.errorMessage != null && ErrorHolder.errorMessage.length() > 0) {
					messageDialog = new MessageDialog(this, ErrorHolder.errorMessage, true, false, false);
				    messageDialog.setTitle(getString(R.string.alert_dialog_title));
				    messageDialog.setCancelable(false);
				    ErrorHolder.errorMessage = "";
				    AppUtil.dismissLoadingDialog();
				    flag = false;
					messageDialog.show();
			}
		} catch (Exception e) {
		}
		return flag;
	}

	// returns permission which have not been granted
	private List<String> getMissingPermissions() {
		List<String> missingPermissions = new ArrayList<String>();
		for (String permission : requiredPermissions) {
			int result = ContextCompat
					.checkSelfPermission(context, permission);
			if (result != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(permission);
			}
		}
		return missingPermissions;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 100: {
				// Counts as allowed only if every entry is granted; an empty grantResults array
				// leaves it false and goes to the missing-permission path.
				boolean isPermissionAllowed = false;
				for (int i =0; i < grantResults.length; i++) {
				     if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
				    	 isPermissionAllowed = false;
				    	 break;
				     }else{
				    	isPermissionAllowed = true;
					 }
				}
				if (isPermissionAllowed) {
					// all permission granted
					startRegistration();
				} else {
					// Rechecks the real grant state; if nothing is missing despite a denial
					// result, only a toast appears and the activity stays open.
					ArrayList<String> missingPermissions = (ArrayList<String>) getMissingPermissions();
					if (AppUtil
							.isNotEmpty(missingPermissions)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setTitle(getString(R.string.need_permissions));
						builder.setMessage(getString(R.string.device_permission));
						builder.setPositiveButton(getString(R.string.grant),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
										// Re-requests the whole required list, not just the
										// missing ones, with code 100 so this method handles the
										// answer again.
										ActivityCompat
												.requestPermissions(
														MicroAtmLoginScreen.this,
														requiredPermissions,
														100);
									}
								});
						builder.setNegativeButton(getString(R.string.cancel_btn),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
										finish();
									}
								});
						builder.show();
					} else {
						Toast.makeText(
								getBaseContext(),
								getString(R.string.unable_toget_permission),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Rechecks only the first required permission and starts registration when it is granted.
		case 101:
			int result = ActivityCompat
					.checkSelfPermission(this,
							requiredPermissions[0]);
			if (result == PackageManager.PERMISSION_GRANTED) {
				startRegistration();
				return;
			}
		}
	}

	/**
	 * Finishes silently unless both user id and password pass isNotBlank; the password is sent as
	 * its AppUtil.md5 digest in the merchant pin field.
	 */
	private void startRegistration() {
		if (!(AppUtil.isNotBlank(merchantUserId))
				|| !(AppUtil.isNotBlank(merchantPassword))) {
			finish();
			return;
		}
		MerchantRegistrationData data = new MerchantRegistrationData();
		data.setMerchantId(merchantUserId);
		data.setMerchantPin(AppUtil.md5(merchantPassword));
		new RegistrationTask().execute(new MerchantRegistrationData[] { data });
	}

	// endregion

	// region inner class
	final class RegistrationTask extends
			AsyncTask<MerchantRegistrationData, Object, Object> {
		@Override
		protected final void onPreExecute() {
			// Clears the shared error first so a message from an earlier run is not shown as this
			// run's failure; dismissing before showing avoids stacking loading dialogs.
			ErrorHolder.errorMessage = "";
			try {
				if (!isFinishing()) {
					AppUtil.dismissLoadingDialog();
					AppUtil.showLoadingDialog(context);
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected final Object doInBackground(MerchantRegistrationData... params) {
			return MicroAtmLoginScreen.RegistrationTask.this
					.registerMerchant(params);
		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				if (!isFinishing()) {
					AppUtil.dismissLoadingDialog();
				}
			} catch (Exception e) {
			}
			// Goes on only when no error was shown; with null permission data nothing is shown and
			// the activity stays open.
			if (showPendingMessage()) {
				if ((ErrorHolder.merchantPermissionData != null)) {
					Integer microAtmStatus = ErrorHolder.merchantPermissionData.getMicroAtmEnable();
					// Only a value of exactly 1 forwards; null or any other value shows the
					// disabled alert.
					if (microAtmStatus != null && microAtmStatus == 1) {
						Intent i = new Intent(context, MATMKeyInjectionScreen.class);
						// FLAG_ACTIVITY_FORWARD_RESULT hands the next screen's result to this
						// activity's caller, which matters because this activity finishes right
						// after.
						i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						i.putExtra("SUPER_MERCHANTID", superMerchantId);
						i.putExtra("MERCHANT_USERID", merchantUserId);
						i.putExtra("MERCHANT_PASSWORD", merchantPassword);
						i.putExtra("MOBILE_NUMBER", mobileNumber);
						i.putExtra("AMOUNT", amount);
						i.putExtra("AMOUNT_EDITABLE", amountEditable);
						i.putExtra("REMARKS", remarks);
						i.putExtra("TXN_ID", txnId);
						i.putExtra("IMEI", imei);
						i.putExtra("LATITUDE", latitude);
						i.putExtra("LONGITUDE", longitude);
						i.putExtra("TYPE", type);
						startActivity(i);
						finish();
					} else {
						AppUtil.showAlertDialog(
								MicroAtmLoginScreen.this, 
					        	getString(R.string.microatm_disabled), true, false, false);
					}
				}
			}
			super.onPostExecute(result);
		}

		/**
		 * Returns null on every path; a blank URL, null data, blank JSON or null stream returns
		 * without setting any message.
		 */
		private Object registerMerchant(MerchantRegistrationData[] params) {
			try {
				String url = EldeVexUtils.getLoginUrl();
				MerchantRegistrationData registrationData = params[0];
				if (!AppUtil.isNotBlank(url) || (registrationData == null)) {
					return null;
				}

				String request = gson.toJson(registrationData);
				if (!AppUtil.isNotBlank(request)) {
					return null;
				}
				InputStream is = ApiClient.post(url, request, context,imei,superMerchantId);
				if (is != null) {
					MerchantRegistrationResponse response = (MerchantRegistrationResponse) AppUtil
							.parseStream(is,
									MerchantRegistrationResponse.class, context);
					if (response != null) {
						if (response.isStatus() && response.getData() != null) {
							MerchantLoginData data = response.getData();
							if (data != null) {
								MerchantMasterData masterData = data
										.getMerchantMasterData();
								if (masterData != null) {
									ErrorHolder.merchantMasterData = masterData;
									String json = gson
											.toJson(ErrorHolder.merchantMasterData);
									// Master data is saved as JSON under MERCHANT_DATA and
									// permission data under MERCHANT_PERMISSION_DATA.
									dataHelper.preferences.put("MERCHANT_DATA", json);
								}
								MerchantPermissionData permissionData = data
										.getMerchantPermissionData();
								if (permissionData != null) {
									ErrorHolder.merchantPermissionData = permissionData;
									String json = gson
											.toJson(ErrorHolder.merchantPermissionData);
									dataHelper.preferences.put("MERCHANT_PERMISSION_DATA", json);
								}
								// The username comes from the request, while MERCHANT_ID is read
								// from the static master data.
								dataHelper.preferences.put("USERNAME", registrationData.getMerchantId());
								int merchantId = ErrorHolder.merchantMasterData.getId();
								dataHelper.preferences.put("MERCHANT_ID", String.valueOf(merchantId));
							}
						} else {
							// Reached when status is false or data is null, so the server's
							// message becomes the pending error.
							ErrorHolder.errorMessage = response.getMessage();
						}
					} else {
						ErrorHolder.errorMessage = getString(R.string.response_null);
					}
				}
			} catch (Exception e) {
				// Keeps any message already set and uses the exception text only when none exists.
				if (!AppUtil.isNotBlank(ErrorHolder.errorMessage)) {
					ErrorHolder.errorMessage = e.toString();
				}
			}
			return null;
		}
	}

	// endregion

	@Override
	protected void onDestroy() {
		try {
			// isFinishing is false when the activity is destroyed without finishing, for example
			// on a configuration change.
			if (!isFinishing()) {
				AppUtil.dismissLoadingDialog();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
