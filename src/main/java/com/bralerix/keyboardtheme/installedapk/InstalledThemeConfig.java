package com.bralerix.keyboardtheme.installedapk;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One entry of a theme APK's raw theme_config list: the variant suffix of its resource names
 * (packageName), its theme id, and whether it is the APK's default theme.
 */
@JsonObject
public class InstalledThemeConfig {

    @JsonField
    public String packageName;

    @JsonField
    public String themeId;

    @JsonField
    public boolean isDefault;
}
