/*
 * Holds the look of a keyboard button style as strings, plus an id; each style string is either a
 * color that Color.parseColor accepts or an image file path. Two built-in styles, flat (id "0")
 * and normal (id "1"), are built once from embedded JSON when the class loads. DEFAULT is the flat
 * one and fills keys that are missing from JSON given to the String constructor, or missing or
 * unusable in a style directory read by the File constructor. The static getters hand out copies
 * made by the copy constructor, so the shared presets are not changed through them. Instances also
 * travel between Android components as a Parcelable and can be written back as an org.json object.
 */
package com.bralerix.themecreator.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.util2.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ButtonInfo implements Parcelable {

    /**
     * Ids of the two built-in styles; isFlat, isNormal and ButtonItem compare ids against them.
     */
    public static final String FLAT_ID = "0";
    public static final String NORMAL_ID = "1";

    private static final String EMPTY = "";

    /**
     * Matches FLAT_JSON_STRING key for key, in line with DEFAULT being the FLAT instance.
     */
    public static final String DEFAULT_JSON_STRING =
            "{\n" +
            "  \"id\": \"0\",\n" +
            "  \"key_normal\": \"#00FFFFFF\",\n" +
            "  \"key_press\": \"#33333333\",\n" +
            "  \"function_key_normal\": \"#30000000\",\n" +
            "  \"function_key_press\": \"#77000000\",\n" +
            "  \"space_key_normal\": \"#30000000\",\n" +
            "  \"space_key_press\": \"#77000000\",\n" +
            "  \"preview\": \"#564A6F\",\n" +
            "  \"more_keyboard_background\": \"#564A6F\",\n" +
            "  \"more_key_press\": \"40FFFFFF\",\n" +
            "  \"gesture_line_color\": \"#FF00B8C0\"\n" +
            "}\n\n";

    private static final String FLAT_JSON_STRING =
            "{\n" +
            "  \"id\": \"0\",\n" +
            "  \"key_normal\": \"#00FFFFFF\",\n" +
            "  \"key_press\": \"#33333333\",\n" +
            "  \"function_key_normal\": \"#30000000\",\n" +
            "  \"function_key_press\": \"#77000000\",\n" +
            "  \"space_key_normal\": \"#30000000\",\n" +
            "  \"space_key_press\": \"#77000000\",\n" +
            "  \"preview\": \"#564A6F\",\n" +
            "  \"more_keyboard_background\": \"#564A6F\",\n" +
            "  \"more_key_press\": \"40FFFFFF\",\n" +
            "  \"gesture_line_color\": \"#FF00B8C0\"\n" +
            "}\n\n";

    private static final String NORMAL_JSON_STRING =
            "{\n" +
            "  \"id\": \"1\",\n" +
            "  \"key_normal\": \"#30000000\",\n" +
            "  \"key_press\": \"#30564A6F\",\n" +
            "  \"function_key_normal\": \"#00FFFFFF\",\n" +
            "  \"function_key_press\": \"#33333333\",\n" +
            "  \"space_key_normal\": \"#30000000\",\n" +
            "  \"space_key_press\": \"#30564A6F\",\n" +
            "  \"preview\": \"#564A6F\",\n" +
            "  \"more_keyboard_background\": \"#564A6F\",\n" +
            "  \"more_key_press\": \"40FFFFFF\",\n" +
            "  \"gesture_line_color\": \"#FF00B8C0\"\n" +
            "}\n";

    /**
     * Built during static initialization by the private constructor. That constructor reads only
     * the JSON strings and never DEFAULT, because DEFAULT is still null at this point.
     */
    private static final ButtonInfo NORMAL = new ButtonInfo(1);

    private static final ButtonInfo FLAT = new ButtonInfo(0);

    /**
     * DEFAULT is the same object as FLAT, so the flat preset is the fallback in the String and
     * File constructors.
     */
    private static final ButtonInfo DEFAULT = FLAT;

    @JsonField(name = Key.ID)
    public String id;

    @JsonField(name = Key.KEY_NORMAL)
    public String keyNormal;

    @JsonField(name = Key.KEY_PRESS)
    public String keyPress;

    @JsonField(name = Key.FUNCTION_KEY_NORMAL)
    public String functionKeyNormal;

    @JsonField(name = Key.FUNCTION_KEY_PRESS)
    public String functionKeyPress;

    @JsonField(name = Key.SPACE_KEY_NORMAL)
    public String spaceKeyNormal;

    @JsonField(name = Key.SPACE_KEY_PRESS)
    public String spaceKeyPress;

    @JsonField(name = Key.PREVIEW)
    public String preview;

    @JsonField(name = Key.MORE_KEYBOARD_BACKGROUND)
    public String moreKeyboardBackground;

    @JsonField(name = Key.MORE_KEY_PRESS)
    public String moreKeyPress;

    @JsonField(name = Key.GESTURE_LINE_COLOR)
    public String gestureLineColor;

    @JsonField(name = Key.ICON)
    public String icon;

    @JsonField(name = Key.ICON_BACKGROUND_COLOR)
    public String iconBackgroundColor;

    @JsonField(name = Key.DOWNLOAD_URL)
    public String downloadUrl;

    /**
     * Key names shared by the JSON annotations, the org.json constructors and toJSONObject.
     * Because they are compile-time constants, the annotations may use them.
     */
    private class Key {
        public static final String ID = "id";
        public static final String KEY_NORMAL = "key_normal";
        public static final String KEY_PRESS = "key_press";
        public static final String FUNCTION_KEY_NORMAL = "function_key_normal";
        public static final String FUNCTION_KEY_PRESS = "function_key_press";
        public static final String SPACE_KEY_NORMAL = "space_key_normal";
        public static final String SPACE_KEY_PRESS = "space_key_press";
        public static final String PREVIEW = "preview";
        public static final String MORE_KEYBOARD_BACKGROUND = "more_keyboard_background";
        public static final String MORE_KEY_PRESS = "more_key_press";
        public static final String GESTURE_LINE_COLOR = "gesture_line_color";

        public static final String ICON = "icon";
        public static final String ICON_BACKGROUND_COLOR = "icon_bg_color";
        public static final String DOWNLOAD_URL = "download_url";
    }

    /**
     * Leaves every field null; the JSON mapper calls it before filling fields one by one.
     */
    public ButtonInfo() {
    }

    /**
     * Any type other than 0 picks the normal preset. optString without a fallback gives "" for a
     * missing key. The catch branch only prints a trace if the embedded strings stop being valid
     * JSON. icon, iconBackgroundColor and downloadUrl stay null.
     */
    private ButtonInfo(int type) {
        String json = type == 0 ? FLAT_JSON_STRING : NORMAL_JSON_STRING;

        try {
            JSONObject jsonObject = new JSONObject(json);
            id = jsonObject.optString(Key.ID);
            keyNormal = jsonObject.optString(Key.KEY_NORMAL);
            keyPress = jsonObject.optString(Key.KEY_PRESS);
            functionKeyNormal = jsonObject.optString(Key.FUNCTION_KEY_NORMAL);
            functionKeyPress = jsonObject.optString(Key.FUNCTION_KEY_PRESS);
            spaceKeyNormal = jsonObject.optString(Key.SPACE_KEY_NORMAL);
            spaceKeyPress = jsonObject.optString(Key.SPACE_KEY_PRESS);
            preview = jsonObject.optString(Key.PREVIEW);
            moreKeyboardBackground = jsonObject.optString(Key.MORE_KEYBOARD_BACKGROUND);
            moreKeyPress = jsonObject.optString(Key.MORE_KEY_PRESS);
            gestureLineColor = jsonObject.optString(Key.GESTURE_LINE_COLOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected ButtonInfo(Parcel in) {
        id = in.readString();
        keyNormal = in.readString();
        keyPress = in.readString();
        functionKeyNormal = in.readString();
        functionKeyPress = in.readString();
        spaceKeyNormal = in.readString();
        spaceKeyPress = in.readString();
        preview = in.readString();
        moreKeyboardBackground = in.readString();
        moreKeyPress = in.readString();
        gestureLineColor = in.readString();
    }

    /**
     * Copies the eleven style strings, which are immutable, so sharing them is enough. icon,
     * iconBackgroundColor and downloadUrl are not copied and stay null in the copy.
     */
    public ButtonInfo(ButtonInfo info) {
        id = info.id;
        keyNormal = info.keyNormal;
        keyPress = info.keyPress;
        functionKeyNormal = info.functionKeyNormal;
        functionKeyPress = info.functionKeyPress;
        spaceKeyNormal = info.spaceKeyNormal;
        spaceKeyPress = info.spaceKeyPress;
        preview = info.preview;
        moreKeyboardBackground = info.moreKeyboardBackground;
        moreKeyPress = info.moreKeyPress;
        gestureLineColor = info.gestureLineColor;
    }

    /**
     * Keys absent from the JSON take the flat preset's value, so {"id":"5"} yields id "5" with
     * every other value from FLAT. If the text is not valid JSON, the exception is printed and all
     * fields stay null.
     */
    public ButtonInfo(String json) {
        try {
            JSONObject object = new JSONObject(json);
            id = object.optString(Key.ID, DEFAULT.id);
            keyNormal = object.optString(Key.KEY_NORMAL, DEFAULT.keyNormal);
            keyPress = object.optString(Key.KEY_PRESS, DEFAULT.keyPress);
            functionKeyNormal = object.optString(Key.FUNCTION_KEY_NORMAL, DEFAULT.functionKeyNormal);
            functionKeyPress = object.optString(Key.FUNCTION_KEY_PRESS, DEFAULT.functionKeyPress);
            spaceKeyNormal = object.optString(Key.SPACE_KEY_NORMAL, DEFAULT.spaceKeyNormal);
            spaceKeyPress = object.optString(Key.SPACE_KEY_PRESS, DEFAULT.spaceKeyPress);
            preview = object.optString(Key.PREVIEW, DEFAULT.preview);
            moreKeyboardBackground = object.optString(Key.MORE_KEYBOARD_BACKGROUND, DEFAULT.moreKeyboardBackground);
            moreKeyPress = object.optString(Key.MORE_KEY_PRESS, DEFAULT.moreKeyPress);
            gestureLineColor = object.optString(Key.GESTURE_LINE_COLOR, DEFAULT.gestureLineColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a style directory whose "data" file holds JSON; its values are colors or file names
     * relative to that directory. Invalid JSON throws JSONException to the caller, and a missing
     * id becomes an empty string rather than the preset id.
     */
    public ButtonInfo(File file) throws JSONException {
        String json = FileUtils.readFile(new File(file, "data"));
        JSONObject object = new JSONObject(json);
        final String baseDir = file.getAbsolutePath();
        id = object.optString(Key.ID, EMPTY);

        keyNormal = object.optString(Key.KEY_NORMAL, DEFAULT.keyNormal);
        // A color value is kept as it is; any other value is treated as a file name and made
        // absolute. For example, "bg.png" in /x/style becomes /x/style/bg.png, while "#30000000"
        // stays unchanged.
        keyNormal = (isColor(keyNormal) ? EMPTY : baseDir + "/") + keyNormal;
        // If the resolved file does not exist, the flat preset's value replaces it. The same
        // resolve-then-check step repeats for each key below, except the gesture line.
        if (!isColor(keyNormal) && !new File(keyNormal).exists()) {
            keyNormal = DEFAULT.keyNormal;
        }

        keyPress = object.optString(Key.KEY_PRESS, DEFAULT.keyPress);
        keyPress = (isColor(keyPress) ? EMPTY : baseDir + "/") + keyPress;
        if (!isColor(keyPress) && !new File(keyPress).exists()) {
            keyPress = DEFAULT.keyPress;
        }

        functionKeyNormal = object.optString(Key.FUNCTION_KEY_NORMAL, DEFAULT.functionKeyNormal);
        functionKeyNormal = (isColor(functionKeyNormal) ? EMPTY : baseDir + "/") + functionKeyNormal;
        if (!isColor(functionKeyNormal) && !new File(functionKeyNormal).exists()) {
            functionKeyNormal = DEFAULT.functionKeyNormal;
        }

        functionKeyPress = object.optString(Key.FUNCTION_KEY_PRESS, DEFAULT.functionKeyPress);
        functionKeyPress = (isColor(functionKeyPress) ? EMPTY : baseDir + "/") + functionKeyPress;
        if (!isColor(functionKeyPress) && !new File(functionKeyPress).exists()) {
            functionKeyPress = DEFAULT.functionKeyPress;
        }

        spaceKeyNormal = object.optString(Key.SPACE_KEY_NORMAL, DEFAULT.spaceKeyNormal);
        spaceKeyNormal = (isColor(spaceKeyNormal) ? EMPTY : baseDir + "/") + spaceKeyNormal;
        if (!isColor(spaceKeyNormal) && !new File(spaceKeyNormal).exists()) {
            spaceKeyNormal = DEFAULT.spaceKeyNormal;
        }

        spaceKeyPress = object.optString(Key.SPACE_KEY_PRESS, DEFAULT.spaceKeyPress);
        spaceKeyPress = (isColor(spaceKeyPress) ? EMPTY : baseDir + "/") + spaceKeyPress;
        if (!isColor(spaceKeyPress) && !new File(spaceKeyPress).exists()) {
            spaceKeyPress = DEFAULT.spaceKeyPress;
        }

        preview = object.optString(Key.PREVIEW, DEFAULT.preview);
        preview = (isColor(preview) ? EMPTY : baseDir + "/") + preview;
        if (!isColor(preview) && !new File(preview).exists()) {
            preview = DEFAULT.preview;
        }

        moreKeyboardBackground = object.optString(Key.MORE_KEYBOARD_BACKGROUND, DEFAULT.moreKeyboardBackground);
        moreKeyboardBackground = (isColor(moreKeyboardBackground) ? EMPTY : baseDir + "/") + moreKeyboardBackground;
        if (!isColor(moreKeyboardBackground) && !new File(moreKeyboardBackground).exists()) {
            moreKeyboardBackground = DEFAULT.moreKeyboardBackground;
        }

        moreKeyPress = object.optString(Key.MORE_KEY_PRESS, DEFAULT.moreKeyPress);
        moreKeyPress = (isColor(moreKeyPress) ? EMPTY : baseDir + "/") + moreKeyPress;
        if (!isColor(moreKeyPress) && !new File(moreKeyPress).exists()) {
            moreKeyPress = DEFAULT.moreKeyPress;
        }

        // The gesture line value is kept as read, with no path resolution or existence check.
        gestureLineColor = object.optString(Key.GESTURE_LINE_COLOR, DEFAULT.gestureLineColor);
    }

    // The arguments are not stored.
    public ButtonInfo(String id, String icon, String iconBackgroundColor, String downloadUrl) {
    }

    /**
     * Returns a copy, so callers may edit it without altering the shared preset that DEFAULT, FLAT
     * and the constructors rely on.
     */
    public static ButtonInfo getDefault() {
        return DEFAULT.clone();
    }

    /**
     * Each call gets a fresh copy of the flat preset; getNormal does the same for the normal
     * preset.
     */
    public static ButtonInfo getFlat() {
        return FLAT.clone();
    }

    public static ButtonInfo getNormal() {
        return NORMAL.clone();
    }

    /**
     * Decides between color and file path. It returns true only when Color.parseColor accepts the
     * string, such as "#RRGGBB" or "#AARRGGBB"; any exception it throws, for example on a plain
     * file name, means false.
     */
    private boolean isColor(String colorString) {
        try {
            Color.parseColor(colorString);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Delegates to the copy constructor rather than Object.clone, so a clone carries only the
     * eleven style fields.
     */
    @Override
    public ButtonInfo clone() {
        return new ButtonInfo(this);
    }

    /**
     * No file descriptors are written, so there are no content flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isFlat() {
        return FLAT_ID.equals(id);
    }

    public boolean isNormal() {
        return NORMAL_ID.equals(id);
    }

    /**
     * Only ids "0" and "1" count as the built-in styles; any other id, including null, gives
     * false.
     */
    public boolean isOldStyle() {
        return isFlat() || isNormal();
    }

    /**
     * Writes the eleven style fields. org.json's put drops a key whose value is null, so unset
     * fields do not appear. icon, iconBackgroundColor and downloadUrl are not included.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(Key.ID, id);
            object.put(Key.KEY_NORMAL, keyNormal);
            object.put(Key.KEY_PRESS, keyPress);
            object.put(Key.FUNCTION_KEY_NORMAL, functionKeyNormal);
            object.put(Key.FUNCTION_KEY_PRESS, functionKeyPress);
            object.put(Key.SPACE_KEY_NORMAL, spaceKeyNormal);
            object.put(Key.SPACE_KEY_PRESS, spaceKeyPress);
            object.put(Key.PREVIEW, preview);
            object.put(Key.MORE_KEYBOARD_BACKGROUND, moreKeyboardBackground);
            object.put(Key.MORE_KEY_PRESS, moreKeyPress);
            object.put(Key.GESTURE_LINE_COLOR, gestureLineColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public String toString() {
        return "ButtonInfo{" +
                "id='" + id + '\'' +
                ", keyNormal='" + keyNormal + '\'' +
                ", keyPress='" + keyPress + '\'' +
                ", functionKeyNormal='" + functionKeyNormal + '\'' +
                ", functionKeyPress='" + functionKeyPress + '\'' +
                ", spaceKeyNormal='" + spaceKeyNormal + '\'' +
                ", spaceKeyPress='" + spaceKeyPress + '\'' +
                ", preview='" + preview + '\'' +
                ", moreKeyboardBackground='" + moreKeyboardBackground + '\'' +
                ", moreKeyPress='" + moreKeyPress + '\'' +
                ", gestureLineColor='" + gestureLineColor + '\'' +
                '}';
    }

    /**
     * Writes the same eleven strings in the order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(keyNormal);
        dest.writeString(keyPress);
        dest.writeString(functionKeyNormal);
        dest.writeString(functionKeyPress);
        dest.writeString(spaceKeyNormal);
        dest.writeString(spaceKeyPress);
        dest.writeString(preview);
        dest.writeString(moreKeyboardBackground);
        dest.writeString(moreKeyPress);
        dest.writeString(gestureLineColor);
    }

    /**
     * Lets Android rebuild single instances and arrays of them from a Parcel.
     */
    public static final Creator<ButtonInfo> CREATOR = new Creator<ButtonInfo>() {
        @Override
        public ButtonInfo createFromParcel(Parcel in) {
            return new ButtonInfo(in);
        }

        @Override
        public ButtonInfo[] newArray(int size) {
            return new ButtonInfo[size];
        }
    };
}
