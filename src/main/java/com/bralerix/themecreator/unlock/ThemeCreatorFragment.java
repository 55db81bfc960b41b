package com.bralerix.themecreator.unlock;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.themecreator.ButtonManager;
import com.bralerix.themecreator.adapter.ButtonListAdapter;
import com.bralerix.themecreator.model.ButtonInfo;
import com.bralerix.themecreator.model.ButtonItem;

import java.util.List;

/**
 * Theme creator page listing the key buttons. A chosen button goes to the listener given to
 * newInstance.
 */
public class ThemeCreatorFragment extends Fragment implements ButtonListAdapter.ButtonSelectListener {

    private static final String ARG_KEY_BORDER_STYLE = "key_border_style";
    private static final String ARG_BUTTON_ID = "button_id";
    private static final int SPAN_COUNT = 4;
    private static final int REQUEST_STORAGE = 4;

    private ButtonListAdapter.ButtonSelectListener listener;
    private ButtonListAdapter adapter;
    private boolean unlockEnabled;
    private boolean customized;

    /**
     * keyBorderStyle and buttonInfo describe the theme's current button, which starts selected.
     */
    public static ThemeCreatorFragment newInstance(int keyBorderStyle, ButtonInfo buttonInfo,
                                                   ButtonListAdapter.ButtonSelectListener listener) {
        ThemeCreatorFragment fragment = new ThemeCreatorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_BORDER_STYLE, keyBorderStyle);
        args.putString(ARG_BUTTON_ID, buttonInfo != null ? buttonInfo.id : null);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), SPAN_COUNT));
        adapter = new ButtonListAdapter(this);
        List<ButtonItem> buttons = ButtonManager.getInstance().getButtons();
        adapter.setButtons(buttons);
        String buttonId = getArguments() != null ? getArguments().getString(ARG_BUTTON_ID) : null;
        ButtonItem selected = null;
        for (ButtonItem button : buttons) {
            if (button.getId().equals(buttonId)) {
                selected = button;
                break;
            }
        }
        if (selected != null) {
            adapter.onButtonChosen(selected);
        } else {
            adapter.selectFirst();
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * A choice of any button other than the two built-in styles counts as customized.
     */
    @Override
    public void onButtonChosen(ButtonItem buttonItem) {
        customized = buttonItem != null && buttonItem.getButtonInfo() != null
                && !buttonItem.getButtonInfo().isOldStyle();
        if (listener != null) {
            listener.onButtonChosen(buttonItem);
        }
    }

    /**
     * Once storage access is granted, the button that asked for it goes on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && adapter != null) {
            adapter.refreshPresenter();
        }
    }

    public boolean isCustomized() {
        return customized;
    }

    /**
     * True while a locked button may be applied without unlocking it first.
     */
    public boolean isUnlockEnabled() {
        return unlockEnabled;
    }

    public void setUnlockEnabled(boolean unlockEnabled) {
        this.unlockEnabled = unlockEnabled;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
