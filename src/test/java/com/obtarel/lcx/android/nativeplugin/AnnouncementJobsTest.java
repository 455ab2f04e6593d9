package com.obtarel.lcx.android.nativeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;
import com.obtarel.lcx.android.nativeplugin.core.announcement.SmartScrollView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementJobsTest {

    private static String json(boolean canSkip) throws Exception {
        String announcement = new JSONObject().put("title", "Maintenance").put("content", "Back at 10:00").toString();
        return new JSONObject().put("announcement", announcement).put("canSkip", canSkip).toString();
    }

    /** Calls checkAnnouncement on a game thread and idles the main looper until its dialog shows. */
    private static FutureTask<String> show(Activity activity, String json) throws Exception {
        FutureTask<String> task = new FutureTask<>(() -> LCXSDK.checkAnnouncement(activity, json));
        Thread game = new Thread(task, "game");
        game.setDaemon(true);
        game.start();
        long deadline = System.currentTimeMillis() + 10_000;
        while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
            assertTrue("no dialog", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        return task;
    }

    private static String click(FutureTask<String> task, int buttonId) throws Exception {
        View button = ShadowDialog.getLatestDialog().findViewById(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(task.get(10, TimeUnit.SECONDS)).getString("value");
    }

    @Test
    public void skippableAnnouncementShowsTitleAndContentAndOkCloses() throws Exception {
        Activity activity = TestGame.start().get();
        FutureTask<String> task = show(activity, json(true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Maintenance", ((TextView) dialog.findViewById(R.id.announcement_dialog_title)).getText().toString());
        TextView content = dialog.findViewById(R.id.announcement_dialog_msg);
        assertEquals("Back at 10:00", content.getText().toString());
        assertTrue(content.getParent() instanceof SmartScrollView);
        assertEquals(View.GONE, dialog.findViewById(R.id.announcement_button_negative).getVisibility());

        assertEquals("OK", click(task, R.id.announcement_button_positive));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unskippableAnnouncementAnswersOkThenExitsTheApp() throws Exception {
        Activity activity = TestGame.start().get();
        FutureTask<String> task = show(activity, json(false));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.announcement_button_positive).getVisibility());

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
        View root = (View) ShadowDialog.getLatestDialog().findViewById(R.id.announcement_dialog_title).getParent();

        RuntimeEnvironment.setQualifiers("w600dp-h400dp");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(480, root.getLayoutParams().width);
    }
}
