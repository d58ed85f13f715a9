/*
 * Sends HTTP GET and POST requests carrying device, session and SDK headers. It stores the session
 * id and token that a 200 reply returns in PrefsDatabase, so the next request sends them back.
 * post and postForObject encrypt the body with a fresh AES key, send that key RSA-encrypted in the
 * eskey header, and send a Base64 SHA-256 of the plain body in the hash header. Non-200 replies
 * set ErrorHolder.errorMessage from string resources and return null, while exceptions also throw
 * ApiException. get and post hand back the open response stream, and postForObject parses the
 * reply itself before disconnecting.
 */
package garteto;

import android.content.Context;

import com.eldevex.microatmsdk.R;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

import org.bouncycastle.util.encoders.Base64;

public final class ApiClient {
	
	private static Gson	gson	= new Gson();
	
	/**
	 * Returns the response stream only for status 200, else null with ErrorHolder.errorMessage
	 * set. No request method is set, so HttpURLConnection's default GET is used.
	 */
	public static InputStream get (String url, Context context, String deviceImeiNumber, String identifier) {
		InputStream responseInputStream = null;
		HttpURLConnection connection = null;
		
		try {
			URL urlObj = new URL(url);
			
			connection = (HttpURLConnection) urlObj.openConnection();
			// A new store on each call; every preferences read or write opens and closes the
			// database by itself.
			PrefsDatabase prefsDatabase = new PrefsDatabase(context);
			String sessionId = "";
			String token = "";
			
			// A blank or null IMEI leaves the header out; the same blank check governs the
			// session, token and version headers below.
			if (AppUtil.isNotBlank(deviceImeiNumber)) {
				connection.setRequestProperty("deviceIMEI", deviceImeiNumber);
			}
			
			// PrefsStore.get returns an empty string when nothing is saved yet, so the first
			// request goes out without a session header.
			sessionId = prefsDatabase.preferences.get("SESSION_ID");
			
			if (AppUtil.isNotBlank(sessionId)) {
				connection.setRequestProperty("JSESSIONID", sessionId);
			}
			
			token = prefsDatabase.preferences.get("TOKEN");
			
			if (AppUtil.isNotBlank(token)) {
				connection.setRequestProperty("token", token);
			}
			
			// Local time as day/month/year with a 24-hour clock and seconds.
			connection.setRequestProperty("trnTimestamp", AppUtil.formatDate(new Date(), "dd/MM/yyyy HH:mm:ss"));
			
			String versionCode = AppUtil.getVersionCode();
			
			if (AppUtil.isNotBlank(versionCode)) {
				connection.setRequestProperty("sdKVersionCode", versionCode);
			}
			
			connection.setRequestProperty("sdkType", "Android-SDK");
			String sdkVersion = AppUtil.getVersionName();
			
			if (AppUtil.isNotBlank(sdkVersion)) {
				connection.setRequestProperty("sdkVersion", sdkVersion);
			}
			
			connection.setRequestProperty("appName", context.getString(R.string.app_name));
			// Added unconditionally, unlike the blank-checked headers above.
			connection.setRequestProperty("superMerchantId", identifier);
			
			// getResponseCode sends the request, so every header must be set before this line;
			// request properties cannot be changed once the connection is made.
			int responseCode = connection.getResponseCode();
			String value;
			
			if (responseCode == 200) {
				// A token header in the reply replaces the stored one, so later calls send the new
				// value.
				if (AppUtil.isNotBlank(value = connection.getHeaderField("token"))) {
					prefsDatabase.preferences.put("TOKEN", value);
				}
				if (AppUtil.isNotBlank(value = connection.getHeaderField("Set-Cookie"))) {
					
					// Keeps only the first cookie attribute and strips its name, e.g.
					// "JSESSIONID=abc123; Path=/" becomes "abc123".
					String code = value.split(";")[0].replace("JSESSIONID=", "");
					prefsDatabase.preferences.put("SESSION_ID", code);
				}
				
				// The caller must read and close this stream; this path skips the disconnect in
				// the finally block.
				responseInputStream = connection.getInputStream();
			} else if (responseCode == 400) {
				// Error codes do not throw: the method falls through and returns null, leaving the
				// message in ErrorHolder for the caller.
				ErrorHolder.errorMessage = context.getString(R.string.bad_req);
			} else if (responseCode == 500) {
				ErrorHolder.errorMessage = context.getString(R.string.internal_error);
			} else {
				ErrorHolder.errorMessage = context.getString(R.string.server_issue);
			}
		} catch (UnknownHostException e) {
			// An unresolvable host is reported as a connectivity problem, and the thrown
			// ApiException carries the same text.
			ErrorHolder.errorMessage = context.getString(R.string.device_connectivity);
			throw new ApiException(ErrorHolder.errorMessage, "");
		} catch (Exception e) {
			// Every other failure, including a malformed URL or a missing resource, maps to the
			// generic network message.
			ErrorHolder.errorMessage = context.getString(R.string.network_error);
			throw new ApiException(ErrorHolder.errorMessage, "");
		} finally {
			// Only a 200 reply hands its stream to the caller; otherwise the connection is released.
			if (responseInputStream == null && connection != null) {
				connection.disconnect();
			}
		}
		
		return responseInputStream;
	}
	
	/**
	 * Encrypts requestBody only when it is non-blank; a blank body sends an empty payload with no
	 * hash or eskey header. Returns the 200 stream or null, as get does.
	 */
	public static InputStream post (String url, String requestBody, Context context, String deviceImeiNumber, String identifier) {
		InputStream responseInputStream = null;
		HttpURLConnection connection = null;
		OutputStream os = null;
		
		try {
			URL urlObj = new URL(url);
			
			connection = (HttpURLConnection) urlObj.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			
			PrefsDatabase prefsDatabase = new PrefsDatabase(context);
			String encryptedData = "";
			String sessionId = "";
			String token = "";
			
			if (AppUtil.isNotBlank(requestBody)) {
				// A new 128-bit AES key for each request; only its RSA-wrapped form travels, in
				// eskey.
				byte[] aesKey = CryptoUtils.generateAesKey();
				encryptedData = CryptoUtils.aesEncrypt(aesKey, requestBody.getBytes());
				// The hash covers the plain body, not the ciphertext.
				byte[] sha256Output = Sha256Utils.sha256(requestBody.getBytes());
				String base64Hash = new String(Base64.encode(sha256Output));
				connection.setRequestProperty("hash", base64Hash);
				// rsaEncrypt wraps the AES key with the public key of the certificate bundled in
				// assets.
				String rsaEs = CryptoUtils.rsaEncrypt(aesKey, context);
				connection.setRequestProperty("eskey", rsaEs);
			}
			
			connection.setRequestProperty("trnTimestamp", AppUtil.formatDate(new Date(), "dd/MM/yyyy HH:mm:ss"));
			connection.setRequestProperty("deviceMac", AppUtil.getMacAddress(context));
			
			if (AppUtil.isNotBlank(deviceImeiNumber)) {
				connection.setRequestProperty("deviceIMEI", deviceImeiNumber);
			}
			
			sessionId = prefsDatabase.preferences.get("SESSION_ID");
			if (AppUtil.isNotBlank(sessionId)) {
				connection.setRequestProperty("JSESSIONID", sessionId);
			}
			
			token = prefsDatabase.preferences.get("TOKEN");
			if (AppUtil.isNotBlank(token)) {
				connection.setRequestProperty("token", token);
			}
			
			String versionCode = AppUtil.getVersionCode();
			if (AppUtil.isNotBlank(versionCode)) {
				connection.setRequestProperty("sdKVersionCode", versionCode);
			}
			
			connection.setRequestProperty("sdkType", "Android-SDK");
			String versionName = AppUtil.getVersionName();
			
			if (AppUtil.isNotBlank(versionName)) {
				connection.setRequestProperty("sdkVersion", versionName);
			}
			
			connection.setRequestProperty("appName", context.getString(R.string.app_name));
			connection.setRequestProperty("superMerchantId", identifier);
			
			// setDoOutput must be set before getOutputStream so that a body can be written.
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// The wire body is the Base64 ciphertext text, not JSON, despite the content type
			// above.
			byte[] outputInBytes = encryptedData.getBytes("UTF-8");
			os = connection.getOutputStream();
			// The stream is closed even if the write fails, and closing it completes the body
			// before the status is read.
			try {
				os.write(outputInBytes);
			} finally {
				os.close();
			}
			
			int responseCode = connection.getResponseCode();
			
			if (responseCode == 200) {
				String value;
				if (AppUtil.isNotBlank(value = connection.getHeaderField("token"))) {
					prefsDatabase.preferences.put("TOKEN", value);
				}
				if (AppUtil.isNotBlank(value = connection.getHeaderField("Set-Cookie"))) {
					String code = value.split(";")[0].replace("JSESSIONID=", "");
					prefsDatabase.preferences.put("SESSION_ID", code);
				}
				
				responseInputStream = connection.getInputStream();
			} else if (responseCode == 400) {
				ErrorHolder.errorMessage = context.getString(R.string.bad_req);
			} else if (responseCode == 500) {
				ErrorHolder.errorMessage = context.getString(R.string.internal_error);
			} else {
				ErrorHolder.errorMessage = context.getString(R.string.server_issue);
			}
		} catch (UnknownHostException e) {
			// Here errorMessage gets the network text while the thrown exception carries the
			// connectivity text, unlike in get.
			e.printStackTrace();
			ErrorHolder.errorMessage = context.getString(R.string.network_error);
			throw new ApiException(context.getString(R.string.device_connectivity), "");
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHolder.errorMessage = context.getString(R.string.network_error);
			throw new ApiException(context.getString(R.string.network_error), "");
		} finally {
			// Only a 200 reply hands its stream to the caller; otherwise the connection is released.
			if (responseInputStream == null && connection != null) {
				connection.disconnect();
			}
		}
		
		return responseInputStream;
	}
	
	@SuppressWarnings("rawtypes")
	public static Object postForObject(String url, String requestBody, Context context, Class clazz, String deviceImeiNumber, String identifier) {
		
		HttpURLConnection connection = null;
		OutputStream os = null;
		
		try {
			URL urlObj = new URL(url);
			connection = (HttpURLConnection) urlObj.openConnection();
			// In milliseconds: 5 seconds to connect and 100 seconds to wait for data; exceeding
			// either throws SocketTimeoutException, which is caught below.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(100000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			// The same key encrypts the body and is wrapped into eskey, so generating it once
			// before both steps keeps them paired.
			byte[] aesKey = CryptoUtils.generateAesKey();
			String encryptedData = CryptoUtils.aesEncrypt(aesKey, requestBody.getBytes());
			String rsaEs = CryptoUtils.rsaEncrypt(aesKey, context);
			connection.setRequestProperty("eskey", rsaEs);
			byte[] sha256Output = Sha256Utils.sha256(requestBody.getBytes());
			String base64Hash = new String(Base64.encode(sha256Output));
			connection.setRequestProperty("hash", base64Hash);
			connection.setRequestProperty("trnTimestamp", AppUtil.formatDate(new Date(), "dd/MM/yyyy HH:mm:ss"));
			connection.setRequestProperty("deviceMac", AppUtil.getMacAddress(context));
			
			PrefsDatabase prefsDatabase = new PrefsDatabase(context);
			if (AppUtil.isNotBlank(deviceImeiNumber)) {
				connection.setRequestProperty("deviceIMEI", deviceImeiNumber);
			}
			
			String sessionId = "";
			
			sessionId = prefsDatabase.preferences.get("SESSION_ID");
			if (AppUtil.isNotBlank(sessionId)) {
				connection.setRequestProperty("JSESSIONID", sessionId);
			}
			
			String token = "";
			
			token = prefsDatabase.preferences.get("TOKEN");
			if (AppUtil.isNotBlank(token)) {
				connection.setRequestProperty("token", token);
			}
			
			String versionCode = AppUtil.getVersionCode();
			
			if (AppUtil.isNotBlank(versionCode)) {
				connection.setRequestProperty("sdKVersionCode", versionCode);
			}
			
			connection.setRequestProperty("sdkType", "Android-SDK");
			String versionName = AppUtil.getVersionName();
			
			if (AppUtil.isNotBlank(versionName)) {
				connection.setRequestProperty("sdkVersion", versionName);
			}
			
			connection.setRequestProperty("appName", context.getString(R.string.app_name));
			connection.setRequestProperty("superMerchantId", identifier);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			byte[] outputInBytes = encryptedData.getBytes("UTF-8");
			
			os = connection.getOutputStream();
			try {
				os.write(outputInBytes);
			} finally {
				os.close();
			}
			
			int responseCode = connection.getResponseCode();
			
			if (responseCode == 200) {
				// Parsing happens before the return completes, so the finally block can disconnect
				// without cutting off the stream.
				return AppUtil.parseStream(connection.getInputStream(), clazz, context);
			} else if (responseCode == 400) {
				ErrorHolder.errorMessage = context.getString(R.string.bad_req);
			} else if (responseCode == 500) {
				ErrorHolder.errorMessage = context.getString(R.string.internal_error);
			} else if (responseCode == 504) {
				ErrorHolder.errorMessage = context.getString(R.string.timeout);
			} else {
				ErrorHolder.errorMessage = context.getString(R.string.server_issue);
			}
		} catch (SocketTimeoutException e) {
			// This catch precedes the general Exception catch, so a connect or read timeout
			// reports the timeout text rather than the network one.
			ErrorHolder.errorMessage = context.getString(R.string.timeout);
			throw new ApiException(ErrorHolder.errorMessage, "");
		} catch (UnknownHostException e) {
			// errorMessage is left unchanged on this path; only the exception carries the
			// connectivity text.
			throw new ApiException(context.getString(R.string.device_connectivity), "");
		} catch (Exception e) {
			ErrorHolder.errorMessage = context.getString(R.string.network_error);
			throw new ApiException(context.getString(R.string.network_error), "");
		} finally {
			// The reply, if any, is parsed above, so the connection is released on every path.
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		// Reached only after a non-200 status, once errorMessage has been set.
		return null;
	}
	
}
