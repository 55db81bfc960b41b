/*
 * Describes one entry in a list of downloadable button styles: its id, icon, icon background color
 * and download URL, plus a ButtonInfo once one is attached. updateStatus derives the download
 * state by checking, in order: a failure flag, the built-in ids, ButtonManager's in-progress
 * check, and whether an entry named after the id exists in ButtonManager's button directory. The
 * item is Parcelable, so it passes between Android components together with its status, position
 * and attached ButtonInfo.
 */
package com.bralerix.themecreator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralerix.themecreator.ButtonManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonItem implements Parcelable {

    /**
     * Status codes stored in status and returned by updateStatus.
     */
    public static final int STATUS_DOWNLOAD = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;
    public static final int STATUS_DOWNLOAD_FAIL = 3;

    public static final String KEY_ID = "id";
    public static final String KEY_ICON = "icon";
    public static final String KEY_ICON_BG_COLOR = "icon_bg_color";
    public static final String KEY_DOWNLOAD_URL = "download_url";

    private String id;

    private String icon;

    private String iconBackgroundColor;

    private String downloadUrl;

    private ButtonInfo buttonInfo;

    private int status;

    private int position;

    private boolean isDownloadFail;

    /**
     * getString throws JSONException when any of the four keys is missing, so an incomplete entry
     * is rejected instead of being built with nulls.
     */
    public ButtonItem(JSONObject object) throws JSONException {
        this.id = object.getString(KEY_ID);
        this.icon = object.getString(KEY_ICON);
        this.iconBackgroundColor = object.getString(KEY_ICON_BG_COLOR);
        this.downloadUrl = object.getString(KEY_DOWNLOAD_URL);
        this.status = STATUS_DOWNLOAD;
    }

    public ButtonItem(String id, String icon, String iconBackgroundColor, String downloadUrl) {
        this.id = id;
        this.icon = icon;
        this.iconBackgroundColor = iconBackgroundColor;
        this.downloadUrl = downloadUrl;
        this.status = STATUS_DOWNLOAD;
    }

    public ButtonInfo getButtonInfo() {
        return buttonInfo;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconBackgroundColor() {
        return iconBackgroundColor;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    /**
     * These ids match ButtonInfo's built-in presets, which updateStatus treats as already present.
     */
    public boolean isFlat() {
        return ButtonInfo.FLAT_ID.equals(id);
    }

    public boolean isNormal() {
        return ButtonInfo.NORMAL_ID.equals(id);
    }

    public boolean isOldStyle() {
        return isFlat() || isNormal();
    }

    public void setButtonInfo(ButtonInfo buttonInfo) {
        this.buttonInfo = buttonInfo;
    }

    /**
     * Only records the flag; status changes on the next updateStatus call.
     */
    public void setDownloadFail(boolean downloadFail) {
        isDownloadFail = downloadFail;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Recomputes status on every call, with the checks in priority order, so a recorded failure
     * wins even when files exist. For example, id "7" that is not downloading gives
     * STATUS_DOWNLOADED if "7" exists under the button directory and STATUS_DOWNLOAD otherwise.
     * Ids "0" and "1" give STATUS_DOWNLOADED unless the failure flag is set.
     */
    public int updateStatus() {
        if (isDownloadFail) {
            this.status = STATUS_DOWNLOAD_FAIL;
        } else if (isOldStyle()) {
            this.status = STATUS_DOWNLOADED;
        } else {
            if (ButtonManager.getInstance().isDownloading(this)) {
                this.status = STATUS_DOWNLOADING;
            } else {
                // An entry named after the id under the button directory marks a finished
                // download, whether it is a file or a directory.
                File file = new File(ButtonManager.getInstance().getButtonDirectory(), this.id);
                if (file.exists()) {
                    this.status = STATUS_DOWNLOADED;
                } else {
                    this.status = STATUS_DOWNLOAD;
                }
            }
        }

        return this.status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the exact order writeToParcel writes. The flag travels as one byte, 1 for true, and
     * any nonzero byte reads back as true.
     */
    protected ButtonItem(Parcel in) {
        id = in.readString();
        icon = in.readString();
        iconBackgroundColor = in.readString();
        downloadUrl = in.readString();
        buttonInfo = in.readParcelable(ButtonInfo.class.getClassLoader());
        status = in.readInt();
        position = in.readInt();
        isDownloadFail = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(icon);
        dest.writeString(iconBackgroundColor);
        dest.writeString(downloadUrl);
        // A null buttonInfo is written so that readParcelable gives null back, which keeps the
        // fields after it aligned.
        dest.writeParcelable(buttonInfo, flags);
        dest.writeInt(status);
        dest.writeInt(position);
        dest.writeByte((byte) (isDownloadFail ? 1 : 0));
    }

    public static final Creator<ButtonItem> CREATOR = new Creator<ButtonItem>() {
        @Override
        public ButtonItem createFromParcel(Parcel in) {
            return new ButtonItem(in);
        }

        @Override
        public ButtonItem[] newArray(int size) {
            return new ButtonItem[size];
        }
    };
}
