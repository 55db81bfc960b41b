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

    /** "https://" + host, or the base URL in the setting drarino.server.url when it is set. */
    static String baseUrl(String host) {
        String server = System.getProperty("drarino.server.url");
        return server != null ? server : "https://" + host;
    }

    final String getSearchHost() {
        return this.searchHost != null ? this.searchHost : "search.appkit.example";
    }
}
