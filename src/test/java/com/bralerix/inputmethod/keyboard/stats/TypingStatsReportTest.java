package com.bralerix.inputmethod.keyboard.stats;

import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.ImeTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TypingStatsReportTest {

    private static String event(String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsModule")) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    @Test
    public void typingThenRestartingTheFieldReportsTheSession() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        ime.type("hi you");
        // The editor restarts its input, as after sending a message.
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        info.packageName = "com.example.editor";
        ime.ime.onStartInput(info, true);
        ime.ime.onStartInputView(info, true);

        String efficient = event("keyboard_input/keyboard_input_efficient/item");
        String session = event("ue_base_user_experience/kb_input/ue_op_type_normal");
        assertTrue(efficient, efficient != null && efficient.contains("efficient_char_count=6"));
        assertTrue(session, session != null && session.contains("word_length=6"));
        assertTrue(session, session.contains("kb_language=en_US"));
    }

    @Test
    public void wordsTypedWhileShownAreReportedWhenHidden() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        ime.type("hi you ");
        ime.ime.onWindowHidden();
        ime.ime.onWindowShown();

        String analysis = event("keyboard/commit_analysis/item");
        assertTrue(analysis, analysis != null && analysis.contains("commits=2"));
    }
}
