/*
 * Drives LCXSDK.checkAnnouncement from a game thread under Robolectric. It checks the dialog the
 * call shows, the answer the blocked call returns once a button is clicked, and what an
 * unskippable announcement does to the app. Each test starts the game activity, starts the call
 * through GameThread, idles the main looper until the dialog holds the wanted view, then clicks
 * and awaits the JSON answer. One test runs announcement, update and purchase calls against each
 * other to show that a second blocking call waits until the first is answered. Unreadable input
 * and a configuration change that resizes the dialog are covered too.
 */
package com.obtarel.lcx.android.nativeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementJobsTest {

    /**
     * The announcement is nested as an already serialised JSON string, not as an object, so the
     * outer object carries it as a plain string value next to canSkip.
     */
    private static String json(boolean canSkip) throws Exception {
        String announcement = new JSONObject().put("title", "Maintenance").put("content", "Back at 10:00").toString();
        return new JSONObject().put("announcement", announcement).put("canSkip", canSkip).toString();
    }

    /** Calls checkAnnouncement on a game thread and idles the main looper until its dialog shows. */
    private static FutureTask<String> show(Activity activity, String json) throws Exception {
        // The call blocks its own thread until the dialog is answered, so it cannot run on the
        // test thread, which must stay free to idle the main looper that builds the dialog.
        FutureTask<String> task = GameThread.start(() -> LCXSDK.checkAnnouncement(activity, json));
        // The positive button is part of both the skippable and the unskippable dialog, and
        // findViewById still finds it when it is GONE, so this one wait serves both cases.
        shows(R.id.announcement_button_positive);
        return task;
    }

    /** Idles the main looper until the latest dialog shows and holds the view. */
    private static void shows(int viewId) throws Exception {
        // All three checks are needed together. A dialog can exist before it is shown, and an
        // earlier dialog stays the latest until a new one is made, so only the view check tells
        // which dialog has appeared.
        GameThread.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null, "the dialog");
    }

    private static String click(FutureTask<String> task, int buttonId) throws Exception {
        View button = TestGame.view(buttonId);
        // Only a button the player can see is clicked, because performClick would also run the
        // listener of a GONE view.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The answer is a JSON object, and every button case in these tests expects its value
        // field to be OK.
        return new JSONObject(GameThread.await(task)).getString("value");
    }

    @Test
    public void skippableAnnouncementShowsTitleAndContentAndOkCloses() throws Exception {
        Activity activity = TestGame.start().get();
        FutureTask<String> task = show(activity, json(true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Maintenance", TestGame.text(R.id.announcement_dialog_title));
        assertEquals("Back at 10:00", TestGame.text(R.id.announcement_dialog_msg));
        // A skippable announcement offers only the positive button.
        assertEquals(View.GONE, TestGame.view(R.id.announcement_button_negative).getVisibility());

        assertEquals("OK", click(task, R.id.announcement_button_positive));
        // OK only dismisses the dialog, and the activity keeps running.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unskippableAnnouncementAnswersOkThenExitsTheApp() throws Exception {
        Activity activity = TestGame.start().get();
        FutureTask<String> task = show(activity, json(false));
        // An unskippable announcement hides the positive button and offers only the negative one.
        assertEquals(View.GONE, TestGame.view(R.id.announcement_button_positive).getVisibility());

        // The call still answers OK before the app goes down.
        assertEquals("OK", click(task, R.id.announcement_button_negative));
        assertTrue(activity.isFinishing());
        // ShadowProcess records the kill instead of ending the test JVM, so the test can check it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void emptyOrUnreadableJsonAnswersLoadJsonError() throws Exception {
        Activity activity = TestGame.start().get();
        // Empty text, a cut-off object and the literal null each fail to load as the announcement
        // JSON.
        for (String json : new String[] {"", "{\"canSkip\":", "null"}) {
            JSONObject result = TestGame.call(() -> LCXSDK.checkAnnouncement(activity, json));
            assertEquals("CORE_LOAD_JSON_ERROR", result.getString("errorCode"));
        }
        // No dialog was made for any of the three inputs.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The blocking calls share one latch and result: a call made while another waits takes its turn. */
    @Test
    public void blockingCallsTakeTurns() throws Exception {
        Activity activity = TestGame.start().get();
        TestGame.init(activity);
        // urlType 2 with canSkip true gives an update dialog with a negative button that answers
        // OK.
        String update = new JSONObject().put("urlType", 2).put("canSkip", true).toString();

        FutureTask<String> announcement = show(activity, json(true));
        // The purchase call starts while the announcement dialog is still waiting for a click.
        FutureTask<String> incomplete = GameThread.start(() -> LCXSDK.getIncompletePurchases(activity, "False", null));
        // The purchase call must already be parked behind the announcement before OK is clicked.
        // Without this wait it could start only after the answer, and the queued case would go
        // untested.
        GameThread.waitUntilParked();
        assertEquals("OK", click(announcement, R.id.announcement_button_positive));
        // Once the announcement is answered, the waiting call runs, and here its whole answer is
        // the raw string {}.
        assertEquals("{}", GameThread.await(incomplete));

        FutureTask<String> updating = GameThread.start(() -> LCXSDK.checkAppUpdate(activity, update));
        shows(R.id.update_button_negative);
        // An announcement started while the update dialog waits shows no dialog yet.
        announcement = GameThread.start(() -> LCXSDK.checkAnnouncement(activity, json(true)));
        GameThread.waitUntilParked();
        assertEquals("OK", click(updating, R.id.update_button_negative));
        // Its dialog appears only after the update has been answered.
        shows(R.id.announcement_button_positive);
        assertEquals("OK", click(announcement, R.id.announcement_button_positive));

        // The same case in the other order: an update call waits behind a showing announcement.
        announcement = show(activity, json(true));
        updating = GameThread.start(() -> LCXSDK.checkAppUpdate(activity, update));
        GameThread.waitUntilParked();
        assertEquals("OK", click(announcement, R.id.announcement_button_positive));
        shows(R.id.update_button_negative);
        assertEquals("OK", click(updating, R.id.update_button_negative));
    }

    @Test
    public void configurationChangeResizesTheDialogToEightyPercent() throws Exception {
        Activity activity = TestGame.start().get();
        show(activity, json(true));
        View root = (View) TestGame.view(R.id.announcement_dialog_title).getParent();

        // The screen becomes 600dp wide. At the default mdpi density that is 600 pixels, and 80
        // percent of it is the expected 480.
        RuntimeEnvironment.setQualifiers("w600dp-h400dp");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(480, root.getLayoutParams().width);
    }
}
