package com.bralerix.model.db;

/** A row of the VIP theme table: the package of a theme installed while the user was VIP. */
public class ThemePackage {

    /** Column "packageName", which VipThemeDb queries by. */
    public String packageName;

    public ThemePackage(String packageName) {
        this.packageName = packageName;
    }
}
