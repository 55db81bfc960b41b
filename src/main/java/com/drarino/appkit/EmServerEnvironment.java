package com.drarino.appkit;

public enum EmServerEnvironment {
    Production;
    private String cxpHost;
    private String eventsHost;
    private String searchHost;

    /**
     * Each getter falls back to its built-in host when no override is stored.
     */
    final String getCxpHost() {
        return this.cxpHost != null ? this.cxpHost : "cxp.appkit.example";
    }

    final String getEventsHost() {
        return this.eventsHost != null ? this.eventsHost : "events.appkit.example";
    }

    final String getSearchHost() {
        return this.searchHost != null ? this.searchHost : "search.appkit.example";
    }
}
