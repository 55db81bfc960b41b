package com.bralerix.model.app;

/** A share target of a theme: its icon and the app's package, null for the system chooser. */
public class ThemeShare {

    private final int res;
    private final String pkgName;

    public ThemeShare(int res, String pkgName) {
        this.res = res;
        this.pkgName = pkgName;
    }

    public int getRes() {
        return res;
    }

    public String getPkgName() {
        return pkgName;
    }
}
