/*
 * Inflates the survey entry on the settings screen from a ViewStub and opens the survey with
 * position "settings" when its arrow is tapped. It also decides whether the entry's red dot is
 * visible, using a daily limit and a lifetime limit kept in QuestionnaireSettings.
 */
package com.bralerix.questionnaire;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.util2.DateUtils;

public class QuestionnaireEntry {

    private final Context context;
    private View redDot;

    /**
     * Set by the first call that passes the caller's flag; every later call on this instance hides
     * the dot, so it can appear only on that first check.
     */
    private boolean entryChecked;

    public QuestionnaireEntry(Context context, ViewStub viewStub) {
        this.context = context;
        View layout = viewStub.inflate();
        View ivArrow = layout.findViewById(R.id.iv_questionnaire_entry);
        redDot = layout.findViewById(R.id.iv_questionnaire_red_dot);
        ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionnaireActivity.start(QuestionnaireEntry.this.context, "settings");
                QuestionnaireLogger.logEntryClick();
            }
        });
    }

    // The red dot shows at most once a day and at most 7 times in total
    public void showRedDot(boolean showListRedPoint) {
        if (!showListRedPoint || entryChecked) {
            redDot.setVisibility(View.GONE);
            return;
        }
        entryChecked = true;
        int shownCount = QuestionnaireSettings.getRedDotShownCount(context);
        if (shownCount >= 7) {
            redDot.setVisibility(View.GONE);
            return;
        }
        String showDay = QuestionnaireSettings.getRedDotShowDay(context);
        String today = DateUtils.getToday();
        // Example: with yesterday stored and a count of 3, the dot is shown, the count becomes 4
        // and today is stored; a second instance created the same day finds today stored and hides
        // the dot.
        if (!today.equals(showDay)) {
            redDot.setVisibility(View.VISIBLE);
            QuestionnaireSettings.setRedDotShownCount(context, shownCount + 1);
            QuestionnaireSettings.setRedDotShowDay(context, today);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }
}
