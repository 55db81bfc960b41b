/*
 * Serializable value object for one H5 game entry: display icons and name, the online URL, the
 * fields of an optional zip package, and two ad identifiers. LoganSquare reads and writes every
 * annotated field through the matching setter and getter, using the key named in each annotation.
 */
package com.bralerix.inputmethod.keyboard.gameH5;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;

@JsonObject
public class Game implements Serializable {
    @JsonField(name = "icon")
    private String icon;
    /**
     * GameResourceManager uses this value as both the zip file name and the unzip directory name
     * under its resource directory, for example "snake" gives snake.zip and the folder snake.
     */
    @JsonField(name = "name")
    private String name;
    @JsonField(name = "type")
    private int type;
    /**
     * The address GameResourceManager returns whenever it cannot or does not use a local package.
     */
    @JsonField(name = "url")
    private String url;
    /**
     * Download source for the package; GameResourceManager also matches it against a failed
     * download's URL to find the game to report.
     */
    @JsonField(name = "zipUrl")
    private String zipUrl;
    /**
     * Compared with the MD5 of the downloaded zip; a mismatch makes GameResourceManager delete the
     * local copy and download the package again.
     */
    @JsonField(name = "zipMd5")
    private String zipMd5;
    @JsonField(name = "createTime")
    private long createTime;
    @JsonField(name = "zipEntry")
    private String zipEntry;
    @JsonField(name = "useZip")
    private int useZip;
    @JsonField(name = "rewardedVideoId")
    private String rewardedVideoId;
    @JsonField(name = "nativeAdId")
    private String nativeAdId;
    @JsonField(name = "animateIcon")
    private String animateIcon;

    public String getIcon() {
        return icon;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setUseZip(int useZip) {
        this.useZip = useZip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipMd5(String zipMd5) {
        this.zipMd5 = zipMd5;
    }

    public String getZipMd5() {
        return zipMd5;
    }

    public void setZipEntry(String zipEntry) {
        this.zipEntry = zipEntry;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setRewardedVideoId(String rewardedVideoId) {
        this.rewardedVideoId = rewardedVideoId;
    }

    // 0: 直接使用url，其他: 使用zip下载
    public int getUseZip() {
        return useZip;
    }

    public void setNativeAdId(String nativeAdId) {
        this.nativeAdId = nativeAdId;
    }

    public String getZipEntry() {
        return zipEntry;
    }

    public void setAnimateIcon(String animateIcon) {
        this.animateIcon = animateIcon;
    }


    public String getRewardedVideoId() {
        return rewardedVideoId;
    }

    public String getNativeAdId() {
        return nativeAdId;
    }

    public String getAnimateIcon() {
        return animateIcon;
    }
}
