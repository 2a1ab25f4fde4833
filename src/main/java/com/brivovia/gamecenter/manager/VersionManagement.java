/*
 * Decides whether the device gets the Arabic or the normal version, and derives a country code.
 * Both read the SIM operator first and fall back to the device settings only when the SIM gives no
 * answer. checkCountry returns checkSimCard's answer unless it is VER_UNKNOWN, and only then
 * consults the locale. The static tables nameMap and arabicArray are filled once in the static
 * initializer and shared by every caller.
 */
package com.brivovia.gamecenter.manager;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.util.MCCCode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VersionManagement {

	public static final int VER_UNKNOWN = 0x00;
	public static final int VER_NORMAL = 0x10;
	public static final int VER_ARABIC = 0x11;

	/**
	 * Key and value are the same prefix, so every key is positive and checkSimCard can read key >
	 * 0 as a match.
	 */
	public static SparseArray<String> arabicArray = new SparseArray<String>();
	static String[] MCC_COLLECTION = { "602", "424", "420", "427", "419",
			"418", "432", "417", "425" };

	/**
	 * Holds upper-case country codes; checkCountry upper-cases the locale country before the
	 * lookup, so "eg" matches too.
	 */
	public static Map<String, Integer> nameMap = new HashMap<String, Integer>();

	static {
		nameMap.put("EG", VER_ARABIC);
		nameMap.put("AE", VER_ARABIC);
		nameMap.put("IQ", VER_ARABIC);
		nameMap.put("IR", VER_ARABIC);
		nameMap.put("QA", VER_ARABIC);
		nameMap.put("SY", VER_ARABIC);
		nameMap.put("KW", VER_ARABIC);
		nameMap.put("SA", VER_ARABIC);
		nameMap.put("IL", VER_ARABIC);

		arabicArray.put(602, "602");
		arabicArray.put(424, "424");
		arabicArray.put(420, "420");
		arabicArray.put(427, "427");
		arabicArray.put(419, "419");
		arabicArray.put(418, "418");
		arabicArray.put(432, "432");
		arabicArray.put(417, "417");
		arabicArray.put(425, "425");
	}

	public static int checkCountry(Context ctx) {
		int code = VER_UNKNOWN;

		code = checkSimCard(ctx);
		if (code != VER_UNKNOWN) {
			return code;
		}

		// An empty locale country counts as Arabic, the same as any country listed in nameMap;
		// every other country is normal.
		String country = Locale.getDefault().getCountry();
		if (TextUtils.isEmpty(country)) {
			code = VER_ARABIC;
		} else if (nameMap.containsKey(country.toUpperCase())) {
			code = VER_ARABIC;
		} else {
			code = VER_NORMAL;
		}
		return code;
	}

	public static int checkSimCard(Context ctx) {
		int code = VER_UNKNOWN;

		TelephonyManager telManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String mcc = telManager.getSimOperator();
		if (isOperatorEmpty(mcc)) {
			// no SIM operator: version stays unknown
		} else if (mcc.startsWith("404") || mcc.startsWith("405")
				|| mcc.startsWith("406")) {
			return VER_NORMAL;
		} else {
			try {
				// E.g. "42402" gives "424", which equals an arabicArray value, so the result is
				// VER_ARABIC; an operator shorter than three characters makes substring throw and
				// leaves VER_UNKNOWN.
				String mcc_found = mcc.substring(0, 3);
				int key = -1;
				for (int i = 0; i < arabicArray.size(); i++) {
					if (arabicArray.get(arabicArray.keyAt(i)).equalsIgnoreCase(
							mcc_found)) {
						key = arabicArray.keyAt(i);
						break;
					}
				}
				if (key > 0) {
					code = VER_ARABIC;
				}
			} catch (IndexOutOfBoundsException ioobe) {
				// operator too short: version stays unknown
			}
		}

		return code;
	}

	/**
	 * Returns the country code taken from the SIM operator, falling back to
	 * the device settings.
	 */
	public static String getCountryCode(Context ctx) {
		String countryCode = null;

		TelephonyManager telManager = (TelephonyManager) ctx
		        .getSystemService(Context.TELEPHONY_SERVICE);
		String mcc = telManager.getSimOperator();
		if (isOperatorEmpty(mcc)) {
			countryCode = getCountryInMobileSetting();
		} else if (mcc.startsWith("404") || mcc.startsWith("405") || mcc.startsWith("406")) {
        	countryCode = "in";
        } else {
			try {
				String mcc_found = mcc.substring(0, 3);
				// Looks up the numeric prefix in MCCCode.array; an empty result falls back to the
				// SIM country ISO and then the locale.
				countryCode = MCCCode.array.get(Integer.valueOf(mcc_found));
				if (TextUtils.isEmpty(countryCode)) {
					countryCode = getCountryInMobileSetting();
				}
			} catch (IndexOutOfBoundsException ioobe) {
				countryCode = "MEXX";
			}
		}

		return countryCode;
	}

	private static String getCountryInMobileSetting() {
		String countryCode = null;

		// Always true, since countryCode starts null; each later step runs only if the previous
		// one produced nothing, ending at the fixed "MEXX" code.
		if (TextUtils.isEmpty(countryCode)) {
			TelephonyManager telephonyManager = (TelephonyManager) BrivoViaApplication
			        .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			countryCode = telephonyManager.getSimCountryIso();
		}
		if (TextUtils.isEmpty(countryCode)) {
			Locale locale = Locale.getDefault();
			countryCode = locale.getCountry();
		}
		if (TextUtils.isEmpty(countryCode)) {
			countryCode = "MEXX";
		}

		return countryCode;
	}

	/**
	 * Treats null, empty, and any text containing "null" in any letter case as no operator;
	 * Locale.US keeps the lower-casing independent of the device language.
	 */
	private static boolean isOperatorEmpty(String operator) {
		if (operator == null || operator.equals("")
				|| operator.toLowerCase(Locale.US).contains("null")) {
			return true;
		}

		return false;
	}
}
