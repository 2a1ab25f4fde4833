package com.brivovia.gamecenter.model;

import org.json.JSONObject;

/**
 * Rating summary of a game (number of ratings and average score), sent with the first comment page.
 */
public class AppDetailsScore {

    private int rates;
    private float average;

    /** Reads {"rates":int, "average":double}; null for null input. */
    public static AppDetailsScore parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AppDetailsScore score = new AppDetailsScore();
        score.rates = json.optInt("rates");
        score.average = (float) json.optDouble("average", 0);
        return score;
    }

    public int getRates() {
        return rates;
    }

    public float getAverage() {
        return average;
    }
}
