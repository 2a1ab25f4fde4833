package com.brivovia.gamecenter.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.network.NetService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Local recommendation scores: each user action on a game adds the action's weight (from the
 * server's behaviour definitions, 1 when unknown) to the game's category. The top categories
 * become the "tags" the app sends with its requests.
 */
public class RecommSysHelper {

    private static final String PREF_WEIGHTS = "pref_recomm_weights";
    private static final String PREF_WEIGHTS_VER = "pref_recomm_weights_ver";
    private static final String PREF_SCORES = "pref_recomm_scores";
    private static final String PREF_MAX_RESULT = "pref_recomm_max_result";

    /** How many of the best categories make up the result. */
    private static final int MAX_RESULT_SIZE = 3;

    private static final Object LOCK = new Object();

    /** Fetches the action weights when the server has newer ones; runs on a worker thread. */
    public static void init() {
        SharedPreferences prefs = Prefs.getSharedPreferences();
        JSONObject answer = NetService.getRecommSysData(prefs.getString(PREF_WEIGHTS_VER, ""));
        if (answer == null || answer.optInt("status") != 200) {
            return;
        }
        JSONObject weights = answer.optJSONObject("data");
        if (weights != null) {
            Prefs.putObj(PREF_WEIGHTS, weights.toString());
            Prefs.putObj(PREF_WEIGHTS_VER, answer.optString("ver"));
        }
    }

    /** Adds the weight of the action scoreKey to category. */
    public static void putCategoryScore(String category, String scoreKey) {
        if (TextUtils.isEmpty(category)) {
            return;
        }
        synchronized (LOCK) {
            JSONObject weights = readJson(PREF_WEIGHTS);
            JSONObject scores = readJson(PREF_SCORES);
            try {
                scores.put(category, scores.optInt(category) + weights.optInt(scoreKey, 1));
            } catch (Exception e) {
                return;
            }
            Prefs.putObj(PREF_SCORES, scores.toString());
        }
    }

    /** Recomputes the best categories, highest score first, each URL-encoded, joined by ",". */
    public static void createMaxResult() {
        synchronized (LOCK) {
            JSONObject scores = readJson(PREF_SCORES);
            List<String> best = new ArrayList<String>();
            Iterator<String> keys = scores.keys();
            while (keys.hasNext()) {
                String category = keys.next();
                int i = best.size();
                while (i > 0 && scores.optInt(best.get(i - 1)) < scores.optInt(category)) {
                    i--;
                }
                best.add(i, category);
            }
            List<String> tags = new ArrayList<String>();
            for (String category : best.subList(0, Math.min(MAX_RESULT_SIZE, best.size()))) {
                tags.add(Util.urlEncode(category));
            }
            Prefs.putObj(PREF_MAX_RESULT, TextUtils.join(",", tags));
        }
    }

    /** The result of the last createMaxResult(), "" before the first. */
    public static String getMaxResult() {
        return Prefs.getSharedPreferences().getString(PREF_MAX_RESULT, "");
    }

    private static JSONObject readJson(String key) {
        try {
            return new JSONObject(Prefs.getSharedPreferences().getString(key, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
