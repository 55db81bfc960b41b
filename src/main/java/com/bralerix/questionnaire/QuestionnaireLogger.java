/*
 * Sends each survey event to two sinks: TraceLogger under the category "questionnaire" with a
 * subject and an action, and AnalyticsManager under one combined event name with flag 2.
 */
package com.bralerix.questionnaire;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;

public class QuestionnaireLogger {

    static void logEntryClick() {
        TraceLogger.logEvent(AppContext.get(), "questionnaire", "entry_settings_icon", "click");
        // Unlike the other events, the entry click sends no extras.
        AnalyticsManager.getInstance().logEventWithFlags("questionnaire_entry_settings_icon_click", 2);
    }

    static void logSurveyShow(String position) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        // String.valueOf turns a null position into the text "null", so a string is always passed.
        extras.put("position", String.valueOf(position));
        TraceLogger.logEvent(AppContext.get(), "questionnaire", "survey", "show", extras);
        AnalyticsManager.getInstance().logEventWithFlags("questionnaire_survey_show", extras.getBundle(), 2);
    }

    static void logBeginClick(String position) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("position", String.valueOf(position));
        TraceLogger.logEvent(AppContext.get(), "questionnaire", "begin", "click", extras);
        AnalyticsManager.getInstance().logEventWithFlags("questionnaire_begin_click", extras.getBundle(), 2);
    }

    static void logCloseClick(String position) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("position", String.valueOf(position));
        TraceLogger.logEvent(AppContext.get(), "questionnaire", "close", "click", extras);
        AnalyticsManager.getInstance().logEventWithFlags("questionnaire_close_click", extras.getBundle(), 2);
    }
}
