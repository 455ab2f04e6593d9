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

    private static String json(boolean canSkip) throws Exception {
        String announcement = new JSONObject().put("title", "Maintenance").put("content", "Back at 10:00").toString();
        return new JSONObject().put("announcement", announcement).put("canSkip", canSkip).toString();
    }

    /** Calls checkAnnouncement on a game thread and idles the main looper until its dialog shows. */
    private static FutureTask<String> show(Activity activity, String json) throws Exception {
        FutureTask<String> task = GameThread.start(() -> LCXSDK.checkAnnouncement(activity, json));
        GameThread.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(),
                "the announcement dialog");
        return task;
    }

    private static String click(FutureTask<String> task, int buttonId) throws Exception {
        View button = TestGame.view(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        return new JSONObject(GameThread.await(task)).getString("value");
    }

    @Test
    public void skippableAnnouncementShowsTitleAndContentAndOkCloses() throws Exception {
        Activity activity = TestGame.start().get();
        FutureTask<String> task = show(activity, json(true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Maintenance", TestGame.text(R.id.announcement_dialog_title));
        assertEquals("Back at 10:00", TestGame.text(R.id.announcement_dialog_msg));
        assertEquals(View.GONE, TestGame.view(R.id.announcement_button_negative).getVisibility());

        assertEquals("OK", click(task, R.id.announcement_button_positive));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unskippableAnnouncementAnswersOkThenExitsTheApp() throws Exception {
        Activity activity = TestGame.start().get();
        FutureTask<String> task = show(activity, json(false));
        assertEquals(View.GONE, TestGame.view(R.id.announcement_button_positive).getVisibility());

        assertEquals("OK", click(task, R.id.announcement_button_negative));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void emptyJsonAnswersLoadJsonError() throws Exception {
        Activity activity = TestGame.start().get();
        JSONObject result = TestGame.call(() -> LCXSDK.checkAnnouncement(activity, ""));
        assertEquals("CORE_LOAD_JSON_ERROR", result.getString("errorCode"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void configurationChangeResizesTheDialogToEightyPercent() throws Exception {
        Activity activity = TestGame.start().get();
        show(activity, json(true));
        View root = (View) TestGame.view(R.id.announcement_dialog_title).getParent();

        RuntimeEnvironment.setQualifiers("w600dp-h400dp");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(480, root.getLayoutParams().width);
    }
}
