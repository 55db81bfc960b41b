/*
 * Lets the user browse and apply keyboard key sounds. On each onResume, and on each package change
 * reported through ApkMonitorReceiver, it rebuilds the list from a theme sound, the SoundManager
 * sounds and built-in names, marks the stored choice as selected and hands the list to
 * SoundAdapter. Applying goes through onApplyClick: if the input method still needs setup, it
 * shows the setup dialog and keeps the position until a keyboard-activated event arrives over
 * EventBus. Locked items first open the VIP screen and are applied when it returns OK, and
 * applyKeySound then pushes the choice to the keyboard settings and the suggestion engine.
 */
package com.bralerix.sound.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.inputmethod.latin.SuggestionEngine;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.InputMethodSetupManager;
import com.bralerix.model.app.Sound;
import com.bralerix.receiver.ApkMonitorReceiver;
import com.bralerix.receiver.PairCallback;
import com.bralerix.sound.KeySound;
import com.bralerix.sound.SoundPackListener;
import com.bralerix.sound.ThemeKeySound;
import com.bralerix.sound.manager.SoundManager;
import com.bralerix.sound.ui.SoundTryActivity;
import com.bralerix.sound.ui.adapter.SoundAdapter;
import com.bralerix.sound.ui.adapter.holder.SoundViewHolder;
import com.bralerix.ui.BaseFragment;
import com.bralerix.util2.PackageUtil;
import com.bralerix.vip.Vip2Activity;
import com.bralerix.widget.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SoundLocalFragment extends BaseFragment implements PairCallback, SoundAdapter.ClickListener {

    private SoundAdapter adapter;
    private List<Sound> sounds;
    private UltimateRecyclerView recyclerView;
    private Sound selectedSound;

    /**
     * Position picked on a locked item, applied when the VIP screen started with request 9 returns
     * OK.
     */
    private int pendingPosition = 0;
    /**
     * Position waiting for input method setup, or -1 when nothing is waiting; it is retried on
     * keyboard activation.
     */
    private int pendingVipPosition = -1;

    /**
     * Builds the drawable name for a built-in sound by lowercasing, splitting on spaces and
     * joining. Example: "Sound Off" becomes "sound_soundoff".
     */
    private static String formatDescriptionFileName(String rawName) {
        String[] split = rawName.toLowerCase().split(" ");
        String temp = "";
        for (String st : split) {
            temp += st;
        }

        return "sound_" + temp;
    }

    /**
     * Adds one Sound per name and uses the raw name as both title and pkgName, so selection
     * matching and applyKeySound both work from that name.
     */
    private void addSounds(String[] soundsArray, int type) {
        if (soundsArray == null || soundsArray.length < 1) return;
        for (String soundStr : soundsArray) {
            Sound sound = new Sound();
            sound.name = soundStr;
            sound.pkgName = soundStr;
            sound.icon = formatDescriptionFileName(soundStr);
            sound.type = type;
            sounds.add(sound);
        }
    }

    private void loadSounds() {
        sounds.clear();
        final String[] longsSounds = {"Sound Off", "Default"};
        final String[] shortSounds = getResources().getStringArray(R.array.inner_sounds_name_list);

        Context context = getContext().getApplicationContext();
        // "Sound Off" is passed as the fallback when no sound name is stored.
        String selected = KeyboardSettings.getKeySoundName(context, longsSounds[0]);
        BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
        // When the theme can't preview, a stored theme sound is dropped and both the stored name
        // and the selection become "Default".
        if (theme != null && theme.isPreviewable()) {
            // The theme sound goes first in the list when the theme is previewable.
            addThemeSoundItem();
        } else if ("Theme.Sound".equals(selected)) {
            // theme not support, reset sound
            selected = longsSounds[1];
            KeyboardSettings.setKeySoundName(getContext(), "Default");
        }
        ArrayList<Sound> nativeSounds = SoundManager.getInstance().getSounds();
        sounds.addAll(nativeSounds);

        // This order sets the list positions: theme sound, SoundManager sounds, the two long names
        // as type 1, then the built-in names as type 2.
        addSounds(longsSounds, 1);
        addSounds(shortSounds, 2);

        // The stored name is matched by suffix against each pkgName in list order, and the first
        // hit wins; if nothing matches, selectedSound keeps its earlier value. Example: a stored
        // "Default" matches the type-1 item whose pkgName is "Default".
        for (Sound sound : sounds) {
            final String mSelectedSound = selected;
            if (mSelectedSound.endsWith(sound.pkgName)) {
                selectedSound = sound;
                if (adapter != null) {
                    adapter.setSelectedSound(selectedSound);
                }
                break;
            }
        }
    }

    private void addThemeSoundItem() {
        Sound themeSoundItem = new Sound();
        themeSoundItem.type = 4;
        themeSoundItem.pkgName = "Theme.Sound";
        sounds.add(themeSoundItem);
    }

    /**
     * An empty list shows the error view instead of the grid; otherwise the adapter copies the
     * list into its own, so later changes here reach it only on the next call.
     */
    private synchronized void refreshList() {
        if (sounds == null || sounds.size() == 0) {
            recyclerView.showError(getString(R.string.online_retry_btn), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            adapter.setSounds(sounds);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (9 == requestCode) {
                // The list may have changed while the VIP screen was open, so the saved position
                // is range-checked before applying.
                if (sounds == null) return;
                if (pendingPosition < 0 || pendingPosition >= sounds.size()) {
                    return;
                }
                // No holder is passed, and onApplyClick does not use one.
                onApplyClick(null, pendingPosition);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sounds = new ArrayList<>();

        // Matched by unregisterCallback in onDestroy; package changes arrive through onPair.
        ApkMonitorReceiver.registerCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_category_recycler_view, container, false);
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onDeleteClick(SoundViewHolder holder, int position) {
        Sound sound = sounds.get(position);
        // Only installed packs (type 3) can be removed, by opening the system uninstall screen;
        // every other type shows a toast.
        if (sound.type == 3) {
            PackageUtil.openUninstallScreen(getContext(), sound.pkgName);
        } else {
            Toast.makeText(getContext(), R.string.can_not_delete, Toast.LENGTH_SHORT).show();
        }
        EventTracker.EventExtras extra = EventTracker.newExtra();
        extra.put("n", sound.name);
        extra.put("i", String.valueOf(position));
        TraceLogger.reportEvent(getContext(), "sound_local", "sound_delete", "item");
    }

    @Override
    public void onPair(String updatedPackageName, String newPackageName) {
        // Any reported package change rebuilds and rebinds the whole list.
        loadSounds();
        refreshList();
    }

    @Override
    public void setEditMode(boolean edit) {
        if (adapter != null) {
            adapter.setEditMode(edit);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApkMonitorReceiver.unregisterCallback(this);
        recyclerView.setAdapter(null);
        selectedSound = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        if (null == getActivity() || !isAdded()) {
            return;
        }
        // Retries a pending apply once the keyboard is active and setup is no longer needed; a
        // successful apply clears pendingVipPosition.
        if (pendingVipPosition >= 0 && event.eventType == KeyboardEvent.EventType.KEYBOARD_ACTIVED) {
            if (!InputMethodSetupManager.needsInputMethodSetup(getActivity())) {
                onApplyClick(null, pendingVipPosition);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, so the sound stored in settings is reselected each
        // time.
        loadSounds();
        refreshList();
    }

    @Override
    public void onApplyClick(SoundViewHolder holder, int position) {
        // While setup is still needed, nothing is applied; the position is saved for
        // onMessageEvent to retry.
        if (InputMethodSetupManager.getInstance().isInputMethodSetupNeeded(getContext())) {
            InputMethodSetupManager.getInstance().showThirdStepDialog(getContext());
            pendingVipPosition = position;
            return;
        }

        // An out-of-range position drops any pending retry and applies nothing.
        if (sounds == null || sounds.size() <= position) {
            pendingVipPosition = -1;
            return;
        }

        Sound sound = this.sounds.get(position);
        pendingVipPosition = -1;
        // The stored name is the pkgName, which loadSounds later matches by suffix to reselect
        // this item.
        KeyboardSettings.setKeySoundName(getContext().getApplicationContext(), sound.pkgName);

        // Leaving the theme sound resets a previewable theme before the new sound is applied.
        if (selectedSound != null && selectedSound.type == 4) {
            BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
            if (theme != null && theme.isPreviewable()) {
                theme.reset();
            }
        }
        selectedSound = sound;
        if (adapter != null) {
            adapter.setSelectedSound(selectedSound);
        }
        applyKeySound(sound);

        EventTracker.EventExtras extra = new EventTracker.EventExtras()
                .put("n", sound.name)
                .put("i", String.valueOf(position));
        // Opens the try screen for the applied sound, passing its name and position.
        getContext().startActivity(SoundTryActivity.createIntent(getContext(), sound, sound.name, position));

        TraceLogger.reportEventWithExtras(getContext(), "sound_local", "sound_apply", "item", extra);
        AnalyticsManager.getInstance().logEventWithFlags("sound_local", (Bundle) null, 2);
    }

    /**
     * Makes the sound the keyboard's key sound; the keyboard menu's sound grid applies its pick
     * here too.
     */
    public static void applyKeySound(Sound sound) {
        // Unknown types, and type-1 names other than the two handled below, end with a null
        // setting and sound left on.
        KeySound setting = null;
        boolean enabled = true;
        switch (sound.type) {
            case 1:
                // Checks whether the literal ends with pkgName, so pkgName "Sound Off" turns sound
                // off and leaves the setting null.
                if ("Sound Off".endsWith(sound.pkgName)) {
                    enabled = false;
                } else if ("Default".endsWith(sound.pkgName)) {
                    setting = new KeySound("Default");
                }
                break;
            case 4:
                setting = new ThemeKeySound(sound.pkgName);
                break;
            case 2:
                // Built-in sounds are identified by name, packs by package and the theme sound by
                // its pkgName.
                setting = new KeySound(sound.name);
                break;
            case 3:
                setting = new SoundPackListener(sound.pkgName);
                break;
        }
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // The on/off switch is written before the engine reloads with the new setting.
        settings.setSoundOn(enabled);

        SuggestionEngine.getInstance().setKeySound(setting);
        SuggestionEngine.getInstance().reloadKeySound();
    }

    @Override
    public void onVipClick(SoundViewHolder holder, int position) {
        // startActivityForResult needs the fragment to be attached.
        if (isAdded()) {
            // Saved so that onActivityResult can apply this item once the VIP screen returns OK.
            pendingPosition = position;
            Intent intent = Vip2Activity.createSquareIntent(getContext(), 2, "Page_Sound_Tab");
            startActivityForResult(intent, 9);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so keyboard events are handled between onStart and
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.recycler_view_grid_layout_manager_sound_span_count));
        recyclerView.setLayoutManager(layoutManager);
        // true makes locked items show the preview slice instead of the VIP badge.
        adapter = new SoundAdapter(true);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Progress shows before onResume loads the first list.
        recyclerView.showProgress();
    }

    @Override
    public String getPageName() {
        return null;
    }
}
