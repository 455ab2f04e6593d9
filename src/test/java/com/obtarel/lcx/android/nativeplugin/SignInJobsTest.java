/*
 * Drives the plugin's sign-in, sign-out and session-token calls through LCXSDK, each made from the
 * game's thread. Every test gets a fresh activity on which capabilities and init have already run.
 * Google sign-in cannot finish by itself, because it waits for an activity result. So the test
 * starts the call as a FutureTask and idles the main looper until the sign-in Intent appears. It
 * then feeds a result back through the shadow activity and only then awaits the task.
 */
package com.obtarel.lcx.android.nativeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Account name returned as the chosen account; the Google test expects it back as the token's
     * email claim.
     */
    private static final String ACCOUNT = "player@example.com";

    private Activity activity;

    @Before
    public void startGame() throws Exception {
        // TestGame.start clears static plugin state left by earlier tests, so each test starts
        // from a fresh device and game.
        activity = TestGame.start().get();
        // Runs getCapabilitiesJson and then init; init refuses to run before capabilities are
        // loaded, as StartupJobsTest checks.
        TestGame.init(activity);
    }

    @Test
    public void googleSignInAnswersTheIdTokenForTheChosenAccount() throws Exception {
        // The call blocks until an activity result arrives, so it must run in the background while
        // this thread delivers that result.
        FutureTask<String> call = signIn();
        IntentForResult started = awaitSignInIntent(call);
        // The started Intent must carry request code 1111; a result under any other code is
        // rejected, as the next test but one shows.
        assertEquals(1111, started.requestCode);
        // Delivering the result through the shadow activity makes it reach the activity's result
        // handling with the account name as the only extra.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));

        // The value is a dot-separated token; for "a.b.c", split("\\.")[1] gives "b", the payload,
        // which URL-safe Base64 decodes to the JSON claims.
        JSONObject result = new JSONObject(GameThread.await(call));
        JSONObject claims = new JSONObject(new String(Base64.decode(
                result.getString("value").split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        assertEquals("000000000000-lcxexample.apps.googleusercontent.com", claims.getString("aud"));
        assertEquals(ACCOUNT, claims.getString("email"));
    }

    @Test
    public void googleSignInWithoutAnAccountIsACancel() throws Exception {
        FutureTask<String> call = signIn();
        // A cancelled result with no data models closing the picker without choosing; the plugin
        // reports it as a CANCEL error with code USER_CANCEL.
        shadowOf(activity).receiveResult(awaitSignInIntent(call).intent, Activity.RESULT_CANCELED, null);

        JSONObject result = new JSONObject(GameThread.await(call));
        assertEquals("CANCEL", result.getString("errorType"));
        assertEquals("USER_CANCEL", result.getString("errorCode"));
    }

    @Test
    public void resultForwardedByLcxsdkWithAnotherRequestCodeIsASignInError() throws Exception {
        FutureTask<String> call = signIn();
        awaitSignInIntent(call);
        // Forwarding the result under 2222 instead of the code the Intent was started with returns
        // null. The pending sign-in then ends with GOOGLE_SIGN_IN_ERROR.
        assertNull(LCXSDK.onActivityResult(activity, 2222, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT)));

        assertEquals("GOOGLE_SIGN_IN_ERROR", new JSONObject(GameThread.await(call)).getString("errorCode"));
    }

    @Test
    public void noStoreTypeFailsWithoutWaiting() throws Exception {
        // An unknown store type fails on the spot, so a plain call is enough and no Intent or
        // looper idling is needed.
        JSONObject result = TestGame.call(() -> LCXSDK.getStoreInfo(activity, "NONE", "game"));
        assertEquals("CORE_NO_AVAILABLE_STORE_TYPE_ERROR", result.getString("errorCode"));
    }

    @Test
    public void cnSignInIsAnsweredByTheCnPlugin() throws Exception {
        // Under the CN type the value is a session produced by the CN plugin; TestGame.value also
        // fails the test if an errorCode is present.
        assertTrue(TestGame.value(() -> LCXSDK.getStoreInfo(activity, "CN", "game")).startsWith("cn-session-"));
    }

    @Test
    public void signOutSignsOutOfTheSavedStoreType() throws Exception {
        // With no session saved there is no store type to sign out of, so the call fails.
        assertEquals("CORE_UNDEFINED_ERROR", TestGame.call(() -> LCXSDK.signOut(activity)).getString("errorCode"));

        // Saving a session under GOOGLE gives signOut the store type it needs.
        LCXSDK.saveSignInSessionToken(activity, "token", "user-1", "GOOGLE");
        assertEquals("succeed to sign out", TestGame.value(() -> LCXSDK.signOut(activity)));
    }

    @Test
    public void cnSignOutGoesThroughTheCnPlugin() throws Exception {
        // With CN capabilities, signOut succeeds without any saved session.
        TestGame.switchToCN(activity);
        assertEquals("succeed to sign out", TestGame.value(() -> LCXSDK.signOut(activity)));
    }

    @Test
    public void signOutFromNativeIsSentToTheGame() throws Exception {
        // The message goes to the game through UnitySendMessage, which messagesTo reads back from
        // the UnityPlayer log tag.
        LCXSDK.SignOutNotifyFromNative("signed out", null, null, null);
        assertEquals("signed out",
                new JSONObject(TestGame.messagesTo("OnSignOutEvent").get(0)).getString("value"));
    }

    @Test
    public void sessionTokenComesBackAsSavedAndIsStoredEncrypted() throws Exception {
        // Before anything is saved, the load returns a result whose value is JSON null.
        assertTrue(new JSONObject(LCXSDK.loadSignInSessionToken(activity)).isNull("value"));

        StringBuilder longToken = new StringBuilder();
        // Grows the token by numbered segments ("session-0.", then "session-10.", …) until it
        // holds at least 1536 characters, so its first segment is a known substring.
        while (longToken.length() < 1536) {
            longToken.append("session-").append(longToken.length()).append('.');
        }
        // Each token overwrites the one before and must load back unchanged, short and long alike.
        for (String token : new String[] {"short-token", longToken.toString()}) {
            LCXSDK.saveSignInSessionToken(activity, token, "user-1", "GOOGLE");
            assertEquals(token, new JSONObject(LCXSDK.loadSignInSessionToken(activity)).getString("value"));
        }

        // Reads every preference file of the app as raw text, as it sits on disk.
        File[] files = new File(activity.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        String all = "";
        for (File file : files) {
            all += new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(all.contains("SignInSessionToken"));
        // The key is stored under its plain name, but the token's text is not found in the files,
        // so the value is not written as given.
        assertFalse(all.contains("session-0."));
    }

    private FutureTask<String> signIn() {
        // Returns at once with the running task; the caller has to drive the sign-in UI before
        // awaiting it.
        return GameThread.start(() -> LCXSDK.getStoreInfo(activity, "GOOGLE", "game"));
    }

    /** Idles the main looper until the sign-in Intent was started. */
    private IntentForResult awaitSignInIntent(FutureTask<String> call) throws Exception {
        // A one-element array lets the lambda record the Intent it finds.
        IntentForResult[] started = new IntentForResult[1];
        // Stops idling as soon as the call has finished, in which case no Intent will come, or an
        // Intent for a result has been started; the assignment inside the condition keeps that
        // Intent.
        GameThread.idleUntil(() -> call.isDone()
                || (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null, "the sign-in Intent");
        // Covers the case where the call finished first without starting the sign-in screen.
        assertNotNull("the call returned without a sign-in Intent", started[0]);
        return started[0];
    }
}
