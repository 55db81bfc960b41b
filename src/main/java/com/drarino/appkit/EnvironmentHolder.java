/*
 * A singleton for the whole process that holds the server environment, which is Production by
 * default. After initApis runs, setEnvironment ignores any change, and nothing here clears that
 * flag.
 */
package com.drarino.appkit;

public final class EnvironmentHolder {

  private static final EnvironmentHolder sharedInstance = new EnvironmentHolder();

  private boolean apisInitialized;
  private EmServerEnvironment environment;

  /**
   * Companion.getInstance returns the same instance as the static getInstance.
   */
  public final static Companion Companion = new Companion();

  private EnvironmentHolder() {
    this.environment = EmServerEnvironment.Production;
  }

  public static final EnvironmentHolder getInstance() {
    return sharedInstance;
  }

  public static final class Companion {
    private Companion() {
    }

    public final EnvironmentHolder getInstance() {
      return sharedInstance;
    }
  }

  public EmServerEnvironment getEnvironment() {
    return environment;
  }

  public void initApis() {
    apisInitialized = true;
  }

  // The environment can only be changed before the APIs are initialized.
  public void setEnvironment(EmServerEnvironment environment) {
    if (!apisInitialized) {
      this.environment = environment;
    }
  }
}
