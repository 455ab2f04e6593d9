/*
 * Plain mutable holder for app-update data: a download location, a skip flag, a URL type, an MD5
 * value and a description. Each getter returns exactly what its setter stored, with no validation
 * or conversion.
 */
package com.obtarel.lcx.android.nativeplugin.core.model;

public class AppUpdate {
    private String downloadUrl;
    private boolean canSkip;
    private int urlType;
    private String md5;
    private String description;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isCanSkip() {
        return canSkip;
    }

    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
    }

    public int getUrlType() {
        return urlType;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
