/*
 * Parses a search-hint payload into a status, a version, a list of smart hints and a list of hot
 * keys. It then hands out one random hint, and up to nine hot keys for display. parse fills the
 * lists only when the data array has exactly two entries, so either list may stay null.
 * getRandomHint and getShowKeys read those lists without a null check.
 */
package com.brivovia.gamecenter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotkeys implements Serializable {
	private static final long serialVersionUID = -5176101607783322752L;

	public Integer status;
	public String ver;
	public List<String> smarthints;
	public List<String> hotkeys;

	public static SearchHotkeys parse(JSONObject data) {
		if (data == null) {
			return null;
		}

		SearchHotkeys searchHotkeyInfo = new SearchHotkeys();
		searchHotkeyInfo.status = data.optInt("status");
		searchHotkeyInfo.ver = data.optString("ver");

		JSONArray dataArr = data.optJSONArray("data");
		// Any other length, such as one or three entries, returns the object with both lists still
		// null.
		if(dataArr == null || dataArr.length() != 2) {
			return searchHotkeyInfo;
		}
		try {
			// Each of the two entries is checked against both key names, and an entry that matches
			// neither is skipped. A JSONException partway through keeps whatever was parsed before
			// it.
			for (int i = 0; i < 2; i++) {
				JSONObject keyObject = dataArr.getJSONObject(i);
				if (keyObject.getString("key").equals("smarttip")) {
					JSONArray smarttipJSON = keyObject.getJSONArray("value");
					searchHotkeyInfo.smarthints = new ArrayList<String>();
					for (int j = 0; j < smarttipJSON.length(); j++) {
						searchHotkeyInfo.smarthints.add(smarttipJSON.getString(j));
					}
				}
				if (keyObject.getString("key").equals("hotkey")) {
					JSONArray hotkeyJSON = keyObject.getJSONArray("value");
					searchHotkeyInfo.hotkeys = new ArrayList<String>();
					for (int j = 0; j < hotkeyJSON.length(); j++) {
						searchHotkeyInfo.hotkeys.add(hotkeyJSON.getString(j));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return searchHotkeyInfo;
	}

	public String getRandomHint() {
		Random r = new Random();
		// The bound is the list size, so the index falls in 0 to size-1. An empty list makes
		// nextInt throw.
		int ins = r.nextInt(smarthints.size());
		String smarthint = smarthints.get(ins);
		return smarthint;
	}

	public List<String> getShowKeys() {
		// With nine or fewer hot keys, the caller gets the same list instance, not a copy.
		if (hotkeys.size() <= 9) {
			return hotkeys;
		}

		// pick 9 distinct hotkeys at random
		Random r = new Random();
		List<String> _hotkeys = new ArrayList<String>();
		// flag marks the indices already taken, and the do-while draws again until it hits an
		// unmarked one. With 12 hot keys, this gives nine distinct entries in random order.
		boolean[] flag = new boolean[hotkeys.size()];
		for (int i = 0; i < 9; i++) {
			int index;
			do {
				index = r.nextInt(hotkeys.size());
			} while (flag[index]);
			flag[index] = true;
			_hotkeys.add(hotkeys.get(index));
		}

		return _hotkeys;
	}
}
