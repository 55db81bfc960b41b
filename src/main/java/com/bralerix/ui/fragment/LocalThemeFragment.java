package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.theme.CustomThemeResources;
import com.bralerix.ui.BaseFragment;
import com.bralerix.widget.LocalThemeView;
import com.bralerix.widget.SingleThemeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The themes on the device (custom, downloaded, installed and built in) in a grid of two columns.
 * A tap applies a theme; in edit mode a custom theme can be deleted.
 */
public class LocalThemeFragment extends BaseFragment {

    private final List<BaseKeyboardTheme> themes = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private boolean editMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadThemes();
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 2));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new LocalThemeView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final BaseKeyboardTheme theme = themes.get(position);
                LocalThemeView view = (LocalThemeView) holder.itemView;
                view.bindTheme(theme, editMode);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode) {
                            ThemeManager.getInstance().applyTheme(theme, false);
                            notifyDataSetChanged();
                        }
                    }
                });
                view.setOnActionClickListener(new SingleThemeView.ActionClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (theme instanceof CustomThemeResources
                                && v.getId() == com.mittit.coolkeyboard.emoji.R.id.delete_button_action) {
                            ThemeManager.getInstance().removeCustomTheme((CustomThemeResources) theme);
                            loadThemes();
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return themes.size();
            }
        };
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    private void loadThemes() {
        ThemeManager manager = ThemeManager.getInstance();
        // The theme list may be opened before the keyboard has ever loaded it.
        manager.initialize(getContext());
        themes.clear();
        themes.addAll(manager.getCustomThemes());
        themes.addAll(manager.getOnlineThemes());
        themes.addAll(manager.getInstalledThemes());
        themes.addAll(manager.getBuiltInThemes());
    }

    @Override
    public void setEditMode(boolean edit) {
        editMode = edit;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
