package kk.octopusx.component.context;

import android.content.Context;

/**
 * Process-wide holder of the application context; OXManager.init fills it.
 */
public class AppContextHolder {

    private static AppContextHolder instance;

    public Context context;

    public static AppContextHolder getInstance() {
        if (instance == null) {
            instance = new AppContextHolder();
        }
        return instance;
    }
}
