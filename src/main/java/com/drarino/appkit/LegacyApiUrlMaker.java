/*
 * Builds three absolute URLs from the environment's events and search hosts, the identity's app
 * id, the consumer's locale and a fixed API version. Events go to the events host under
 * "/v3/.../streams/devapp/_push". Search and topic listing use the search host under "/sdk3/".
 * Each value is read from the holders on every call, so later identity or environment changes show
 * up in the next URL.
 */
package com.drarino.appkit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LegacyApiUrlMaker {

  public static final Companion Companion = new Companion(null);
  private final IdentityHolder identityHolder;
  private final EnvironmentHolder environmentHolder;

  public LegacyApiUrlMaker(IdentityHolder identityHolder, EnvironmentHolder environmentHolder) {
    Intrinsics.checkParameterIsNotNull(identityHolder, "identityHolder");
    Intrinsics.checkParameterIsNotNull(environmentHolder, "environmentHolder");
    this.identityHolder = identityHolder;
    this.environmentHolder = environmentHolder;
  }

  /**
   * Uses the shared holder instances, so every maker made this way reads the same identity and
   * environment.
   */
  public static final LegacyApiUrlMaker create() {
    return Companion.create();
  }

  public final String eventsUrl() {
    // Example: app id "a1" and locale "en" give baseUrl(eventsHost) +
    // "/v3/a1/en/3.8.8/streams/devapp/_push".
    return EmServerEnvironment.baseUrl(getEventsHost()) + "/v3/" + getAppId() + '/' + getLocale()
        + '/' + getApiVersion() + "/streams/devapp/_push";
  }

  public final String searchUrl() {
    return EmServerEnvironment.baseUrl(getSearchHost()) + "/sdk3/" + getAppId() + '/' + getLocale()
        + '/' + getApiVersion() + "/contents/search";
  }

  public final String topicUrl() {
    return EmServerEnvironment.baseUrl(getSearchHost()) + "/sdk3/" + getAppId() + '/' + getLocale()
        + '/' + getApiVersion() + "/contents/topics/list";
  }

  private final String getApiVersion() {
    return "3.8.8";
  }

  private final String getEventsHost() {
    String eventsHost = this.environmentHolder.getEnvironment().getEventsHost();
    // A null events host makes this check throw, instead of "null" ending up in the URL.
    Intrinsics.checkExpressionValueIsNotNull(eventsHost, "environmentHolder.environment.eventsHost");
    return eventsHost;
  }

  private final String getSearchHost() {
    String searchHost = this.environmentHolder.getEnvironment().getSearchHost();
    Intrinsics.checkExpressionValueIsNotNull(searchHost, "environmentHolder.environment.searchHost");
    return searchHost;
  }

  private final String getAppId() {
    String appId = this.identityHolder.getIdentity().getAppId();
    // The app id is not checked for null. A null id appears as "null" in the concatenated URL.
    return appId;
  }

  private final String getLocale() {
    EmConsumer consumer = this.identityHolder.getIdentity().getConsumer();
    // With no consumer, the locale is null and shows up as "null" in every URL.
    String locale = consumer != null ? consumer.getLocale() : null;
    return locale;
  }

  public static final class Companion {
    private Companion() {}

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final LegacyApiUrlMaker create() {
      IdentityHolder identityHolder = IdentityHolder.Companion.getInstance();
      EnvironmentHolder environmentHolder = EnvironmentHolder.Companion.getInstance();
      return new LegacyApiUrlMaker(identityHolder, environmentHolder);
    }
  }
}
