/*
 * Takes a snapshot of device, app and network details, gathered once in the constructor from the
 * activity and the Capabilities publish region, and serializes it to JSON. For the WW region, the
 * store type and push provider are fixed to Google and FCM, and the affiliate code, IMEI and IMSI
 * stay null. For other regions these values come from CNWrapper or TelephonyManager, and each
 * region-dependent getter turns any exception into null. Only advertisingId can change after
 * construction, and frequentlyDeviceInfoToJsonString writes a five-field subset on its own.
 */
package com.obtarel.lcx.android.nativeplugin.core.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obtarel.lcx.android.nativeplugin.core.CNWrapper;
import com.obtarel.lcx.android.nativeplugin.core.utility.PublishRegion;
import com.obtarel.lcx.android.nativeplugin.core.utility.PushProviderType;
import com.obtarel.lcx.android.nativeplugin.core.utility.StoreType;
import com.google.gson.Gson;

import java.io.Serializable;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements Serializable {

	private String androidId;
	/**
	 * Stays null until setAdvertisingId is called, because the constructor does not gather it.
	 */
	private String advertisingId = null;
	private String appVersion;
	private String carrier;
	private String deviceName;

	/**
	 * This matches the BCP 47 language standard, specifically IETF BCP 47 (language-REGION) - (language examples = en, es, fr, de, ko, ja).
	 */
	private String locale;
	private String manufacturer;

	/**
	 * This returns the device internet connection type, either 'wifi', 'wwan' (wide area network) or 'unknown' if the type cannot be determined.
	 */
	private String networkType;
	private String osVersion;

	/**
	 * This returns the time zone as a string - for example  "America/Los_Angeles".
	 */
	private String timezone;
	private String packageName;
	private String paymentStoreType;
	private String pushProviderType;
	private String affCode;
	private String countryCode;
	private String mac;
	private String imei;
	private String imsi;

	/**
	 * Every value is read once here, so later changes to the network, locale or time zone show up
	 * only in a new instance.
	 */
	public DeviceInfo(Activity app, Capabilities capabilities) {
		this.appVersion = getAppVersion(app);
		this.carrier = getCarrier(app);
		this.deviceName = getDeviceName();
		this.locale = getLocale(app);
		this.manufacturer = getManufacturer(app);
		this.networkType = getNetworkType(app);
		this.osVersion = getOsVersion();
		this.timezone = getTimezone();
		this.packageName = getPackageName(app);
		this.paymentStoreType = getPaymentStoreType(app, capabilities);
		this.pushProviderType = getPushProviderType(app, capabilities);
		// getMac also writes the mac field itself, so this assignment stores the same value a
		// second time.
		this.mac = getMac(app, capabilities);
		this.imei = getImei(app, capabilities);
		this.imsi = getImsi(app, capabilities);
		this.androidId = getAndroidId(app);
		this.affCode = getAffCode(app, capabilities);
		this.countryCode = getCountryCode(app, capabilities);
	}

	public void setAdvertisingId(String advertisingId) {
		this.advertisingId = advertisingId;
	}

	private String getAppVersion(Context context) {
		PackageManager manager = context.getPackageManager();
		String versionName;
		try {
			// If the package info is missing, the version becomes an empty string rather than
			// null.
			versionName = manager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "";
		}
		return versionName;
	}

	private String getCarrier(Context context) {
		@SuppressLint("MissingPermission") TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = manager.getNetworkOperatorName();

		// A null or empty operator name is replaced with "UNKNOWN".
		if (carrierName == null || "".equals(carrierName)) {
			carrierName = "UNKNOWN";
		}
		return carrierName;
	}

	/**
	 * This returns the name of the device's model or product. The value is set by the device manufacturer and can vary depending on the version of the operating system.
	 */
	private String getDeviceName() {
		return Build.MODEL;
	}

	private String getLocale(Context context) {
		// Produces a language tag such as "en-US" from the default locale; the context argument is
		// not used.
		return Locale.getDefault().toLanguageTag();
	}

	private String getManufacturer(Context context) {
		return Build.MANUFACTURER;
	}

	private String getNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// On API 23 and later, the active network must be connected and must report
			// capabilities. Any transport other than Wi-Fi counts as "wwan". Older versions decide
			// the same way from the legacy network type.
			if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.M) {
				NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
				if ((networkInfo != null) && (networkInfo.isConnected()) && (networkCapabilities != null)) {
					if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
						return "wifi";
					} else {
						return "wwan";
					}
				}
			} else {
				if ((networkInfo != null) && (networkInfo.isConnected())) {
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						return "wifi";
					} else {
						return "wwan";
					}
				}
			}
		}
		// Reached when there is no connectivity service, no connected active network, or no
		// capabilities for that network.
		return "unknown";
	}

	/**
	 * This returns the device operating system version.
	 */
	private String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	private String getTimezone() {
		return TimeZone.getDefault().getID();
	}

	private String getPackageName(Activity app) {
		return app.getPackageName();
	}

	private String getPaymentStoreType(Activity app, Capabilities capabilities) {
		try {
			// Any exception, whether from the region lookup or from CNWrapper, makes the result
			// null.
			if (PublishRegion.getPublishRegionType(capabilities.getPublishRegion()) == PublishRegion.WW) {
				return StoreType.GOOGLE.name();
			}
			return CNWrapper.getInstance().getPaymentStoreType(app);
		} catch (Exception e) {
			return null;
		}
	}

	private String getPushProviderType(Activity app, Capabilities capabilities) {
		try {
			if (PublishRegion.getPublishRegionType(capabilities.getPublishRegion()) == PublishRegion.WW) {
				return PushProviderType.FCM.name();
			}
			return CNWrapper.getInstance().getPushProviderType(app);
		} catch (Exception e) {
			return null;
		}
	}

	private String getAffCode(Activity app, Capabilities capabilities) {
		try {
			if (PublishRegion.getPublishRegionType(capabilities.getPublishRegion()) == PublishRegion.WW) {
				return null;
			}
			return CNWrapper.getInstance().getAffCode(app);
		} catch (Exception e) {
			return null;
		}
	}

	private String getCountryCode(Activity app, Capabilities capabilities) {
		// The country comes from the default locale, not from capabilities or the SIM. It is an
		// empty string when the locale has no country.
		return Locale.getDefault().getCountry();
	}

	@SuppressLint({"WifiManagerPotentialLeak", "HardwareIds"})
	private String getMac(Context context, Capabilities capabilities) {
		// The wlan0 interface address is tried first. Only a null or empty result falls back to
		// WifiManager.
		mac = getLocalMacAddress();
		if (TextUtils.isEmpty(mac)) {
			WifiManager wifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			mac = wifiMan.getConnectionInfo().getMacAddress();
		}
		return mac;
	}

	/**
	 * Returns null when there is no wlan0 interface, when that interface has no hardware address,
	 * or when any exception occurs.
	 */
	private static String getLocalMacAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) {
					continue;
				}

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return null;
				}

				StringBuilder macAddress = new StringBuilder();
				// Each byte becomes two uppercase hex digits and a colon, so the bytes 0x0A and
				// 0x1B give "0A:1B:" before the trailing colon is removed below.
				for (byte b : macBytes) {
					macAddress.append(String.format("%02X:", b));
				}

				if (macAddress.length() > 0) {
					macAddress.deleteCharAt(macAddress.length() - 1);
				}
				return macAddress.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	private String getImei(Activity app, Capabilities capabilities) {
		try {
			if (PublishRegion.getPublishRegionType(capabilities.getPublishRegion()) == PublishRegion.WW) {
				return null;
			}
			return CNWrapper.getInstance().getImei(app);
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	private String getImsi(Activity app, Capabilities capabilities) {
		try {
			if (PublishRegion.getPublishRegionType(capabilities.getPublishRegion()) == PublishRegion.WW) {
				return null;
			}
			// The IMSI is read directly from TelephonyManager; a missing permission or any other
			// exception yields null.
			TelephonyManager tm = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressLint("HardwareIds")
	private String getAndroidId(Activity app) {
		return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Gson leaves out null fields by default, so identifiers that were never set are absent from
	 * the output.
	 */
	public String toJsonString(){
		Gson gson = new Gson();
		return  gson.toJson(this);
	}

	/**
	 * JSONObject.put with a null value removes the key, so an unset advertisingId, for example, is
	 * simply missing from this string.
	 */
	public String frequentlyDeviceInfoToJsonString() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("advertisingId",advertisingId);
		jsonObject.put("carrier",carrier);
		jsonObject.put("locale",locale);
		jsonObject.put("networkType",networkType);
		jsonObject.put("timezone",timezone);
		return jsonObject.toString();
	}

}
