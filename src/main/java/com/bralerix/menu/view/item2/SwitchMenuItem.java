/*
 * Turns an icon menu card into an on/off switch that shows either an on or an off icon; a click
 * flips the state and then notifies a SwitchListener. The starting state comes from a
 * CheckedProvider when one is set, otherwise from the checked field. For the vibrate_on setting
 * key, updateState reloads the state from KeyboardSettings each time. setChecked writes to views
 * found in createView, so it needs the view to exist; before that, the setters only store values.
 */
package com.bralerix.menu.view.item2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.keyboardtheme.ThemeManager;

public class SwitchMenuItem extends IconMenuItem {
    protected SharedPreferences preferences;
    private CheckedProvider checkedProvider;

    protected boolean checked = false;
    protected int onIconResId;
    protected int offIconResId;
    protected String settingKey;

    protected SwitchListener switchListener;
    protected ImageView onIconView;
    protected ImageView offIconView;

    public SwitchMenuItem(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The switch card's own layout holds the title (IconMenuItem writes into its item layout); it
     * takes the theme's colour as the other cards' titles do.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
        if (rootView == null) return;
        TextView textView = (TextView) rootView.findViewById(R.id.text);
        textView.setTextColor(ThemeManager.getInstance().getIntOrDefault("colorSuggested", Color.TRANSPARENT));
        textView.setText(title);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // The base createView is not called; the switch layout, its views and the click listener
        // are all set up here.
        rootView = inflater.inflate(R.layout.layout_menu_switch, null);
        redPointView = (ImageView) rootView.findViewById(R.id.menu_red_point);
        onIconView = (ImageView) rootView.findViewById(R.id.on);
        offIconView = (ImageView) rootView.findViewById(R.id.off);

        setTitle(title);
        // The base icon is set first, then setChecked below replaces it with the on or off icon
        // for the current state.
        setIconRes(iconRes);
        if (checkedProvider != null) {
            // The provider is asked once per view creation, so a change made elsewhere appears
            // when the view is rebuilt or, for vibrate_on, on updateState.
            checked = checkedProvider.isChecked();
        }
        setChecked(checked);

        listener = new ItemListener() {
            @Override
            public void onItemClick(MenuCard card) {
                // State flips before the listener runs, so isChecked inside onSwitch returns the
                // new value: an item that was off reports true.
                setChecked(!checked);
                if (switchListener != null) {
                    switchListener.onSwitch(SwitchMenuItem.this);
                }
            }
        };
        return rootView;
    }

    @Override
    public void updateState() {
        super.updateState();
        // TextUtils.equals treats a null settingKey as no match, so items without a key keep their
        // own state.
        if (TextUtils.equals(settingKey, "vibrate_on")) {
            KeyboardSettings ks = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
            setChecked(ks.isVibrateOn());
        }
    }

    public void setCheckedProvider(CheckedProvider checkedProvider) {
        this.checkedProvider = checkedProvider;
    }

    public void setSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setSettingKey(String settingKey) {
        this.settingKey = settingKey;
    }

    public void setOnIconResId(int resId) {
        this.onIconResId = resId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // The inherited icon and the two on/off views are switched together so they always show
        // the same state.
        if (checked) {
            setIconRes(onIconResId);
            onIconView.setVisibility(View.VISIBLE);
            offIconView.setVisibility(View.GONE);
        } else {
            setIconRes(offIconResId);
            onIconView.setVisibility(View.GONE);
            offIconView.setVisibility(View.VISIBLE);
        }
    }

    public void setOffIconResId(int resId) {
        this.offIconResId = resId;
    }

    public boolean isChecked() {
        return checked;
    }

    public interface SwitchListener {
        void onSwitch(SwitchMenuItem item);
    }

    public interface CheckedProvider {
        boolean isChecked();
    }

    public static class SwitchMenuItemBuilder {
        /**
         * One item is created with the builder and every setter writes straight into it, so build
         * returns the same object each time and later builder calls change an item already handed
         * out.
         */
        protected SwitchMenuItem item;

        public SwitchMenuItemBuilder(Context context) {
            item = new SwitchMenuItem(context);
        }

        public SwitchMenuItemBuilder setOnIconResId(int resId) {
            item.setOnIconResId(resId);
            return this;
        }

        public SwitchMenuItemBuilder setCheckedProvider(CheckedProvider checkedProvider) {
            item.setCheckedProvider(checkedProvider);
            return this;
        }

        public SwitchMenuItemBuilder setSwitchListener(SwitchListener switchListener) {
            item.setSwitchListener(switchListener);
            return this;
        }

        public SwitchMenuItemBuilder setTitle(String title) {
            item.setTitle(title);
            return this;
        }

        public SwitchMenuItem build() {
            return item;
        }

        public SwitchMenuItemBuilder setOffIconResId(int resId) {
            item.setOffIconResId(resId);
            return this;
        }

        public SwitchMenuItemBuilder setSettingKey(String settingKey) {
            item.setSettingKey(settingKey);
            return this;
        }
    }
}
