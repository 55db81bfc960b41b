package com.bralerix.inputmethod.keyboard.service;

import com.kikatech.config.RemoteConfig;

/**
 * The remote config module (ServiceType.SERVICE_REMOTE_CONFIG): fetches the remote config when it
 * is created, so its values are there for the modules that read them at their start.
 */
public class RemoteConfigModule implements ServiceModule {

    @Override
    public void prepare() {
        RemoteConfig.getInstance().fetch();
    }

    @Override
    public void start() {
    }
}
