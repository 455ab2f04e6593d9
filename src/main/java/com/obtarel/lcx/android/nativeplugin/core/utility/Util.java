package com.obtarel.lcx.android.nativeplugin.core.utility;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    private Util() {
    }

    /**
     * The name of the method that called this one, for error messages. The frames above the
     * caller differ between the JVM and ART, so the caller is taken as the frame right after this
     * method's own.
     *
     * @return the caller's method name, or an empty string if it cannot be found
     */
    public static String getMethodName() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Stops one short of the end so i + 1 stays in bounds. If this method's frame is last,
        // nothing matches and the empty string is returned.
        for (int i = 0; i < stackTrace.length - 1; i++) {
            if (Util.class.getName().equals(stackTrace[i].getClassName())
                    && "getMethodName".equals(stackTrace[i].getMethodName())) {
                return stackTrace[i + 1].getMethodName();
            }
        }
        return "";
    }

    /**
     * @return the SHA-1 digest of the bytes as lower-case hex
     */
    public static String sha1Hex(byte[] bytes) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
        StringBuilder builder = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // & 0xff turns the signed byte into 0..255, so -1 prints as ff, not ffffffff. %02x
            // pads 10 to 0a, so 20 digest bytes always give 40 characters.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * Finishes the activity and kills the app's process.
     */
    public static void exitApp(Activity activity) {
        activity.finish();
        // finish() runs first, so the activity is already marked finishing when the process is
        // killed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Reads an asset and parses it as a JSON object.
     *
     * @throws IOException   when the asset cannot be read
     * @throws JSONException when its text is not a JSON object
     */
    public static JSONObject getJSONObject(Context context, String fileName) throws IOException, JSONException {
        return new JSONObject(JsonUtility.loadJsonFromAsset(context, fileName));
    }
}
