/*
 * Receives the click and view events that ContentAdapter reports per item.
 */
package com.drarino.appkit;

interface ContentListener {
    void onContentClicked(EmContent emContent);

    void onContentViewed(EmContent emContent);
}
