/*
 * Shows the custom emoji held by CustomEmojiManager in square image cells one seventh of the
 * screen wide. The manager's list is read directly on every count, bind and click rather than
 * copied. Each image comes either from a bundled resource or from a local file loaded through
 * Glide with caching turned off. A tap first makes sure the custom-emoji popup module is showing.
 * If click throttling allows it, the tap then animates the cell, commits the emoji's text, clears
 * the emoji-style tip setting, posts a feedback event and logs the click.
 */
package com.bralerix.inputmethod.keyboard.ui.gamemenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.input.InputEvent;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.internal.KeyboardActionHandler;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.util.FunctionMessage;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.kika_custom_emoji.KikaCustomEmoji;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.CustomEmojiManager;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.util2.ViewAnimUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class KikaCustomEmojiAdapter extends RecyclerView.Adapter {
    public static final String TAG = "c";
    /**
     * Computed once per adapter with integer division: a 1080px-wide screen gives 154px cells.
     */
    private int cellSize = NetworkUtils2.getScreenWidth(AppContext.getContext()) / 7;

    public EmojiViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new EmojiViewHolder(new ImageView(parent.getContext()));
    }

    public void bindItem(EmojiViewHolder holder, final int position) {
        KikaCustomEmoji emoji = CustomEmojiManager.getInstance().getCustomEmojis().get(position);
        ImageView imageView = (ImageView) holder.itemView;
        // An image resource of 0 means there is no bundled image, so the file at getUrl() is
        // loaded instead. With both caches skipped, every bind reads the file again.
        if (emoji.getImageRes() == 0) {
            Glide.with(imageView.getContext())
                    .load(new File(emoji.getUrl()))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true).placeholder(0))
                    .into(imageView);
        } else {
            imageView.setImageResource(emoji.getImageRes());
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 without touching the list when the manager reports no custom emojis.
        if (!CustomEmojiManager.getInstance().hasCustomEmojis()) {
            return 0;
        }
        return CustomEmojiManager.getInstance().getCustomEmojis().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EmojiViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * An inner class, so each holder can read the adapter's cellSize when it builds its cell.
     */
    class EmojiViewHolder extends RecyclerView.ViewHolder {

        public EmojiViewHolder(View itemView) {
            super(itemView);
            initView();
        }

        private void initView() {
            ImageView imageView = (ImageView) this.itemView;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(cellSize, cellSize);
            int padding = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.kika_custom_emoji_item_padding);
            this.itemView.setLayoutParams(layoutParams);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is shown before the throttle check, so even a tap that is
                    // throttled still opens the module.
                    if (!KeyboardUiUtil.isModuleShowing(ModuleType.POPUP_KIKA_CUSTOM_EMOJI)) {
                        KeyboardUiUtil.showModuleDefault(ModuleType.POPUP_KIKA_CUSTOM_EMOJI);
                    }
                    if (DeviceUtils.canHandleClick()) {
                        ViewAnimUtils.playClickAnim(v);
                        // Reads the position at click time, so the tap resolves against the
                        // manager's current list rather than the one seen at bind time.
                        KikaCustomEmoji emoji = CustomEmojiManager.getInstance().getCustomEmojis().get(getLayoutPosition());
                        commitEmoji(emoji.getText());
                        reportEmojiClick(emoji.getText());
                    }
                }
            });
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(padding, padding, padding, padding);
        }

        private void reportEmojiClick(String name) {
            EventTracker.EventExtras extras = EventTracker.newExtra();
            extras.put("emoji_name", name);
            TraceLogger.logEvent(AppContext.getContext(), "kika_custom_emoji",
                    "click_emoji_to_input", "click", extras);
        }

        private void turnOffSetting() {
            KeyboardSettings mKeyboardSetting = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
            // The setting is written only when the tip is still flagged.
            if (mKeyboardSetting.needShowEmojiStyleTip()) {
                mKeyboardSetting.setNeedShowEmojiStyleTip(false);
            }
        }

        private void commitEmoji(String text) {
            // Input is finished before the text is committed. The input controller then receives
            // the same text as a software string event, but only when a controller exists.
            InputManager.getInstance().finishInput();
            InputManager.getInstance().commitText(text);
            KeyboardActionHandler inputController = KeyboardUiUtil.getInputController();
            if (inputController != null) {
                InputEvent inputEvent = InputEvent.createSoftwareString(text, -4);
                inputController.handleInputEvent(inputEvent, null, InputManager.getInstance().getPredictionMode());
            }
            turnOffSetting();
            FunctionMessage.MessageArgs args = new FunctionMessage.MessageArgs(0, 0, true);
            // A keyboard feedback event is posted on the default EventBus after every committed
            // emoji.
            EventBus.getDefault().post(new FunctionMessage(FunctionMessage.FunctionEventType.KEYBOARD_CODE_FEEDBACK, args));
        }
    }
}
