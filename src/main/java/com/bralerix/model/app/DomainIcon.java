package com.bralerix.model.app;

/** The icon the server has for a navigation domain. */
public class DomainIcon {

    public String iconurl;
}
