package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one piece of server content together with the event data recorded when it was shown in a
 * tray.
 */
public class EmContent implements IEmContent {

    @SerializedName("co")
    private final Content content;
    private final ContentEventData eventData;

    /**
     * trayPosition is unboxed here, so it must not be null.
     */
    EmContent(Content content, MatchEventData matchEventData, Integer trayPosition) {
        this.content = content;
        this.eventData = new ContentEventData(matchEventData, content.getContentId(), content.getExternalContentId(), trayPosition.intValue(), content.getContentType(),
                content.getContentData(), content.getClientId(), content.getSegmentGroup(), content.getContentGroupId(), 1);
    }

    /**
     * The file type follows the content type: animated content only matches GIF assets, static
     * content only PNG. Null entries are skipped. Returns null when no asset has both the
     * requested size and that extension.
     */
    private EmAsset findAsset(EmAssetFormat format) {
        EmAssetType assetType = this.getContentType().isAnimated() ? EmAssetType.GIF : EmAssetType.PNG;
        if (this.content.getAssets() == null) {
            return null;
        }
        for (Asset asset : this.content.getAssets()) {
            if (asset == null) {
                continue;
            }
            if (format.getValue().equals(asset.getSize()) && assetType.getValue().equals(asset.getFileExtension())) {
                return new EmAsset(asset, format, assetType);
            }
        }
        return null;
    }

    @Override
    public String getContentId() {
        return this.content.getContentId();
    }

    @Override
    public EmContentType getContentType() {
        return EmContentType.fromString(this.content.getContentType());
    }

    @Override
    public String getKeyword() {
        // The trigger keyword wins and search text is the fallback. Both may be null.
        String hint = this.eventData.getMatchEventData().getTriggerKeyword();
        if (hint != null) {
            return hint;
        }
        hint = this.eventData.getMatchEventData().getSearchText();
        return hint;
    }

    @Override
    public EmSource getSource() {
        return EmSource.fromString(this.content.getSource());
    }

    ContentEventData getEventData() {
        return this.eventData;
    }

    /**
     * Unlike getAsset, this returns the thumbnail even when the app is not the primary app.
     */
    EmAsset getThumbnailAsset() {
        return this.findAsset(EmAssetFormat.Thumbnail);
    }

    @Override
    public EmAsset getAsset(EmAssetFormat format) {
        // Thumbnails are exposed through the public API only to the primary app.
        if (format == EmAssetFormat.Thumbnail && !EmAssetFormat.isPrimaryApp()) {
            return null;
        }
        return this.findAsset(format);
    }

    @Override
    public EmAsset getAsset(EmAssetFormat format, EmAssetType type) {
        return this.getAsset(format);
    }

    @Override
    public List<EmAsset> getAssets() {
        // The order is thumbnail, medium, full. Missing formats are left out, so the list can be
        // empty.
        ArrayList<EmAsset> assets = new ArrayList<>(3);
        EmAsset asset = this.getAsset(EmAssetFormat.Thumbnail);
        if (asset != null) {
            assets.add(asset);
        }
        asset = this.getAsset(EmAssetFormat.Medium);
        if (asset != null) {
            assets.add(asset);
        }
        if ((asset = this.getAsset(EmAssetFormat.Full)) != null) {
            assets.add(asset);
        }
        return assets;
    }

}
