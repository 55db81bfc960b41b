/*
 * Detail screen for one sound, opened with either a full Sound or a lighter Item in its intent.
 * onCreate shows whatever it received and records its key in sourceTag. bindDesigner then fetches
 * the full Sound by that key and redraws with it, and without a key the screen closes. The
 * download button uses the current Sound's url, but first sends the user to any pending
 * input-method setup step.
 */
package com.bralerix.sound.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.InputMethodSetupManager;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Sound;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.BaseDetailActivity;

import retrofit2.Call;
import retrofit2.Response;

public class SoundDetailActivity extends BaseDetailActivity<Sound> implements View.OnClickListener {
	/**
	 * Null until either the intent carries a Sound or the fetch completes. While it is null or has
	 * no url, the download button does nothing.
	 */
	private Sound sound;

	@Override
	protected boolean isDesignerVisible() {
		return false;
	}
	
	protected void showSound(Sound s) {
		bindDetail(getApplicationContext(), s.name, s.detailIcon, s.pkgName, null);
	}
	
	@Override
	protected void bindDesigner(String key) {
		Call<ResultData<Sound>> call;
		if (FeatureFlags.USE_SECONDARY_API) {
			call = RequestManager.getInstance().getApi().fetchSound(key);
		} else {
			call = RequestManager.getInstance().getApi().fetchSound(key);
		}
		// The callback replaces sound with the server copy and shows it, so later clicks use the
		// fetched url.
		call.enqueue(new RequestManager.RequestCallback<ResultData<Sound>>() {
			@Override
			public void success(Response<ResultData<Sound>> httpResult, ResultData<Sound> result) {
				sound = result.data;
				showSound(sound);
			}
		});
		addRequest(call);
	}
	
	@Override
	public String getItemKey() {
		return sourceTag;
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(downloadButton)) {
			// Setup must be finished first. While the second step is pending, the dialog is shown
			// and no download starts.
			if(InputMethodSetupManager.getInstance().checkSecondStepPending(this)){
				InputMethodSetupManager.getInstance().showSecondStepDialog(this);
				return;
			}
			if (sound != null && !TextUtils.isEmpty(sound.url)) {
				EventTracker.EventExtras extras1= EventTracker.newExtra();
				extras1.put("n", itemName);
				extras1.put("from", source);
				// Two events are sent: an item event keyed by sourceTag, and a general event
				// carrying the item name and the source.
				TraceLogger.reportItemEvent(this, getAnalyticsName(), "download","item",
					EventTracker.newExtra()
					.put("n", sourceTag));
				TraceLogger.reportEvent(this, getAnalyticsName(), "download", "item", extras1);
				onPrepare();
				// openUrl reports whether the url could be opened. On failure a toast is shown and
				// the screen stays; on success the screen is left.
				boolean result = openUrl(sound.url);
				if (!result) {
					showToast(R.string.error_start_activity_url);
				} else {
					navigateBack();
				}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		// A Sound extra takes priority, and the Item is read only when no Sound was passed.
		// createIntent below supplies only the Item form.
		sound = getIntent().getParcelableExtra("key_sound");
		if (sound == null) {
			Item item = getIntent().getParcelableExtra("key_item");
			if (item != null) {
				bindItem(getApplicationContext(), item);
				sourceTag = item.key;
			}
		} else {
			sourceTag = sound.key;
			showSound(sound);
		}
		
		// sourceTag stays empty when neither extra was present or its key was empty. In that case
		// nothing is fetched and the screen closes.
		if (!TextUtils.isEmpty(sourceTag)) {
			bindDesigner(sourceTag);
		} else {
			navigateBack();
		}
	}

	@Override
	protected String getDetailId() {
		return "";
	}

	@Override
	protected String getDetailName() {
		return "sound";
	}
	
	@Override
	protected String getAnalyticsName() {
		return "sound_detail";
	}
	
	@Override
	protected String getSourceName() {
		// Joins the source and the analytics name; for example, source "home" gives
		// "home_sound_detail".
		return source + "_" + this.getAnalyticsName();
	}
    @Override
    public String getPageName() {
        return "SoundDetail";
    }

	/**
	 * Builds the launch intent with the Item under "key_item" and the source under "key_source".
	 */
	public static Intent createIntent(Context context, Item item,
			String source) {
		Intent intent = new Intent(context, SoundDetailActivity.class);
		intent.putExtra("key_item", item);
		intent.putExtra("key_source", source);
		return intent;
	}
}
