package com.bralerix.themecreator.event;

/**
 * Posted on EventBus when the theme being edited changed, so lists reset their selection.
 */
public class ThemeChangedEvent {
}
