package com.bralerix.inputmethod.keyboard.service;

/**
 * The remote config module (ServiceType.SERVICE_REMOTE_CONFIG). The remote config library it
 * would load is not part of the app, so there is nothing to prepare or start.
 */
public class RemoteConfigModule implements ServiceModule {

    @Override
    public void prepare() {
    }

    @Override
    public void start() {
    }
}
