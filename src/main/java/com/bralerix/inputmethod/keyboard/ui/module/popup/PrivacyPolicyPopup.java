/*
 * Shows a consent popup for the privacy policy, whose text is the privacy_content string followed
 * by a coloured, tappable "Privacy Policy" link that opens the policy page through a view intent.
 * Pressing yes stores the privacy_has_show preference as true. Both yes and no log the choice and
 * dismiss the popup, and the popup also logs when it is built and when the link is tapped. It runs
 * in the SINGLEINSTANCE launch mode, and its show, hide and destroy hooks do nothing.
 */
package com.bralerix.inputmethod.keyboard.ui.module.popup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.util2.PrefUtils;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.log.TraceLogger;

public class PrivacyPolicyPopup extends Module {
    /**
     * The yes and no buttons share this listener; only yes writes the preference, so pressing no
     * leaves it unchanged and only logs.
     */
    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.yes) {
                PrefUtils.putBoolean(view.getContext(), "privacy_has_show", true);
                TraceLogger.trackEvent(view.getContext(), "privacy_policy", "privacy_policy_yes", "item");
            } else {
                TraceLogger.trackEvent(view.getContext(), "privacy_policy", "privacy_policy_no", "item");
            }
            KeyboardUiUtil.dismissModule(ModuleType.POPUP_POLICY);
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an activity; any failure,
     * such as no app to handle the link, is printed and otherwise ignored, so the popup stays
     * open.
     */
    private void openPolicyPage(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://policy.example/privacy-policy/home"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View createView(ViewGroup viewGroup) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.privacy_dialog_module, null);
        root.findViewById(R.id.yes).setOnClickListener(this.privacyClickListener);
        root.findViewById(R.id.no).setOnClickListener(this.privacyClickListener);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(viewGroup.getResources().getString(R.string.privacy_content));
        spannableStringBuilder.append((CharSequence) " ");
        // length marks where the link text starts, after the content and one space; both spans run
        // from there to the end, so only "Privacy Policy" is coloured and tappable.
        int length = spannableStringBuilder.length();
        spannableStringBuilder.append((CharSequence) "Privacy Policy");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(viewGroup.getContext(), R.color.primary_color_setup_wizard));
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                TraceLogger.trackEvent(view.getContext(), "privacy_policy", "privacy_policy_click", "item");
                PrivacyPolicyPopup.this.openPolicyPage(view.getContext());
            }
        }, length, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(colorSpan, length, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView) root.findViewById(com.drarino.appkit.R.id.content);
        textView.setText(spannableStringBuilder);
        // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The show event is logged when the view is built, not in onShow.
        TraceLogger.trackEvent(viewGroup.getContext(), "privacy_policy", "privacy_policy_show", "item");
        return root;
    }

    @Override
    public void applyIntent(Intent intent) {
        super.applyIntent(intent);
    }

    @Override
    public boolean isShown() {
        // Reports shown in every case, whether or not a view exists.
        return true;
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.SINGLEINSTANCE;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
