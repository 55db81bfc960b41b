/*
 * Base for configuration holders that layer two EmConfiguration maps, developer and server, plus a
 * superOverride switch, and ConfigProperty.getValue reads all three to pick a value. Either map
 * may be null, and a null map contributes nothing.
 */
package com.drarino.appkit;

public abstract class ConfigOverridable {
    private EmConfiguration developer;
    private EmConfiguration server;
    private boolean superOverride;

    public final EmConfiguration getDeveloper() {
        return this.developer;
    }

    public final void setDeveloper(EmConfiguration developer) {
        this.developer = developer;
    }

    public final EmConfiguration getServer() {
        return this.server;
    }

    public final void setServer(EmConfiguration server) {
        this.server = server;
    }

    public final boolean getSuperOverride() {
        return this.superOverride;
    }

    public final void setSuperOverride(boolean superOverride) {
        this.superOverride = superOverride;
    }
}
