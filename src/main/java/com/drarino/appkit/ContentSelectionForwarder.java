/*
 * Passes each content that the results adapter reports as selected on to the window view's
 * selectContent.
 */
package com.drarino.appkit;

final class ContentSelectionForwarder implements EmOnContentSelectedListener {
  final EmBaseWindowView view;

  @Override
  public final void onContentSelected(EmContent it) {
    this.view.selectContent(it);
  }

  ContentSelectionForwarder(EmBaseWindowView view) {
    this.view = view;
  }

}
