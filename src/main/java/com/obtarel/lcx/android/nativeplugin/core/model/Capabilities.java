/*
 * Holds configuration flags and values and converts them to and from JSON with Gson. Gson uses the
 * field names as JSON keys, so capitalized names such as PublishRegion and LCXServerDomain are
 * part of the format, and renaming a field changes the JSON.
 */
package com.obtarel.lcx.android.nativeplugin.core.model;

import com.obtarel.lcx.android.nativeplugin.core.utility.LCXLog;
import com.google.gson.Gson;

public class Capabilities {
    private static final String TAG = "Capabilities";

    /**
     * The public constructor does not set this; only setSandbox or the parsed JSON can make it
     * anything other than false.
     */
    private boolean Sandbox;

    private String PublishRegion;
    private String LCXServerDomain;
    private boolean SignInMockMode;
    private boolean PurchaseMockMode;
    private int LogLevel;

    public Capabilities(String publishRegion, String LCXServerDomain, boolean SignInMockMode, boolean PurchaseMockMode, int logLevel) {
        this.PublishRegion = publishRegion;
        this.LCXServerDomain = LCXServerDomain;
        this.SignInMockMode = SignInMockMode;
        this.PurchaseMockMode = PurchaseMockMode;
        this.LogLevel = logLevel;
    }

    /**
     * Used for the null-input fallback in fromJsonString, and available to Gson when it builds
     * instances.
     */
    private Capabilities(){
    }

    public String getPublishRegion() {
        return PublishRegion;
    }

    public String getLCXServerDomain() {
        return LCXServerDomain;
    }

    public boolean isSignInMockMode() {
        return SignInMockMode;
    }

    public boolean isPurchaseMockMode() {
        return PurchaseMockMode;
    }

    public int getLogLevel() {
        return LogLevel;
    }

    public void setSandbox(boolean sandbox) {
        Sandbox = sandbox;
    }

    public boolean isSandbox() {
        return Sandbox;
    }

    public String toJsonString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Null input logs a warning and returns an instance with null strings, false flags and a
     * LogLevel of 0. Any other input goes straight to Gson, and its parse errors are not caught
     * here.
     */
    public static Capabilities fromJsonString(String jsonString){
        Gson gson = new Gson();
        if (jsonString != null) {
            return gson.fromJson(jsonString,Capabilities.class);
        } else {
            LCXLog.w(TAG,"Capability does not exist.");
            return new Capabilities();
        }
    }
}
