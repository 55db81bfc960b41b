package com.bralerix.inputmethod.keyboard.service;

/**
 * The install referrer module (ServiceType.SERVICE_INSTALL_REFERRER). No install referrer client
 * is linked; the referrer arrives through the INSTALL_REFERRER broadcast handled by
 * InstallReferrerHandler, so there is nothing to prepare or start.
 */
public class InstallReferrerModule implements ServiceModule {

    @Override
    public void prepare() {
    }

    @Override
    public void start() {
    }
}
