package com.drarino.appkit;

/** The SDK's view of one input session: the editor's text as it changes, until finish. */
public interface IEmImeSession {

    void onTextChanged(String text, int cursor);

    void finish();
}
