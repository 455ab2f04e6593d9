/*
 * Model of an announcement that AnnouncementProvider reads with Gson; field names serve as JSON
 * keys. The announcement field itself holds a nested JSON string, which the title and content
 * getters parse again on every call, each reading one key.
 */
package com.obtarel.lcx.android.nativeplugin.core.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class Announcement {

    /**
     * 例：
     * {
     * "title":"お知らせ",
     * "content":"1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n15\n16\n17\n18\n19\n20\n21"
     * }
     */
    private String announcement;
    /**
     * サーバからお知らせのpopupタイミング
     */
    private String announcementType;
    /**
     * When the key is absent from the JSON this stays false, and the provider then treats the
     * announcement as not skippable.
     */
    private boolean canSkip;

    public String getAnnouncementTitle() {
        // Returns null when the string is empty or is not a JSON object. A missing "title" key
        // gives an empty string from optString, not null.
        if (!TextUtils.isEmpty(announcement)) {
            try {
                JSONObject announcementJO = new JSONObject(announcement);
                return announcementJO.optString("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getAnnouncementContent() {
        // Works the same way as the title getter, but reads the "content" key.
        if (!TextUtils.isEmpty(announcement)) {
            try {
                JSONObject announcementJO = new JSONObject(announcement);
                return announcementJO.optString("content");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getAnnouncementType() {
        return announcementType;
    }

    public void setAnnouncementType(String announcementType) {
        this.announcementType = announcementType;
    }

    public boolean isCanSkip() {
        return canSkip;
    }

    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
    }
}
