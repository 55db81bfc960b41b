package kk.octopusx.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Native ad in the OpenRTB native response layout: assets, imptrackers, link.url and
 * link.clicktrackers.
 */
public class NativeAd extends Ad {
    private static final int IMAGE_TYPE_ICON = 1;
    private static final int DATA_TYPE_DESC = 2;
    private static final int DATA_TYPE_CTA_TEXT = 12;

    public String title;
    public String iconUrl;
    public String imageUrl;
    public String description;
    public String callToAction;
    public String clickUrl;
    public final List<String> impressionTrackers = new ArrayList<>();
    public final List<String> clickTrackers = new ArrayList<>();

    /**
     * Each asset holds one of title.text, img.url or data.value. An image of type 1 is the icon,
     * any other the main image; data of type 2 is the description and type 12 the call to action.
     */
    public void parseAssets(JSONArray assets) throws JSONException {
        for (int i = 0; i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);
            if (asset.has("title")) {
                title = asset.getJSONObject("title").getString("text");
            } else if (asset.has("img")) {
                JSONObject img = asset.getJSONObject("img");
                if (img.optInt("type") == IMAGE_TYPE_ICON) {
                    iconUrl = img.getString("url");
                } else {
                    imageUrl = img.getString("url");
                }
            } else if (asset.has("data")) {
                JSONObject data = asset.getJSONObject("data");
                int type = data.optInt("type");
                if (type == DATA_TYPE_DESC) {
                    description = data.getString("value");
                } else if (type == DATA_TYPE_CTA_TEXT) {
                    callToAction = data.getString("value");
                }
            }
        }
    }

    public void parseImpressionTrackers(JSONArray trackers) throws JSONException {
        for (int i = 0; i < trackers.length(); i++) {
            impressionTrackers.add(trackers.getString(i));
        }
    }

    public void parseClickTrackers(JSONArray trackers) throws JSONException {
        for (int i = 0; i < trackers.length(); i++) {
            clickTrackers.add(trackers.getString(i));
        }
    }
}
