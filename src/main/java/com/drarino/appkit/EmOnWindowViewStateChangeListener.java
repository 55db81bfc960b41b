package com.drarino.appkit;

public interface EmOnWindowViewStateChangeListener {

    enum State {
        TOPIC_LIST,
        CONTENT_LIST,
        CONTEXTUAL_RESULTS
    }

    /**
     * Called with the window's new state and the query string that goes with it.
     */
    void onWindowViewStateChange(State state, String query);

}
