/*
 * Parses a keyboard.conf asset of per-key theme styles and answers drawing, sound and animation
 * queries for single keys. loadConfig fills style maps for the main, symbol and number keyboards,
 * three fallback styles and optional gravity icons. Each query passes animationsDisabled, picks a
 * map, names the key with keyStyleName and resolves a style through findKeyStyle. Key animators
 * write per-key transform state that the getters report, while popup, click and startup effects
 * move real views that the hide and clear methods reset. Most public methods come in two overloads
 * that differ only in how each ThemeResources type finds resources.
 */
package com.bralerix.keyboardtheme.installedapk;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.inputmethod.latin.CharUtils;
import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.common.utils.ViewLayoutUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.common.config.FeatureConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.resource.ThemeResources;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.FileUtils;
import com.bralerix.util.resource.ResourceStreamLoader.ResourceModel;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 键盘动态皮肤
 */
public class KeyboardThemeRenderer {
    /**
     * Theme format version read from the Version line. animationsDisabled turns every per-key
     * effect off when it is above 1, so only files declaring 0, 1 or no version render anything.
     */
    private int version;
    /**
     * Styles from the KeyDefault, KeyFuncDefault and KeyMarkDefault sections. findKeyStyle falls
     * back to them when a key's own style lacks the requested resource, and each stays null if its
     * section is absent from the file.
     */
    private KeyStyle defaultKeyStyle;
    private KeyStyle funcKeyStyle;
    private KeyStyle markKeyStyle;
    /**
     * Set each time playAnimatorResource starts a key animator. hideLastKeyDelayed compares
     * against it to tell whether another key has been animated since the delayed hide was
     * scheduled.
     */
    private Key lastKey;                // 最后一次播放动画的按键
    /**
     * True only after loadConfig reads the whole file without an exception; while false,
     * animationsDisabled blocks every per-key effect.
     */
    private boolean loaded;

    /**
     * The has* flags are switched on while parsing whenever a key property is present with a value
     * other than none; nothing in this class switches them off again.
     */
    private boolean hasSound;                  // 是否有按键音效
    private boolean hasAnimation;              // 是否有按键动画
    private boolean hasPopupAnimation;         // 是否有气泡动画
    private boolean hasClickAnimation;         // 是否有点击动画
    private boolean hasStartupAnimation;       // 是否有启动动画
    /**
     * Set by a ColorFont line; getKeyIcon then replaces single-character labels with letter
     * images, subject to colorFontLocales.
     */
    private boolean hasColorFont;              // 是否有彩字
    /**
     * True only when the HideHint value is exactly 1; shouldHideHint reports it unless effects are
     * disabled for the key.
     */
    private boolean hideHint;                       // 是否隐藏气泡提示
    /**
     * Parsed with Long.parseLong from their config lines. An unparsable value leaves the field at
     * its previous value, 0 by default, and the class itself only stores and returns them through
     * the getters.
     */
    private long animationTimeout;         // 按键动画图片时间限制
    private long popupAnimationTimeout;    // 气泡动画图片时间限制
    private long clickAnimationTimeout;    // 点击动画图片时间限制
    /**
     * Entries in language_country form, e.g. en_US, matched by showStartupImage. Arrays.asList
     * yields a fixed-size list, and an empty list means no startup image is ever shown.
     */
    private List<String> startupLocales = new ArrayList<>();
    /**
     * Language codes only, e.g. en, matched by getKeyIcon; an empty list means colour letters
     * apply for every language.
     */
    private List<String> colorFontLocales = new ArrayList<>();
    /**
     * Value of the LayoutStyle line; only the value symmetry changes how keyStyleName computes
     * column numbers.
     */
    private String layoutStyle;                       // 布局风格

    /**
     * Keyed by names that keyStyleName also produces: a row_column string such as 2_3, a CharUtils
     * code name for control keys, or mark.
     */
    private Map<String, KeyStyle> mainKeyStyles = new HashMap<>();
    private Map<String, KeyStyle> symbolKeyStyles = new HashMap<>();   // 符号键盘
    private Map<String, KeyStyle> numberKeyStyles = new HashMap<>();   // 数字键盘
    /**
     * Running key animators and the per-key transform state they produce. clearKeyState removes
     * both entries together when an animator ends or is cancelled, or when stopKeyAnimation runs.
     */
    private Map<Key, Animator> keyAnimators = new HashMap<>();
    private Map<Key, KeyAnimationState> keyAnimationStates = new HashMap<>();
    /**
     * Property animators started by playViewAnimation for a view, kept so hidePopupView and
     * hideClickView can end them; tween animations are never stored here.
     */
    private Map<View, Animator> popupAnimators = new HashMap<>();
    private Map<View, Animator> clickAnimators = new HashMap<>();
    /**
     * Background drawables keyed by resource name including any _pressed suffix. Only non-null
     * drawables are stored, so a missing resource is looked up again on every call.
     */
    private Map<String, Drawable> backgroundCache = new HashMap<>(); // 背景缓存
    /**
     * Sound resource name to SoundPool id. The map is not keyed by pool, so its ids belong to
     * whichever pool loaded them first; clearSounds empties it.
     */
    private Map<String, Integer> soundIds = new HashMap<>();

    // 气泡动画资源
    private View popupView;
    // 按键点击动画资源
    private View clickView;
    // 启动动画资源
    private View startupView;

    // 存储皮肤中的Drawable便于将来重复使用
    private Map<String, Drawable> drawableCache = new HashMap<>();

    // Gravity 皮肤配置
    private GravityConfig gravityConfig;

    /**
     * A null AssetManager skips loading, leaving loaded false so every per-key effect stays
     * disabled.
     */
    public KeyboardThemeRenderer(AssetManager assets) {
        if (assets != null) {
            loadConfig(assets);
        }
    }

    /**
     * Reads keyboard.conf from the context's assets; a null context leaves the renderer unloaded.
     */
    public KeyboardThemeRenderer(Context context) {
        if (context != null) {
            loadConfig(context.getAssets());
        }
    }

    /**
     * Parses keyboard.conf as a sequence of Name:value lines and section headers. Maps and flags
     * are not reset first, so a second call merges into the styles and flags already held.
     */
    public void loadConfig(AssetManager assets) {
        if (assets == null)
            return;

        String confPath = "keyboard.conf";
        BufferedReader reader = null;
        try {
            // AssetManager.open throws when the file is missing, so the catch below, rather than
            // the null check, is what normally handles a theme without keyboard.conf.
            InputStream is = assets.open(confPath);
            if (is == null) {
                // 没有皮肤
                loaded = false;
                return;
            }
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            // Parser state: keysMap is the map of the current Keyboard section, keyStyle the style
            // being filled, currentKey its map key, and currentRow and currentColumn count Row and
            // Key lines to build row_column names.
            Map<String, KeyStyle> keysMap = null;
            KeyStyle keyStyle = null;
            String currentKey = null;
            int currentRow = 0;
            int currentColumn = 0;

            // Gravity parser state. A package entry is recorded only when GravityKeyboard,
            // MinSupportedVersion, PackageName and PackageVersion appear in that order, and the
            // local config reaches the field only at EndGravity.
            boolean hasMinSupportedVersion = false;
            GravityConfig gravityConfig = null;
            String gravityPackageName = null;
            GravityIcon gravityIcon = null;

            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and blank ones skipped. The startsWith checks run in order, so
                // names sharing a prefix depend on it: Keyboard lines are matched before Key
                // lines, and KeyMarkDefault before KeyMark.
                line = org.apache.commons.lang3.StringUtils.trim(line);
                if (TextUtils.isEmpty(line)) {
                    continue;
                }

                if (line.startsWith("Version")) {
                    // Only the text between the first and second colon is used as a value, e.g.
                    // Version:1 gives 1. A line without a colon here throws out of the loop and
                    // ends the parse with loaded false.
                    version = Integer.parseInt(line.split(":")[1]);
                } else if (line.startsWith("StartupAnimation")) {
                    String stringLocales = line.split(":")[1];
                    hasStartupAnimation = true;
                    // A line such as StartupAnimation:en_US,fr_FR both enables the startup image
                    // and lists the locales it applies to.
                    startupLocales = Arrays.asList(stringLocales.split(","));
                } else if (line.startsWith("ColorFont")) {
                    String stringLocales = line.split(":")[1];
                    hasColorFont = true;
                    colorFontLocales = Arrays.asList(stringLocales.split(","));
                } else if (line.startsWith("HideHint")) {
                    hideHint = "1".equals(line.split(":")[1]);
                } else if (line.startsWith("LayoutStyle")) {
                    layoutStyle = line.split(":")[1];
                } else if (line.startsWith("AnimationTimeout")) {
                    try {
                        // Parse errors on timeout lines are swallowed locally, unlike Version, so
                        // a bad timeout does not stop loading.
                        animationTimeout = Long.parseLong(line.split(":")[1]);
                    } catch (Exception ignored) {
                    }
                } else if (line.startsWith("PopupAnimationTimeout")) {
                    try {
                        popupAnimationTimeout = Long.parseLong(line.split(":")[1]);
                    } catch (Exception ignored) {
                    }
                } else if (line.startsWith("ClickAnimationTimeout")) {
                    try {
                        clickAnimationTimeout = Long.parseLong(line.split(":")[1]);
                    } catch (Exception ignored) {
                    }
                } else if (line.startsWith("GravityKeyboard")) {
                    // Starts a fresh local gravity config; a config already published at an
                    // earlier EndGravity stays in the field until the next EndGravity replaces it.
                    gravityConfig = new GravityConfig();
                } else if (line.startsWith("MinSupportedVersion")) {
                    // The value after MinSupportedVersion is never read; the line only arms the
                    // next PackageName, and only inside a gravity section.
                    hasMinSupportedVersion = gravityConfig != null;
                } else if (line.startsWith("PackageName")) {
                    // Without a preceding MinSupportedVersion inside a gravity section, the
                    // package name is discarded as null.
                    gravityPackageName = gravityConfig == null || !hasMinSupportedVersion ? null : line.split(":")[1];
                } else if (line.startsWith("PackageVersion")) {
                    if (gravityConfig != null && !TextUtils.isEmpty(gravityPackageName) && hasMinSupportedVersion) {
                        // Stores the pending package name against its minimum version, e.g.
                        // PackageName:x followed by PackageVersion:120 maps x to 120. Both pending
                        // values are reset afterwards whether or not anything was stored.
                        int v = Integer.parseInt(line.split(":")[1]);
                        gravityConfig.packageVersions.put(gravityPackageName, v);
                    }
                    gravityPackageName = null;
                    hasMinSupportedVersion = false;
                } else if (line.startsWith("GravityIcon")) {
                    // A new GravityIcon line first flushes the previous icon into the config if it
                    // has a name, so unnamed icons are dropped.
                    if (gravityConfig != null && gravityIcon != null &&
                            !TextUtils.isEmpty(gravityIcon.name)) {
                        gravityConfig.icons.add(gravityIcon);
                    }
                    gravityIcon = new GravityIcon();
                } else if (line.startsWith("Name")) {
                    if (gravityIcon != null) {
                        gravityIcon.name = line.split(":")[1];
                    }
                } else if (line.startsWith("Density")) {
                    if (gravityIcon != null) {
                        // An unparsable Density value throws out of the loop and leaves loaded
                        // false.
                        gravityIcon.density = Float.parseFloat(line.split(":")[1]);
                    }
                } else if (line.startsWith("Shape")) {
                    if (gravityIcon != null) {
                        // Any value other than 1 sets shape to false, overriding the field's
                        // default of true.
                        gravityIcon.shape = "1".equals(line.split(":")[1]);
                    }
                } else if (line.startsWith("EndGravity")) {
                    if (gravityConfig != null && gravityIcon != null &&
                            !TextUtils.isEmpty(gravityIcon.name)) {
                        gravityConfig.icons.add(gravityIcon);
                    }
                    // Adds the final named icon and publishes the config. Without an EndGravity
                    // line the field stays null and the gravity queries report nothing.
                    this.gravityConfig = gravityConfig;
                    gravityIcon = null;
                } else if (line.startsWith("Keyboard")) {
                    // Selects which map the following Key sections write into and restarts row
                    // counting; an unrecognised Keyboard name keeps the previously selected map.
                    if (line.startsWith("KeyboardMain")) {
                        keysMap = mainKeyStyles;
                    } else if (line.startsWith("KeyboardSymbol")) {
                        keysMap = symbolKeyStyles;
                    } else if (line.startsWith("KeyboardNumber")) {
                        keysMap = numberKeyStyles;
                    }
                    currentRow = 0;
                } else if (line.startsWith("EndKeyboard")) {
                    // 保存前一个
                    if (keysMap != null && keyStyle != null && currentKey != null) {
                        keysMap.put(currentKey, keyStyle);
                        keyStyle = null;
                    }
                } else if (line.startsWith("Row")) {
                    // A Row line before any Keyboard section stops reading the rest of the file,
                    // yet loaded is still set true with whatever was parsed up to that point.
                    if (keysMap == null) {
                        break;
                    }
                    // Rows count from 1, matching the row numbers keyStyleName produces for keys
                    // in rows 1 and up.
                    currentRow++;
                    currentColumn = 0;
                } else if (line.startsWith("Key")) {
                    if (line.startsWith("KeyDefault")) {
                        // The fallback sections set currentKey to null so their properties are
                        // never saved into a keyboard map; they are reached only through the
                        // fallback fields.
                        keyStyle = new KeyStyle();
                        defaultKeyStyle = keyStyle;
                        currentKey = null;
                    } else if (line.startsWith("KeyFuncDefault")) {
                        keyStyle = new KeyStyle();
                        funcKeyStyle = keyStyle;
                        currentKey = null;
                    } else if (line.startsWith("KeyMarkDefault")) {
                        keyStyle = new KeyStyle();
                        markKeyStyle = keyStyle;
                        currentKey = null;
                    } else {
                        // 保存前一个
                        if (keysMap != null && keyStyle != null && currentKey != null) {
                            keysMap.put(currentKey, keyStyle);
                        }

                        // Every other Key line starts a new style. Named control keys take the
                        // CharUtils name of a key code, so keyStyleName can find them from
                        // Key.getCode(), and they do not advance the column count.
                        keyStyle = new KeyStyle();
                        if (line.startsWith("KeyMark")) {
                            currentKey = "mark";
                        } else if (line.startsWith("KeyShift")) {
                            currentKey = CharUtils.getCodeName(-1);
                        } else if (line.startsWith("KeyDelete")) {
                            currentKey = CharUtils.getCodeName(-5);
                        } else if (line.startsWith("KeyAlphaSymbol")) {
                            currentKey = CharUtils.getCodeName(-3);
                        } else if (line.startsWith("KeyEmoji")) {
                            currentKey = CharUtils.getCodeName(-11);
                        } else if (line.startsWith("KeySpace")) {
                            currentKey = CharUtils.getCodeName(32);
                        } else if (line.startsWith("KeyEnter")) {
                            currentKey = CharUtils.getCodeName(10);
                        } else {
                            // A plain Key advances the column, e.g. the third plain Key after the
                            // second Row line is stored as 2_3.
                            currentColumn++;
                            currentKey = String.valueOf(currentRow) + "_" + String.valueOf(currentColumn);
                        }
                    }
                } else {
                    // Property line inside a key section; unknown property names are ignored.
                    // Setting a property to none still records it, while the has* flags only
                    // switch on for other values.
                    String lines[] = org.apache.commons.lang3.StringUtils.trim(line).split(":");
                    if ("Label".equalsIgnoreCase(lines[0])) {
                        keyStyle.label = lines[1];
                    } else if ("Background".equalsIgnoreCase(lines[0])) {
                        keyStyle.background = lines[1];
                    } else if ("Animation".equalsIgnoreCase(lines[0])) {
                        keyStyle.animation = lines[1];
                        if (!"none".equals(keyStyle.animation)) {
                            hasAnimation = true;
                        }
                    } else if ("PopupAnimation".equalsIgnoreCase(lines[0])) {
                        keyStyle.popupAnimation = lines[1];
                        if (!"none".equals(keyStyle.popupAnimation)) {
                            hasPopupAnimation = true;
                        }
                    } else if ("ClickAnimation".equalsIgnoreCase(lines[0])) {
                        keyStyle.clickAnimation = lines[1];
                        if (!"none".equals(keyStyle.clickAnimation)) {
                            hasClickAnimation = true;
                        }
                    } else if ("Sound".equalsIgnoreCase(lines[0])) {
                        keyStyle.sound = lines[1];
                        if (!"none".equals(keyStyle.sound)) {
                            hasSound = true;
                        }
                    }

                    // 保存
                    if (keysMap != null && keyStyle != null && currentKey != null) {
                        // The style is saved after every property, so the map holds the same
                        // object that later properties of the section keep filling.
                        keysMap.put(currentKey, keyStyle);
                    }
                }

            }

            loaded = true;
        } catch (Exception ignored) {
            // A parse exception clears loaded but keeps whatever styles, flags and timeouts were
            // already stored.
            loaded = false;
        } finally {
            // Closes the reader, which also closes the asset stream, without letting a close
            // failure escape.
            FileUtils.closeQuietly(new Closeable[]{reader});
        }
    }

    /**
     * Turns a key into the name used in the style maps. Control keys outside number layouts use
     * their code name; keys in row -1 or column 0 map to default or mark; row 0 keys borrow
     * first-row names; the rest use row_column. A null key gives default.
     */
    private String keyStyleName(Key key) {
        // 功能键使用按键码名称，其余按键使用"行_列"
        if (key != null) {
            int code = key.getCode();
            if (!BaseKeyboardTheme.isNumberLayout(key.getLayoutId())
                    && BaseKeyboardTheme.isControlKeyCode(code)) {
                // -12 与回车键共用样式
                if (code == -12) {
                    return CharUtils.getCodeName(10);
                }
                return CharUtils.getCodeName(code);
            } else if (key.getRow() == -1 || key.getColumn() == 0) {
                // 不在行列中的按键
                return BaseKeyboardTheme.isExtensionKeyCode(code) ? "default" : "mark";
            } else if (key.getRow() == 0) {
                // Row 0 keys are named as row 1 keys, e.g. column 4 becomes 1_4, while
                // pickStyleMap sends them to the symbol styles.
                return "1_" + String.valueOf(key.getColumn());
            } else {
                // symmetry 布局按 12 列居中换算列号
                if ("symmetry".equals(layoutStyle)) {
                    // Example: a row of 9 keys leaves 3 of 12 columns empty, an odd count, so the
                    // middle key at column 9/2+1 = 5 becomes 6 and the others shift by 3/2 = 1,
                    // giving 1 to 2 and 9 to 10. With 10 keys every column shifts by 1; with 12
                    // nothing moves. A count of -1 skips the remap.
                    int tc = key.getRowKeyCount();
                    if (tc != -1) {
                        int c = key.getColumn();
                        int np = 12 - tc;
                        if (np % 2 != 0 && c == tc / 2 + 1) {
                            c = 6;
                        } else {
                            c = c + np / 2;
                        }
                        return String.valueOf(key.getRow()) + "_" + String.valueOf(c);
                    }
                }

                return String.valueOf(key.getRow()) + "_" + String.valueOf(key.getColumn());
            }
        }

        return "default";
    }

    /**
     * Chooses the style map for a key: null keys use main, row 0 keys and symbols layouts use
     * symbol styles, number layouts use number styles, each falling back to main when its section
     * produced no entries. The row 0 check comes first, so it applies even inside a number layout.
     */
    private Map<String, KeyStyle> pickStyleMap(Key key) {
        if (key == null) {
            return mainKeyStyles;
        }

        if (key.getRow() == 0) {
            // 显示符号
            return symbolKeyStyles.isEmpty() ? mainKeyStyles : symbolKeyStyles;
        }

        int layout = key.getLayoutId();
        if (BaseKeyboardTheme.isNumberLayout(layout)) {
            return numberKeyStyles.isEmpty() ? mainKeyStyles : numberKeyStyles;
        } else if (BaseKeyboardTheme.isSymbolsLayout(layout)) {
            return symbolKeyStyles.isEmpty() ? mainKeyStyles : symbolKeyStyles;
        } else {
            return mainKeyStyles;
        }
    }

    /**
     * Resolves the style for one resource. The exact name is tried first, and symbol lookups also
     * try main. If it is missing or lacks resName, mark goes to the mark default and names not
     * starting with a digit to the function default; anything still unresolved goes to
     * defaultKeyStyle. Example: 2_3 with no Background falls straight to the default, since digit
     * names get no intermediate step. The result is null when no KeyDefault was parsed.
     */
    private KeyStyle findKeyStyle(Map<String, KeyStyle> styles, String keyName, String resName) {
        KeyStyle keyStyle = null;
        if ("default".equals(keyName)) {
            keyStyle = defaultKeyStyle;
        } else {
            keyStyle = styles.get(keyName);
            if (keyStyle == null && styles == symbolKeyStyles) {
                keyStyle = mainKeyStyles.get(keyName);
            }

            if (keyStyle == null || lacksStyle(keyStyle, resName)) {
                keyStyle = "mark".equals(keyName) ? markKeyStyle :
                        !Character.isDigit(keyName.charAt(0)) ? funcKeyStyle : null;
            }

            if (keyStyle == null || lacksStyle(keyStyle, resName)) {
                // 还没有，则使用default
                keyStyle = defaultKeyStyle;
            }
        }

        return keyStyle;
    }

    /**
     * Reports whether the style leaves the given resource unset. An unknown resource name counts
     * as missing, which sends findKeyStyle on to defaultKeyStyle.
     */
    private boolean lacksStyle(KeyStyle style, String resName) {
        switch (resName) {
            case "Label":
                return style.label == null;
            case "Background":
                return style.background == null;
            case "Animation":
                return style.animation == null;
            case "PopupAnimation":
                return style.popupAnimation == null;
            case "ClickAnimation":
                return style.clickAnimation == null;
            case "Sound":
                return style.sound == null;
        }

        return true;
    }

    /**
     * Single gate for every per-key effect: effects are off when the theme did not load, the
     * global key-effects switch is set, the version exceeds 1, the key belongs to a template
     * layout, or it is a Key.ResourceKey. A null key is checked only against the first three
     * conditions.
     */
    private boolean animationsDisabled(Key key) {
        return !loaded || FeatureConfig.keyEffectsDisabled || version > 1
                || (key != null && BaseKeyboardTheme.isTemplateLayout(key.getLayoutId()))
                || key instanceof Key.ResourceKey;

    }

    /**
     * Returns a SoundPool id for the key's themed sound, -1 when the style says none, and 0 when
     * effects are off, nothing is configured, the style says do_not_follow_default, the raw
     * resource is missing or loading throws. Ids are cached by resource name, so keys sharing a
     * sound load it once.
     */
    public int loadKeySound(Key key, SoundPool soundPool, ThemeResources themeResources, Context context) {
        if (animationsDisabled(key)) {
            return 0;
        }

        Map<String, KeyStyle> styles = pickStyleMap(key);

        if (soundPool != null && styles != null) {
            String keyName = keyStyleName(key);
            KeyStyle keyStyle = findKeyStyle(styles, keyName, "Sound");
            if (keyStyle != null && keyStyle.sound != null && !"do_not_follow_default".equals(keyStyle.sound)) {
                if ("none".equals(keyStyle.sound)) {
                    return -1;
                } else if (soundIds.containsKey(keyStyle.sound)) {
                    return soundIds.get(keyStyle.sound);
                } else {
                    // Only a positive resource id is loaded; any other value falls through to the
                    // final return of 0.
                    int resId = themeResources.getRawId(keyStyle.sound);
                    if (resId > 0) {
                        try {
                            // Priority 1 is passed to SoundPool.load. The id is stored and
                            // returned at once, since SoundPool loads samples asynchronously and
                            // the id is valid before the sample is ready.
                            int soundId = soundPool.load(context, resId, 1);
                            soundIds.put(keyStyle.sound, soundId);
                            return soundId;
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Same lookup, caching and return values as the overload above, resolving the raw resource by
     * type name through the other ThemeResources type.
     */
    public int loadKeySound(Key key, SoundPool soundPool, com.bralerix.keyboardtheme.installedapk.ThemeResources themeResources, Context context) {
        if (animationsDisabled(key)) {
            return 0;
        }

        Map<String, KeyStyle> styles = pickStyleMap(key);

        if (soundPool != null && styles != null) {
            String keyName = keyStyleName(key);
            KeyStyle keyStyle = findKeyStyle(styles, keyName, "Sound");
            if (keyStyle != null && keyStyle.sound != null && !"do_not_follow_default".equals(keyStyle.sound)) {
                if ("none".equals(keyStyle.sound)) {
                    return -1;
                } else if (soundIds.containsKey(keyStyle.sound)) {
                    return soundIds.get(keyStyle.sound);
                } else {
                    int resId = themeResources.getResourceIdByType("raw", keyStyle.sound);
                    if (resId > 0) {
                        try {
                            int soundId = soundPool.load(context, resId, 1);
                            soundIds.put(keyStyle.sound, soundId);
                            return soundId;
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Shared dispatcher for the three animation kinds; accessor names both the KeyStyle field and
     * the resource passed to findKeyStyle. Returns -1 when a popup, key or image click animation
     * started, the parsed timeout for a gif click, and 0 otherwise. The centre and size arguments
     * matter only for click animations.
     */
    private long playKeyAnimation(Key key, BaseKeyboardTheme.KeyActionListener listener, View view,
                                  int centerX, int centerY,
                                  int keyWidth, int keyHeight,
                                  ThemeResources themeResources, Context context,
                                  String accessor) {
        Map<String, KeyStyle> styles = pickStyleMap(key);
        if (styles != null) {
            String keyName = keyStyleName(key);
            KeyStyle keyStyle = findKeyStyle(styles, keyName, accessor);
            if (keyStyle == null) {
                return 0;
            }

            String resName = null;
            if ("ClickAnimation".equals(accessor)) {
                resName = keyStyle.clickAnimation;
            } else if ("PopupAnimation".equals(accessor)) {
                resName = keyStyle.popupAnimation;
            } else if ("Animation".equals(accessor)) {
                resName = keyStyle.animation;
            } else {
                return 0;
            }
            if (resName != null && !"do_not_follow_default".equals(resName)) {
                if ("PopupAnimation".equals(accessor)) {
                    // Popup animations run as view animations on the supplied popup view; key
                    // animations go through playAnimatorResource, which also records per-key
                    // transform state.
                    return playViewAnimation(resName, view, themeResources, context, accessor) ? -1 : 0;
                } else if ("Animation".equals(accessor)) {
                    return playAnimatorResource(resName, view, listener, themeResources, context, key) ? -1 : 0;
                } else if ("ClickAnimation".equals(accessor)) {
                    // A click value beginning gif loses its first four characters, the word plus
                    // one separator, before being split on commas; values beginning image lose six
                    // for the same reason.
                    if (resName.startsWith("gif")) {
                        return showClickGif(resName.substring(4), view,
                                centerX, centerY, keyWidth, keyHeight, themeResources, context);
                    } else if (resName.startsWith("image") &&
                            showImageDrawable(resName.substring(6), view,
                                    centerX, centerY, keyWidth, keyHeight, themeResources, context, accessor)) {
                        return -1;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Same dispatch as the overload above, routing to the helpers that take the other
     * ThemeResources type.
     */
    private long playKeyAnimation(Key key, BaseKeyboardTheme.KeyActionListener listener, View view,
                                  int centerX, int centerY,
                                  int keyWidth, int keyHeight,
                                  com.bralerix.keyboardtheme.installedapk.ThemeResources themeResources, Context context,
                                  String accessor) {
        Map<String, KeyStyle> styles = pickStyleMap(key);
        if (styles != null) {
            String keyName = keyStyleName(key);
            KeyStyle keyStyle = findKeyStyle(styles, keyName, accessor);
            if (keyStyle == null) {
                return 0;
            }

            String resName = null;
            if ("ClickAnimation".equals(accessor)) {
                resName = keyStyle.clickAnimation;
            } else if ("PopupAnimation".equals(accessor)) {
                resName = keyStyle.popupAnimation;
            } else if ("Animation".equals(accessor)) {
                resName = keyStyle.animation;
            } else {
                return 0;
            }
            if (resName != null && !"do_not_follow_default".equals(resName)) {
                if ("PopupAnimation".equals(accessor)) {
                    return playViewAnimation(resName, view, themeResources, context, accessor) ? -1 : 0;
                } else if ("Animation".equals(accessor)) {
                    return playAnimatorResource(resName, view, listener, themeResources, context, key) ? -1 : 0;
                } else if ("ClickAnimation".equals(accessor)) {
                    if (resName.startsWith("gif")) {
                        return showClickGif(resName.substring(4), view,
                                centerX, centerY, keyWidth, keyHeight, themeResources, context);
                    } else if (resName.startsWith("image") &&
                            showImageDrawable(resName.substring(6), view,
                                    centerX, centerY, keyWidth, keyHeight, themeResources, context, accessor)) {
                        return -1;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Starts the theme's key animation for a key; the fixed 0 centre and 100x100 size are not used
     * on this path.
     */
    public void playAnimation(Key key, View view, final BaseKeyboardTheme.KeyActionListener listener,
                              final ThemeResources themeResources, final Context context) {
        if (animationsDisabled(key)) {
            return;
        }
        playKeyAnimation(key, listener, view, 0, 0, 100, 100, themeResources, context, "Animation");
    }

    /**
     * Same as the overload above for the other ThemeResources type.
     */
    public void playAnimation(Key key, View view, final BaseKeyboardTheme.KeyActionListener listener,
                              final com.bralerix.keyboardtheme.installedapk.ThemeResources themeResources, final Context context) {
        if (animationsDisabled(key)) {
            return;
        }
        playKeyAnimation(key, listener, view, 0, 0, 100, 100, themeResources, context, "Animation");
    }

    /**
     * Returns -1 when a view animation started on the click view, the configured timeout for a
     * gif, and 0 when nothing played or effects are off.
     */
    public long playClickAnimation(Key key, View view, int centerX, int centerY,
                                   int keyWidth, int keyHeight,
                                   ThemeResources themeResources, Context context) {
        if (animationsDisabled(key)) {
            return 0;
        }

        return playKeyAnimation(key, null, view, centerX, centerY, keyWidth, keyHeight,
                themeResources, context, "ClickAnimation");
    }

    public long playClickAnimation(Key key, View view, int centerX, int centerY,
                                   int keyWidth, int keyHeight,
                                   com.bralerix.keyboardtheme.installedapk.ThemeResources themeResources, Context context) {
        if (animationsDisabled(key)) {
            return 0;
        }

        return playKeyAnimation(key, null, view, centerX, centerY, keyWidth, keyHeight,
                themeResources, context, "ClickAnimation");
    }

    /**
     * Returns -1 when the popup view started animating and 0 otherwise, including when effects are
     * disabled.
     */
    public long playPopupAnimation(Key key, View view, ThemeResources themeResources, Context context) {
        if (animationsDisabled(key)) {
            return 0;
        }

        return playKeyAnimation(key, null, view, 0, 0, 100, 100, themeResources, context, "PopupAnimation");
    }

    public long playPopupAnimation(Key key, View view, com.bralerix.keyboardtheme.installedapk.ThemeResources themeResources, Context context) {
        if (animationsDisabled(key)) {
            return 0;
        }

        return playKeyAnimation(key, null, view, 0, 0, 100, 100, themeResources, context, "PopupAnimation");
    }

    /**
     * Drops both the animator and the transform state, so the getters report neutral values for
     * this key again.
     */
    private void clearKeyState(Key key) {
        if (key != null) {
            keyAnimators.remove(key);
            keyAnimationStates.remove(key);
        }
    }

    /**
     * Finds the themed icon for a key; extension keys never get one. With ColorFont, a
     * one-character label maps to letter_img_ plus its lower case, e.g. A gives letter_img_a and Ñ
     * gives letter_img_n_with_tilde, and an unlisted language gets no icon at all. Otherwise the
     * Label style is used, skipping mark keys. A pressed key tries the _pressed variant first.
     */
    public Drawable getKeyIcon(Key key, ThemeResources themeResources) {
        if (animationsDisabled(key)) {
            return null;
        }

        Map<String, KeyStyle> styles = null;
        KeyStyle keyStyle = null;
        String resName = null;

        // 特殊符号不允许替换
        if (BaseKeyboardTheme.isExtensionKeyCode(key.getCode())) {
            return null;
        }

        if (hasColorFont) {
            String label = key.getLabel();
            if (!TextUtils.isEmpty(label) && label.length() == 1) {
                boolean follow = true;
                if (!colorFontLocales.isEmpty()) {
                    // Only the language part is compared, e.g. en for en_US; a null locale keeps
                    // colour letters on.
                    Locale locale = KeyboardSession.getInstance().getCurrentLocale();
                    if (locale != null && !colorFontLocales.contains(locale.getLanguage())) {
                        // 该语言不可用彩字
                        follow = false;
                    }
                }

                if (follow) {
                    resName = "letter_img_" + (label.toLowerCase().charAt(0) == 'ñ' ?
                            "n_with_tilde" : label.toLowerCase());
                } else {
                    return null;
                }
            }
        }
        if (TextUtils.isEmpty(resName)) {
            styles = pickStyleMap(key);

            if (styles != null) {
                String keyName = null;
                // Code -3 keys whose label is neither ?123 nor ABC are styled as func, which
                // findKeyStyle resolves to the function default because it does not start with a
                // digit.
                if (key.getCode() == -3 &&
                        !"?123".equals(key.getLabel()) && !"ABC".equals(key.getLabel())) {
                    keyName = "func";
                } else {
                    keyName = keyStyleName(key);
                }
                if ("mark".equals(keyName)) {
                    // mark不显示图片
                    return null;
                }
                keyStyle = findKeyStyle(styles, keyName, "Label");

                if (keyStyle != null && keyStyle.label != null && !"do_not_follow_default".equals(keyStyle.label)) {
                    resName = keyStyle.label;
                }
            }
        }


        if (!TextUtils.isEmpty(resName)) {
            if (key.isPressed()) {
                // Pressed name: icon_normal becomes icon_pressed and icon becomes icon_pressed;
                // when the pressed drawable is missing the normal one is returned instead.
                String pressedName = resName;
                if (pressedName.endsWith("_normal")) {
                    pressedName = pressedName.substring(0, pressedName.lastIndexOf("_normal"));
                }
                pressedName += "_pressed";
                Drawable drawable = themeResources.loadDrawable2(pressedName);
                if (drawable != null) {
                    return drawable;
                }
            }
            return themeResources.loadDrawable2(resName);
        }
        return null;
    }

    /**
     * Same resolution as the overload above, loading drawables by name through the other
     * ThemeResources type.
     */
    public Drawable getKeyIcon(Key key, com.bralerix.keyboardtheme.installedapk.ThemeResources themeResources) {
        if (animationsDisabled(key)) {
            return null;
        }

        Map<String, KeyStyle> styles = null;
        KeyStyle keyStyle = null;
        String resName = null;

        // 特殊符号不允许替换
        if (BaseKeyboardTheme.isExtensionKeyCode(key.getCode())) {
            return null;
        }

        if (hasColorFont) {
            String label = key.getLabel();
            if (!TextUtils.isEmpty(label) && label.length() == 1) {
                boolean follow = true;
                if (!colorFontLocales.isEmpty()) {
                    Locale locale = KeyboardSession.getInstance().getCurrentLocale();
                    if (locale != null && !colorFontLocales.contains(locale.getLanguage())) {
                        // 该语言不可用彩字
                        follow = false;
                    }
                }

                if (follow) {
                    resName = "letter_img_" + (label.toLowerCase().charAt(0) == 'ñ' ?
                            "n_with_tilde" : label.toLowerCase());
                } else {
                    return null;
                }
            }
        }
        if (TextUtils.isEmpty(resName)) {
            styles = pickStyleMap(key);

            if (styles != null) {
                String keyName = null;
                if (key.getCode() == -3 &&
                        !"?123".equals(key.getLabel()) && !"ABC".equals(key.getLabel())) {
                    keyName = "func";
                } else {
                    keyName = keyStyleName(key);
                }
                if ("mark".equals(keyName)) {
                    // mark不显示图片
                    return null;
                }
                keyStyle = findKeyStyle(styles, keyName, "Label");

                if (keyStyle != null && keyStyle.label != null && !"do_not_follow_default".equals(keyStyle.label)) {
                    resName = keyStyle.label;
                }
            }
        }


        if (!TextUtils.isEmpty(resName)) {
            if (key.isPressed()) {
                String pressedName = resName;
                if (pressedName.endsWith("_normal")) {
                    pressedName = pressedName.substring(0, pressedName.lastIndexOf("_normal"));
                }
                pressedName += "_pressed";
                Drawable drawable = themeResources.getDrawableByName(pressedName);
                if (drawable != null) {
                    return drawable;
                }
            }
            return themeResources.getDrawableByName(resName);
        }
        return null;
    }

    /**
     * Returns the themed background, null when the style says none so no background is drawn, or
     * defaultDrawable when effects are off, nothing matches or the drawable cannot load. Pressed
     * keys use the _pressed name, e.g. bg_normal becomes bg_pressed, with no fallback to the
     * normal image.
     */
    public Drawable getKeyBackground(Key key, ThemeResources themeResources, Drawable defaultDrawable) {
        if (animationsDisabled(key)) {
            return defaultDrawable;
        }

        Map<String, KeyStyle> styles = pickStyleMap(key);

        if (styles != null) {
            String keyName = keyStyleName(key);
            KeyStyle keyStyle = findKeyStyle(styles, keyName, "Background");
            if (keyStyle != null && keyStyle.background != null && !"do_not_follow_default".equals(keyStyle.background)) {
                if ("none".equals(keyStyle.background)) {
                    return null;
                } else {
                    String background = keyStyle.background;
                    if (key.isPressed()) {
                        if (background.endsWith("_normal")) {
                            background = background.substring(0, background.lastIndexOf("_normal"));
                        }
                        background += "_pressed";
                    }

                    // The cache is shared by both overloads and keyed only by name, so the first
                    // ThemeResources to load a name supplies it for both.
                    if (backgroundCache.containsKey(background)) {
                        return backgroundCache.get(background);
                    } else {
                        Drawable drawable = themeResources.loadDrawable2(background);
                        if (drawable != null) {
                            backgroundCache.put(background, drawable);
                            return drawable;
                        }
                    }
                }
            }
        }

        return defaultDrawable;
    }

    /**
     * Same resolution and caching as the overload above for the other ThemeResources type.
     */
    public Drawable getKeyBackground(Key key, com.bralerix.keyboardtheme.installedapk.ThemeResources themeResources, Drawable defaultDrawable) {
        if (animationsDisabled(key)) {
            return defaultDrawable;
        }

        Map<String, KeyStyle> styles = pickStyleMap(key);

        if (styles != null) {
            String keyName = keyStyleName(key);
            KeyStyle keyStyle = findKeyStyle(styles, keyName, "Background");
            if (keyStyle != null && keyStyle.background != null && !"do_not_follow_default".equals(keyStyle.background)) {
                if ("none".equals(keyStyle.background)) {
                    return null;
                } else {
                    String background = keyStyle.background;
                    if (key.isPressed()) {
                        if (background.endsWith("_normal")) {
                            background = background.substring(0, background.lastIndexOf("_normal"));
                        }
                        background += "_pressed";
                    }

                    if (backgroundCache.containsKey(background)) {
                        return backgroundCache.get(background);
                    } else {
                        Drawable drawable = themeResources.getDrawableByName(background);
                        if (drawable != null) {
                            backgroundCache.put(background, drawable);
                            return drawable;
                        }
                    }
                }
            }
        }

        return defaultDrawable;
    }

    public long getAnimationTimeout() {
        return animationTimeout;
    }

    public long getPopupAnimationTimeout() {
        return popupAnimationTimeout;
    }

    public long getClickAnimationTimeout() {
        return clickAnimationTimeout;
    }

    /**
     * The per-key transform getters return the value last written by an animator update, or the
     * neutral value when the key has no state: alpha 255, scale 1, translation and rotation 0,
     * pivot 0.5.
     */
    public int getAlphaValue(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState animationState = keyAnimationStates.get(key);
            if (animationState != null) {
                return animationState.alpha;
            }
        }
        return 255;
    }


    public float getTranslationX(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState animationState = keyAnimationStates.get(key);
            if (animationState != null) {
                return animationState.translationX;
            }
        }
        return 0;
    }

    public float getTranslationY(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState animationState = keyAnimationStates.get(key);
            if (animationState != null) {
                return animationState.translationY;
            }
        }
        return 0;
    }

    public float getScaleX(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState animationState = keyAnimationStates.get(key);
            if (animationState != null) {
                return animationState.scaleX;
            }
        }
        return 1.0f;
    }

    public float getScaleY(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState animationState = keyAnimationStates.get(key);
            if (animationState != null) {
                return animationState.scaleY;
            }
        }
        return 1.0f;
    }

    public float getRotation(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState animationState = keyAnimationStates.get(key);
            if (animationState != null) {
                return animationState.rotation;
            }
        }
        return 0;
    }

    public float getPivotX(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState animationState = keyAnimationStates.get(key);
            if (animationState != null) {
                return animationState.pivotX;
            }
        }
        return 0.5f;
    }

    public float getPivotY(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState animationState = keyAnimationStates.get(key);
            if (animationState != null) {
                return animationState.pivotY;
            }
        }
        return 0.5f;
    }

    /**
     * Returns the live key set of the animator map, so it shrinks as animations end or are
     * stopped.
     */
    public Set<Key> getAnimatingKeys() {
        if (keyAnimators != null) {
            return keyAnimators.keySet();
        }
        return null;
    }

    /**
     * Ending the animator fires its end listeners, which already clear state and call
     * onKeyReleased; clearKeyState then also covers a key whose animator is absent.
     */
    public void stopKeyAnimation(Key key) {
        Animator animator = keyAnimators.get(key);
        if (animator != null) {
            try {
                animator.end();
            } catch (Exception ignored) {
            }
        }
        clearKeyState(key);
    }

    /**
     * With a positive delay the key is stopped later only if another key has been animated in the
     * meantime, so a key that is still the latest keeps playing; with zero or less it stops at
     * once. new Handler() binds to the calling thread's Looper, so this must run on a Looper
     * thread.
     */
    public void hideLastKeyDelayed(final long delayMillis) {
        if (lastKey != null) {
            final Key key = lastKey;
            if (delayMillis > 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (key != lastKey) {
                            stopKeyAnimation(key);
                        }
                    }
                }, delayMillis);
            } else {
                stopKeyAnimation(key);
            }
        }
    }

    /**
     * Hint hiding follows the same gate as the other per-key effects and is off whenever they are.
     */
    public boolean shouldHideHint(Key key) {
        if (animationsDisabled(key)) {
            return false;
        }

        return hideHint;
    }

    public void clearSounds() {
        soundIds.clear();
    }

    /**
     * Loads an animated GIF into the click view and places it around the key, with missing or
     * unparsable fields falling back to no timeout, 100 percent size and zero offset. Returns the
     * timeout, or 0 when the view is not an ImageView or the drawable id is missing.
     */
    private long showClickGif(String gifResInfo, View view, int centerX, int centerY,
                              int keyWidth, int keyHeight,
                              ThemeResources themeResources, Context context) {
        long timeout = 0;
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            // arrays format: resName,timeout,widthPercent,heightPercent,centerXOffsetPercent,centerYOffsetPercent
            String[] arrays = gifResInfo.split(",");
            int resId = themeResources.getDrawableId(arrays[0]);
            if (resId > 0) {
                // timeout
                if (arrays.length > 1) {
                    try {
                        timeout = Long.parseLong(arrays[1]);
                    } catch (Exception ignored) {
                    }
                }
                // widthPercent
                int w = 100;
                if (arrays.length > 2) {
                    try {
                        w = Integer.parseInt(arrays[2]);
                    } catch (Exception ignored) {
                    }
                }
                // heightPercent
                int h = 100;
                if (arrays.length > 3) {
                    try {
                        h = Integer.parseInt(arrays[3]);
                    } catch (Exception ignored) {
                    }
                }
                // centerXOffsetPercent
                int cx = 0;
                if (arrays.length > 4) {
                    try {
                        cx = Integer.parseInt(arrays[4]);
                    } catch (Exception ignored) {
                    }
                }
                // centerYOffsetPercent
                int cy = 0;
                if (arrays.length > 5) {
                    try {
                        cy = Integer.parseInt(arrays[5]);
                    } catch (Exception ignored) {
                    }
                }

                // Glide loads through ResourceModel with disk caching off; a transparent
                // placeholder shows while decoding and the placeholder colour on error.
                ResourceModel model = new ResourceModel(context.getResources(), resId);
                Glide.with(view.getContext())
                        .asGif()
                        .load(model)
                        .apply(new RequestOptions()
                                .placeholder(R.color.transparent)
                                .error(R.color.image_place_holder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .fitCenter())
                        .into(image);

                // Example: keyWidth 80 and keyHeight 100 with 150 percent each give 120x150;
                // centred at (200, 300) the corner is (140, 225), then offsets 10 and -20 add 8
                // and -20 to give (148, 205). A percentage of 0 or below means full key size.
                int width = w > 0 ? w * keyWidth / 100 : keyWidth;
                int height = h > 0 ? h * keyHeight / 100 : keyHeight;
                int xPos = centerX - width / 2;
                int yPos = centerY - height / 2;

                xPos += cx * keyWidth / 100;
                yPos += cy * keyHeight / 100;
                ViewLayoutUtils.placeViewAt(view, xPos, yPos, width, height);
                view.setVisibility(View.VISIBLE);
                // Remembered so hideClickDelayed can hide this view later.
                clickView = view;
            }
        }

        return timeout;
    }

    /**
     * Same as the overload above, resolving the drawable id by type name through the other
     * ThemeResources type.
     */
    private long showClickGif(String gifResInfo, View view, int centerX, int centerY,
                              int keyWidth, int keyHeight,
                              com.bralerix.keyboardtheme.installedapk.ThemeResources themeResources, Context context) {
        long timeout = 0;
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            // arrays format: resName,timeout,widthPercent,heightPercent,centerXOffsetPercent,centerYOffsetPercent
            String[] arrays = gifResInfo.split(",");
            int resId = themeResources.getResourceIdByType("drawable", arrays[0]);
            if (resId > 0) {
                // timeout
                if (arrays.length > 1) {
                    try {
                        timeout = Long.parseLong(arrays[1]);
                    } catch (Exception ignored) {
                    }
                }
                // widthPercent
                int w = 100;
                if (arrays.length > 2) {
                    try {
                        w = Integer.parseInt(arrays[2]);
                    } catch (Exception ignored) {
                    }
                }
                // heightPercent
                int h = 100;
                if (arrays.length > 3) {
                    try {
                        h = Integer.parseInt(arrays[3]);
                    } catch (Exception ignored) {
                    }
                }
                // centerXOffsetPercent
                int cx = 0;
                if (arrays.length > 4) {
                    try {
                        cx = Integer.parseInt(arrays[4]);
                    } catch (Exception ignored) {
                    }
                }
                // centerYOffsetPercent
                int cy = 0;
                if (arrays.length > 5) {
                    try {
                        cy = Integer.parseInt(arrays[5]);
                    } catch (Exception ignored) {
                    }
                }

                ResourceModel model = new ResourceModel(context.getResources(), resId);
                Glide.with(view.getContext())
                        .asGif()
                        .load(model)
                        .apply(new RequestOptions()
                                .placeholder(R.color.transparent)
                                .error(R.color.image_place_holder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .fitCenter())
                        .into(image);

                int width = w > 0 ? w * keyWidth / 100 : keyWidth;
                int height = h > 0 ? h * keyHeight / 100 : keyHeight;
                int xPos = centerX - width / 2;
                int yPos = centerY - height / 2;

                xPos += cx * keyWidth / 100;
                yPos += cy * keyHeight / 100;
                ViewLayoutUtils.placeViewAt(view, xPos, yPos, width, height);
                view.setVisibility(View.VISIBLE);
                clickView = view;
            }
        }

        return timeout;
    }

    /**
     * Stops any tween, clears the Glide request, hides the view, then ends and forgets its
     * property animator. Glide is skipped when the view's context is no longer valid.
     */
    public void hideClickView(View view) {
        if (view != null) {
            view.clearAnimation();
            if (DeviceUtils.isValidContext(view.getContext())) {
                Glide.with(view.getContext()).clear(view);
            }
            view.setVisibility(View.INVISIBLE);
            Animator animator = clickAnimators.get(view);
            if (animator != null) {
                try {
                    animator.end();
                } catch (Exception ignored) {
                }
                clickAnimators.remove(view);
            }
        }
    }

    /**
     * Same delayed rule as hideLastKeyDelayed: a delayed hide happens only if a different view has
     * become the click view meanwhile.
     */
    public void hideClickDelayed(final long delayMillis) {
        final View view = clickView;
        if (view != null) {
            if (delayMillis > 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (view != clickView) {
                            hideClickView(view);
                        }
                    }
                }, delayMillis);
            } else {
                hideClickView(view);
            }
        }
    }

    /**
     * Same steps as hideClickView except the Glide clear, for the popup view.
     */
    public void hidePopupView(View view) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.INVISIBLE);
            Animator animator = popupAnimators.get(view);
            if (animator != null) {
                try {
                    animator.end();
                } catch (Exception ignored) {
                }
                popupAnimators.remove(view);
            }
        }
    }

    /**
     * Delayed hide follows the same rule as hideClickDelayed, compared against popupView.
     */
    public void hidePopupDelayed(final long delayMillis) {
        final View view = popupView;
        if (view != null) {
            if (delayMillis > 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (view != popupView) {
                            hidePopupView(view);
                        }
                    }
                }, delayMillis);
            } else {
                hidePopupView(view);
            }
        }
    }

    /**
     * Shows a full-keyboard GIF when the current locale, as language_country, is listed; the image
     * is startup_ plus that string lower-cased, e.g. en_US gives startup_en_us. It is sized from
     * KeyboardUiUtil and pinned to the bottom of its parent. Returns true once the request is
     * issued; clearStartupView runs 200 ms after the GIF is ready, or at once on failure.
     */
    public boolean showStartupImage(ImageView image, ThemeResources themeResources, Context context) {
        if (!startupLocales.isEmpty()) {
            Locale locale = KeyboardSession.getInstance().getCurrentLocale();
            if (locale != null) {
                String localeInfo = locale.getLanguage() + "_" + locale.getCountry();
                if (startupLocales.contains(localeInfo)) {
                    // 启动动画图片存在
                    int resId = themeResources.getDrawableId("startup_" + localeInfo.toLowerCase());
                    if (resId > 0) {
                        int requestWidth = KeyboardUiUtil.getOneHandBarHeight();
                        int requestHeight = KeyboardUiUtil.getKeyboardHeight();
                        ResourceModel model = new ResourceModel(context.getResources(), resId);

                        Glide.with(image.getContext())
                                .asGif()
                                .load(model)
                                .listener(new com.bumptech.glide.request.RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model,
                                                     com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                                                     boolean isFirstResource) {
                                        clearStartupView();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model,
                                                     com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                                                     com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                clearStartupView();
                                            }
                                        }, 200);
                                        return false;
                                    }
                                })
                                .apply(new RequestOptions()
                                        .placeholder(R.color.transparent)
                                        .error(R.color.image_place_holder)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(image);
                        startupView = image;
                        image.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The parent must be a ViewGroup and supplies width and height for
                        // placement. In one-hand mode with option 2 the image is pushed to the
                        // right edge, e.g. a parent 1080 wide and width 900 give x 180.
                        ViewGroup contentView = (ViewGroup) image.getParent();
                        int xOffset = KeyboardSettings.isOneHandMode() &&
                                KeyboardSettings.getOneHandOption() == 2 ?
                                contentView.getWidth() - requestWidth : 0;
                        ViewLayoutUtils.placeViewAt(image, xOffset,
                                contentView.getHeight() - requestHeight, requestWidth, requestHeight);
                        image.setVisibility(View.VISIBLE);
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Same as the overload above, resolving the drawable id by type name through the other
     * ThemeResources type.
     */
    public boolean showStartupImage(ImageView image, com.bralerix.keyboardtheme.installedapk.ThemeResources themeResources, Context context) {
        if (!startupLocales.isEmpty()) {
            Locale locale = KeyboardSession.getInstance().getCurrentLocale();
            if (locale != null) {
                String localeInfo = locale.getLanguage() + "_" + locale.getCountry();
                if (startupLocales.contains(localeInfo)) {
                    // 启动动画图片存在
                    int resId = themeResources.getResourceIdByType("drawable", "startup_" + localeInfo.toLowerCase());
                    if (resId > 0) {
                        int requestWidth = KeyboardUiUtil.getOneHandBarHeight();
                        int requestHeight = KeyboardUiUtil.getKeyboardHeight();
                        ResourceModel model = new ResourceModel(context.getResources(), resId);

                        Glide.with(image.getContext())
                                .asGif()
                                .load(model)
                                .listener(new com.bumptech.glide.request.RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model,
                                                     com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                                                     boolean isFirstResource) {
                                        clearStartupView();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model,
                                                     com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                                                     com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                clearStartupView();
                                            }
                                        }, 200);
                                        return false;
                                    }
                                })
                                .apply(new RequestOptions()
                                        .placeholder(R.color.transparent)
                                        .error(R.color.image_place_holder)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(image);
                        startupView = image;
                        image.setScaleType(ImageView.ScaleType.FIT_XY);
                        ViewGroup contentView = (ViewGroup) image.getParent();
                        int xOffset = KeyboardSettings.isOneHandMode() &&
                                KeyboardSettings.getOneHandOption() == 2 ?
                                contentView.getWidth() - requestWidth : 0;
                        ViewLayoutUtils.placeViewAt(image, xOffset,
                                contentView.getHeight() - requestHeight, requestWidth, requestHeight);
                        image.setVisibility(View.VISIBLE);
                        return true;
                    }

                }
            }
        }
        return false;
    }

    public boolean hasSound() {
        return hasSound;
    }

    /**
     * Cancels the Glide load, removes the startup view from its parent, makes every remaining
     * sibling and the keyboard view visible, and forgets the view; a later call does nothing once
     * startupView is null.
     */
    public void clearStartupView() {
        if (startupView != null) {
            if (DeviceUtils.isValidContext(startupView.getContext())) {
                Glide.with(startupView.getContext()).clear(startupView);
            }
            // 从父容器中移除
            if (startupView.getParent() instanceof ViewGroup) {
                ViewGroup contentView = (ViewGroup) startupView.getParent();
                contentView.removeView(startupView);

                // 重设可见性
                for (int i = 0; i < contentView.getChildCount(); i++) {
                    contentView.getChildAt(i).setVisibility(View.VISIBLE);
                }

                View kv = KeyboardUiUtil.getKeyboardView();
                if (kv != null) {
                    kv.setVisibility(View.VISIBLE);
                }
            }
            startupView.setVisibility(View.GONE);
            startupView = null;
        }
    }

    /**
     * True only when a gravity section listed the fixed package name with a minimum version no
     * higher than the fixed current version, and at least one named icon was collected.
     */
    public boolean isEmojiPackageCompatible() {
        if (gravityConfig == null) {
            return false;
        }
        final String emoj = "com.mittit.coolkeyboard.emoji";
        if (!gravityConfig.packageVersions.containsKey(emoj)) {
            return false;
        }
        int miniSupportVersion = gravityConfig.packageVersions.get(emoj);
        int currVersion = 1660;

        return currVersion >= miniSupportVersion && gravityConfig.icons.size() > 0;
    }

    /**
     * Returns the config's own list rather than a copy, or a new empty list when no gravity config
     * was published.
     */
    public List<GravityIcon> getGravityIcons() {
        if (gravityConfig == null) {
            return new ArrayList<>();
        }

        return gravityConfig.icons;
    }

    /**
     * Wires one ObjectAnimator to per-key state: each frame writes the value into the key's
     * KeyAnimationState and calls onKeyPressed, and end or cancel resets that property.
     * Translations are fractions of key size, e.g. 0.25 on a 120 px key gives 30 px; alpha 0.5
     * gives 127. Returns false for other animator types or a missing property name.
     */
    private boolean bindKeyAnimator(Animator animator, final Key key,
                                    final BaseKeyboardTheme.KeyActionListener listener) {
        if (animator instanceof ObjectAnimator) {
            final ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            final String property = objectAnimator.getPropertyName();
            if (TextUtils.isEmpty(property)) {
                return false;
            }

            objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // A state is created on the first frame of a key; the animated values are cast
                    // to float, so properties must animate float values.
                    if (keyAnimationStates != null) {
                        KeyAnimationState animationState = keyAnimationStates.get(key);
                        if (animationState == null) {
                            animationState = new KeyAnimationState();
                        }

                        switch (property) {
                            case "translationX":
                                animationState.translationX = (float) animation.getAnimatedValue() * key.getWidth();
                                break;
                            case "translationY":
                                animationState.translationY = (float) animation.getAnimatedValue() * key.getHeight();
                                break;
                            case "alpha":
                                animationState.alpha = (int) ((float) animation.getAnimatedValue() * 255.0f);
                                break;
                            case "scaleX":
                                animationState.scaleX = (float) animation.getAnimatedValue();
                                break;
                            case "scaleY":
                                animationState.scaleY = (float) animation.getAnimatedValue();
                                break;
                            case "rotation":
                                animationState.rotation = (float) animation.getAnimatedValue();
                                break;
                            case "pivotX":
                                animationState.pivotX = (float) animation.getAnimatedValue() * key.getWidth();
                                break;
                            case "pivotY":
                                animationState.pivotY = (float) animation.getAnimatedValue() * key.getHeight();
                                break;
                        }
                        keyAnimationStates.put(key, animationState);
                        if (listener != null) {
                            listener.onKeyPressed(key);
                        }
                    }
                }
            });

            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    resetAnimatedProperty(key, property);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    resetAnimatedProperty(key, property);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            return true;
        }

        return false;
    }

    /**
     * Restores one property to its neutral value while leaving other properties of the same key as
     * they are; does nothing once clearKeyState has removed the state.
     */
    private void resetAnimatedProperty(Key key, String property) {
        if (keyAnimationStates != null) {
            KeyAnimationState animationState = keyAnimationStates.get(key);
            if (animationState != null) {
                switch (property) {
                    case "translationX":
                        animationState.translationX = 0;
                        break;
                    case "translationY":
                        animationState.translationY = 0;
                        break;
                    case "alpha":
                        animationState.alpha = 255;
                        break;
                    case "scaleX":
                        animationState.scaleX = 1.0f;
                        break;
                    case "scaleY":
                        animationState.scaleY = 1.0f;
                        break;
                    case "rotation":
                        animationState.rotation = 0;
                        break;
                    case "pivotX":
                        animationState.pivotX = 0.5f;
                        break;
                    case "pivotY":
                        animationState.pivotY = 0.5f;
                        break;
                }

                keyAnimationStates.put(key, animationState);
            }
        }
    }

    /**
     * Like bindKeyAnimator but writes straight to the view: translations and pivots scale by view
     * size, translationZ by height and only from Lollipop on, and end or cancel restores the
     * property through resetViewProperty.
     */
    private boolean bindResetListener(Animator animator, final View target) {
        if (animator instanceof ObjectAnimator) {
            final ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            final String property = objectAnimator.getPropertyName();
            if (TextUtils.isEmpty(property)) {
                return false;
            }

            objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    switch (property) {
                        case "translationX":
                            target.setTranslationX((float) animation.getAnimatedValue() * target.getWidth());
                            break;
                        case "translationY":
                            target.setTranslationY((float) animation.getAnimatedValue() * target.getHeight());
                            break;
                        case "translationZ":
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                target.setTranslationZ((float) animation.getAnimatedValue() * target.getHeight());
                            }
                            break;
                        case "alpha":
                            target.setAlpha((float) animation.getAnimatedValue());
                            break;
                        case "scaleX":
                            target.setScaleX((float) animation.getAnimatedValue());
                            break;
                        case "scaleY":
                            target.setScaleY((float) animation.getAnimatedValue());
                            break;
                        case "rotation":
                            target.setRotation((float) animation.getAnimatedValue());
                            break;
                        case "pivotX":
                            target.setPivotX((float) animation.getAnimatedValue() * target.getWidth());
                            break;
                        case "pivotY":
                            target.setPivotY((float) animation.getAnimatedValue() * target.getHeight());
                            break;
                        case "rotationX":
                            target.setRotationX((float) animation.getAnimatedValue());
                            break;
                        case "rotationY":
                            target.setRotationY((float) animation.getAnimatedValue());
                            break;
                    }
                }
            });

            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    resetViewProperty(property, target);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    resetViewProperty(property, target);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            return true;
        }

        return false;
    }

    /**
     * Neutral values for a view; pivots return to the view centre in pixels rather than a
     * fraction.
     */
    private void resetViewProperty(String property, View view) {
        switch (property) {
            case "translationX":
                view.setTranslationX(0);
                break;
            case "translationY":
                view.setTranslationY(0);
                break;
            case "alpha":
                view.setAlpha(1.0f);
                break;
            case "scaleX":
                view.setScaleX(1.0f);
                break;
            case "scaleY":
                view.setScaleY(1.0f);
                break;
            case "rotation":
                view.setRotation(0);
                break;
            case "pivotX":
                view.setPivotX(view.getWidth() * 0.5f);
                break;
            case "pivotY":
                view.setPivotY(view.getHeight() * 0.5f);
                break;
            case "rotationX":
                view.setRotationX(0);
                break;
            case "rotationY":
                view.setRotationY(0);
                break;
            case "translationZ":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setTranslationZ(0);
                }
                break;
        }
    }

    /**
     * Shows a static theme image in the click view and animates it; the size and offset fields
     * follow the same rules as showClickGif. Returns true only when the drawable exists and
     * playViewAnimation starts; otherwise the view is hidden.
     */
    private boolean showImageDrawable(String imageInfo, View view, int centerX, int centerY,
                                      int keyWidth, int keyHeight,
                                      ThemeResources themeResources, Context context,
                                      String accessor) {
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            // arrays format: animName,resName,widthPercent,heightPercent,centerXOffsetPercent,centerYOffsetPercent
            String[] arrays = imageInfo.split(",");
            // A value without a comma leaves resName null, so no drawable is found.
            String resName = arrays.length > 1 ? arrays[1] : null;
            Drawable drawable = themeResources.loadDrawable2(resName);
            if (drawable != null) {
                // 设置图片
                image.setImageDrawable(drawable);

                // widthPercent
                int wPercent = 100;
                if (arrays.length > 2) {
                    try {
                        wPercent = Integer.parseInt(arrays[2]);
                    } catch (Exception ignored) {
                    }
                }
                // heightPercent
                int hPercent = 100;
                if (arrays.length > 3) {
                    try {
                        hPercent = Integer.parseInt(arrays[3]);
                    } catch (Exception ignored) {
                    }
                }
                // centerXOffsetPercent
                int cxPercent = 0;
                if (arrays.length > 4) {
                    try {
                        cxPercent = Integer.parseInt(arrays[4]);
                    } catch (Exception ignored) {
                    }
                }
                // centerYOffsetPercent
                int cyPercent = 0;
                if (arrays.length > 5) {
                    try {
                        cyPercent = Integer.parseInt(arrays[5]);
                    } catch (Exception ignored) {
                    }
                }
                // Example: keyWidth 60 and wPercent 50 give width 30, so the view's left edge sits
                // 15 px left of centerX before the offset is added.
                int width = wPercent > 0 ? wPercent * keyWidth / 100 : keyWidth;
                int height = hPercent > 0 ? hPercent * keyHeight / 100 : keyHeight;
                int xPos = centerX - width / 2;
                int yPos = centerY - height / 2;
                xPos += cxPercent * keyWidth / 100;
                yPos += cyPercent * keyHeight / 100;
                ViewLayoutUtils.placeViewAt(view, xPos, yPos, width, height);

                // The view is placed before the animation starts, so the animation runs at its
                // final position and size.
                if (playViewAnimation(arrays[0], view, themeResources, context, accessor)) {
                    view.setVisibility(View.VISIBLE);
                    return true;
                }
                view.setVisibility(View.INVISIBLE);
            }
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    /**
     * Same as the overload above, loading the drawable by name through the other ThemeResources
     * type.
     */
    private boolean showImageDrawable(String imageInfo, View view, int centerX, int centerY,
                                      int keyWidth, int keyHeight,
                                      com.bralerix.keyboardtheme.installedapk.ThemeResources themeResources, Context context,
                                      String accessor) {
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            // arrays format: animName,resName,widthPercent,heightPercent,centerXOffsetPercent,centerYOffsetPercent
            String[] arrays = imageInfo.split(",");
            String resName = arrays.length > 1 ? arrays[1] : null;
            Drawable drawable = themeResources.getDrawableByName(resName);
            if (drawable != null) {
                // 设置图片
                image.setImageDrawable(drawable);

                // widthPercent
                int wPercent = 100;
                if (arrays.length > 2) {
                    try {
                        wPercent = Integer.parseInt(arrays[2]);
                    } catch (Exception ignored) {
                    }
                }
                // heightPercent
                int hPercent = 100;
                if (arrays.length > 3) {
                    try {
                        hPercent = Integer.parseInt(arrays[3]);
                    } catch (Exception ignored) {
                    }
                }
                // centerXOffsetPercent
                int cxPercent = 0;
                if (arrays.length > 4) {
                    try {
                        cxPercent = Integer.parseInt(arrays[4]);
                    } catch (Exception ignored) {
                    }
                }
                // centerYOffsetPercent
                int cyPercent = 0;
                if (arrays.length > 5) {
                    try {
                        cyPercent = Integer.parseInt(arrays[5]);
                    } catch (Exception ignored) {
                    }
                }
                int width = wPercent > 0 ? wPercent * keyWidth / 100 : keyWidth;
                int height = hPercent > 0 ? hPercent * keyHeight / 100 : keyHeight;
                int xPos = centerX - width / 2;
                int yPos = centerY - height / 2;
                xPos += cxPercent * keyWidth / 100;
                yPos += cyPercent * keyHeight / 100;
                ViewLayoutUtils.placeViewAt(view, xPos, yPos, width, height);

                if (playViewAnimation(arrays[0], view, themeResources, context, accessor)) {
                    view.setVisibility(View.VISIBLE);
                    return true;
                }
                view.setVisibility(View.INVISIBLE);
            }
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    /**
     * Inflates the named animator, binds each ObjectAnimator child to key state and starts it on
     * the view. Returns false when the id is missing, inflation fails or no child has a property
     * name. On start the key becomes lastKey and its animator is stored so stopKeyAnimation can
     * end it.
     */
    private boolean playAnimatorResource(String resName, View view, final BaseKeyboardTheme.KeyActionListener listener,
                                         ThemeResources themeResources, Context context,
                                         final Key key) {

        int resId = themeResources.getAnimatorId(resName);
        if (resId > 0) {
            Animator animator = null;
            boolean hasProperty = false;
            try {
                animator = AnimatorInflater.loadAnimator(context, resId);
            } catch (Exception ignored) {

            }

            if (animator instanceof AnimatorSet) {
                AnimatorSet set = (AnimatorSet) animator;
                for (Animator child : set.getChildAnimations()) {
                    // The |= keeps the flag true once any child binds, so one valid child is
                    // enough for the whole set to play.
                    hasProperty |= bindKeyAnimator(child, key, listener);
                }
            } else if (animator instanceof ObjectAnimator) {
                hasProperty = bindKeyAnimator(animator, key, listener);
            }

            if (!hasProperty) {
                // 没有有效的属性动画
                return false;
            }

            // On end or cancel the key's state is cleared and the listener is told the key was
            // released, so drawing returns to neutral values.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    clearKeyState(key);
                    if (listener != null) {
                        listener.onKeyReleased(key);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    clearKeyState(key);
                    if (listener != null) {
                        listener.onKeyReleased(key);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // A failure while starting returns false without recording the key as lastKey or in
            // keyAnimators.
            try {
                animator.setTarget(view);
                animator.start();
                lastKey = key;
                keyAnimators.put(key, animator);
                return true;
            } catch (Exception ignored) {
            }
        }

        return false;
    }

    /**
     * Same as the overload above, resolving the animator id by type name through the other
     * ThemeResources type.
     */
    private boolean playAnimatorResource(String resName, View view, final BaseKeyboardTheme.KeyActionListener listener,
                                         com.bralerix.keyboardtheme.installedapk.ThemeResources themeResources, Context context,
                                         final Key key) {

        int resId = themeResources.getResourceIdByType("animator", resName);
        if (resId > 0) {
            Animator animator = null;
            boolean hasProperty = false;
            try {
                animator = AnimatorInflater.loadAnimator(context, resId);
            } catch (Exception ignored) {

            }

            if (animator instanceof AnimatorSet) {
                AnimatorSet set = (AnimatorSet) animator;
                for (Animator child : set.getChildAnimations()) {
                    hasProperty |= bindKeyAnimator(child, key, listener);
                }
            } else if (animator instanceof ObjectAnimator) {
                hasProperty = bindKeyAnimator(animator, key, listener);
            }

            if (!hasProperty) {
                // 没有有效的属性动画
                return false;
            }

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    clearKeyState(key);
                    if (listener != null) {
                        listener.onKeyReleased(key);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    clearKeyState(key);
                    if (listener != null) {
                        listener.onKeyReleased(key);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            try {
                animator.setTarget(view);
                animator.start();
                lastKey = key;
                keyAnimators.put(key, animator);
                return true;
            } catch (Exception ignored) {
            }
        }

        return false;
    }

    /**
     * Plays a named animation on a popup or click view, trying a tween anim first and then a
     * property animator; either way the view hides itself when the animation ends. The view is
     * recorded as popupView or clickView by accessor, and property animators are also stored for
     * the hide methods. Returns false when neither resource loads.
     */
    private boolean playViewAnimation(String resName, final View view,
                                      ThemeResources themeResources, Context context, String accessor) {
        int resId = themeResources.getAnimId(resName);
        if (resId > 0) {
            try {
                Animation animation = AnimationUtils.loadAnimation(context, resId);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(animation);

                if ("PopupAnimation".equals(accessor)) {
                    popupView = view;
                } else if ("ClickAnimation".equals(accessor)) {
                    clickView = view;
                }

                return true;
            } catch (Exception ignored) {
            }
        } else {
            // 尝试加载属性动画
            resId = themeResources.getAnimatorId(resName);
            if (resId > 0) {
                Animator animator = null;
                try {
                    animator = AnimatorInflater.loadAnimator(context, resId);
                } catch (Exception ignored) {

                }
                if (animator == null) {
                    return false;
                }

                if (animator instanceof AnimatorSet) {
                    AnimatorSet set = (AnimatorSet) animator;
                    for (Animator child : set.getChildAnimations()) {
                        bindResetListener(child, view);
                    }
                } else if (animator instanceof ObjectAnimator) {
                    bindResetListener(animator, view);
                }

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                try {
                    animator.setTarget(view);
                    animator.start();
                    if ("PopupAnimation".equals(accessor)) {
                        popupView = view;
                        popupAnimators.put(view, animator);
                    } else if ("ClickAnimation".equals(accessor)) {
                        clickView = view;
                        clickAnimators.put(view, animator);
                    }
                    return true;
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Same as the overload above, resolving anim and animator ids by type name through the other
     * ThemeResources type.
     */
    private boolean playViewAnimation(String resName, final View view,
                                      com.bralerix.keyboardtheme.installedapk.ThemeResources themeResources, Context context, String accessor) {
        int resId = themeResources.getResourceIdByType("anim", resName);
        if (resId > 0) {
            try {
                Animation animation = AnimationUtils.loadAnimation(context, resId);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(animation);

                if ("PopupAnimation".equals(accessor)) {
                    popupView = view;
                } else if ("ClickAnimation".equals(accessor)) {
                    clickView = view;
                }

                return true;
            } catch (Exception ignored) {
            }
        } else {
            // 尝试加载属性动画
            resId = themeResources.getResourceIdByType("animator", resName);
            if (resId > 0) {
                Animator animator = null;
                try {
                    animator = AnimatorInflater.loadAnimator(context, resId);
                } catch (Exception ignored) {

                }
                if (animator == null) {
                    return false;
                }

                if (animator instanceof AnimatorSet) {
                    AnimatorSet set = (AnimatorSet) animator;
                    for (Animator child : set.getChildAnimations()) {
                        bindResetListener(child, view);
                    }
                } else if (animator instanceof ObjectAnimator) {
                    bindResetListener(animator, view);
                }

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                try {
                    animator.setTarget(view);
                    animator.start();
                    if ("PopupAnimation".equals(accessor)) {
                        popupView = view;
                        popupAnimators.put(view, animator);
                    } else if ("ClickAnimation".equals(accessor)) {
                        clickView = view;
                        clickAnimators.put(view, animator);
                    }
                    return true;
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Caches drawables by name from theme.loadDrawable; null results are not cached, so a missing
     * drawable is requested again on each call.
     */
    public Drawable loadThemeDrawable(String name, BaseKeyboardTheme theme) {
        if (drawableCache.containsKey(name)) {
            return drawableCache.get(name);
        }

        Drawable drawable = theme.loadDrawable(name);
        if (drawable != null) {
            drawableCache.put(name, drawable);
            return drawable;
        }

        return null;
    }

    /**
     * One gravity icon from the config; density comes from its Density line and shape stays true
     * unless a Shape line gives a value other than 1.
     */
    public static class GravityIcon {
        public String name;
        public float density;
        public boolean shape = true;
    }

    /**
     * Built only while parsing a gravity section and published to the renderer at EndGravity.
     */
    private static class GravityConfig {
        final List<GravityIcon> icons = new ArrayList<>();
        final Map<String, Integer> packageVersions = new HashMap<>();
    }

    /**
     * Per-key transforms written by bindKeyAnimator; the defaults match the neutral values the
     * getters return for keys without state.
     */
    private static class KeyAnimationState {
        float translationX = 0;
        float translationY = 0;
        int alpha = 255;
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        float rotation = 0;
        float pivotX = 0.5f;
        float pivotY = 0.5f;
    }

    /**
     * Resource names for one key, each null when unset, none to switch the effect off, or
     * do_not_follow_default, which stops the fallback to defaultKeyStyle and yields no themed
     * resource.
     */
    private static class KeyStyle {
        String label;
        String background;
        String animation;
        String popupAnimation;
        String clickAnimation;
        String sound;
    }
}
