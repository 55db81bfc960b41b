package com.android.inputmethod.latin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.inputmethodservice.InputMethodService;
import android.provider.Settings;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.ContentInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.inputmethod.EditorInfoCompat;

import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;

/** Starts LatinIME under Robolectric on an EditText's input connection, as the framework binds it. */
public final class ImeTestSupport {
    public final LatinIME ime;
    public final EditText editor;
    private final EditorInfo info;

    public ImeTestSupport(int inputType) throws Exception {
        this(inputType, "com.example.editor");
    }

    /**
     * The framework lists this keyboard with the subtypes of its manifest entry, and sorts the
     * enabled input methods when the keyboard asks for the shortcut IME, so both are handed over
     * as on a device.
     */
    public static void listKeyboard() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        InputMethodManager manager = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        ShadowInputMethodManager imm = Shadows.shadowOf(manager);
        List<InputMethodInfo> methods = new ArrayList<>();
        for (ResolveInfo service : app.getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA)) {
            methods.add(new InputMethodInfo(app, service));
        }
        imm.setInputMethodInfoList(methods);
        imm.setEnabledInputMethodInfoList(new ArrayList<InputMethodInfo>(manager.getEnabledInputMethodList()));
    }

    /** The keyboard is enabled and current, as the stores and pages ask before a download or an apply. */
    public static InputMethodManager keyboardEnabledAndCurrent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<InputMethodInfo> methods = new ArrayList<>();
        for (ResolveInfo service : app.getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA)) {
            methods.add(new InputMethodInfo(app, service));
        }
        InputMethodManager manager = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        ShadowInputMethodManager imm = Shadows.shadowOf(manager);
        imm.setInputMethodInfoList(methods);
        imm.setEnabledInputMethodInfoList(methods);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.android.inputmethod.latin.LatinIME");
        return manager;
    }

    /** The strip's word view showing exactly this text, or null. */
    public static TextView shownWord(FunctionStripView strip, String text) {
        ArrayList<View> found = new ArrayList<>();
        strip.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && text.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
        }
        return null;
    }

    /** The editor belongs to the app packageName (e.g. a messenger). */
    public ImeTestSupport(int inputType, String packageName) throws Exception {
        listKeyboard();
        ime = Robolectric.buildService(LatinIME.class).create().get();
        editor = new EditText(RuntimeEnvironment.getApplication());
        // The editor writes its own input type into the editor info it is asked for.
        editor.setInputType(inputType);
        info = new EditorInfo();
        info.inputType = inputType;
        info.packageName = packageName;
        Field connection = InputMethodService.class.getDeclaredField("mStartedInputConnection");
        connection.setAccessible(true);
        connection.set(ime, editor.onCreateInputConnection(info));
        Field editorInfo = InputMethodService.class.getDeclaredField("mInputEditorInfo");
        editorInfo.setAccessible(true);
        editorInfo.set(ime, info);
        ime.onCreateInputView();
        ime.onStartInput(info, false);
        ime.onStartInputView(info, false);
        ime.onWindowShown();
        ShadowLooper.idleMainLooper();
    }

    /** The GIFs the editor receives, once it takes them as its onCreateInputConnection reports. */
    public List<ContentInfo> receiveGifs() {
        final List<ContentInfo> received = new ArrayList<>();
        editor.setOnReceiveContentListener(new String[] {"image/gif"}, (view, payload) -> {
            received.add(payload);
            return null;
        });
        EditorInfoCompat.setContentMimeTypes(ime.getCurrentInputEditorInfo(), editor.getReceiveContentMimeTypes());
        return received;
    }

    public ImeTestSupport() throws Exception {
        this(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    /** The user leaves the editor and comes back to it: the framework finishes the input and starts it again. */
    public void restartInput() {
        ime.onFinishInputView(true);
        ime.onFinishInput();
        ime.onStartInput(info, false);
        ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();
    }

    /** Taps each key through the keyboard view's own action listener. */
    public void type(int... codes) {
        for (int code : codes) {
            KeyboardUiUtil.triggerKeyAction(code);
            ShadowLooper.idleMainLooper();
        }
    }

    public void type(String text) {
        type(text.codePoints().toArray());
    }

    public String text() {
        return editor.getText().toString();
    }
}
