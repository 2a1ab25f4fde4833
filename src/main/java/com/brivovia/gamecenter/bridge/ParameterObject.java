/*
 * Parses one JSON message in the constructor; the getters only return the stored parts. Missing
 * keys give null because optString falls back to null and optJSONObject returns null for an absent
 * or non-object args. A parse error prints its stack trace instead of being thrown.
 */
package com.brivovia.gamecenter.bridge;

import org.json.JSONObject;

/**
 * One JS-to-native call sent through prompt(): {"className":..., "methodName":..., "args":{...}}.
 * A malformed message leaves every field null.
 */
public class ParameterObject {

    private String mClassName;
    private String mMethodName;
    private JSONObject mArgs;

    public ParameterObject(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            mClassName = obj.optString("className", null);
            mMethodName = obj.optString("methodName", null);
            mArgs = obj.optJSONObject("args");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getClassName() {
        return mClassName;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public JSONObject getArgs() {
        return mArgs;
    }
}
