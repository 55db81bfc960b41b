/*
 * Detail screen for a launcher recommendation passed in the intent, built on BaseDetailActivity.
 * onCreate reads the Recommend, fills a fixed Designer and calls bindDesigner with the
 * recommendation's key. That fetches a theme by the key and, when the response carries a theme,
 * passes its name, preview and package, with the designer, to bindDetail. A click on the download
 * button opens the recommendation's download link and logs it, while a click on the avatar or
 * author opens the designer page.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bralerix.adconfig.AdTrackingTags;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.app.Designer;
import com.bralerix.model.app.Recommend;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Theme;
import com.bralerix.request.RequestManager;
import com.bralerix.util.AppStoreUtils;

import retrofit2.Call;
import retrofit2.Response;

public class LauncherDetailActivity extends BaseDetailActivity<Theme>
        implements View.OnClickListener {

    private Recommend recommend;
    private Designer designer;

    public static Intent createIntent(Context context, Recommend recommend) {
        Intent intent = new Intent(context, LauncherDetailActivity.class);
        intent.putExtra("launcher_recommend", recommend);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Android O the screen is locked to portrait; from O on, the orientation is left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        recommend = (Recommend) getIntent().getParcelableExtra("launcher_recommend");
        // The designer's fields are fixed constants, not taken from the recommendation or the
        // fetched theme.
        designer = new Designer();
        designer.id = 257;
        designer.name = "Sample Designer";
        designer.key = "WrG0ACBG";
        designer.link = "https://designer.example/profile";
        designer.icon = "http://cdn.keyboard.example/image/2016030110256485.png";
        bindDesigner(recommend.key);
    }

    @Override
    protected boolean isDesignerVisible() {
        return true;
    }

    @Override
    protected String getDetailId() {
        return "ca-app-pub-3940256099942544/1033173712";
    }

    @Override
    protected String getDetailName() {
        return "launcher";
    }

    @Override
    protected String getAnalyticsName() {
        return "launcher_item";
    }

    @Override
    public String getItemKey() {
        return sourceTag;
    }

    /**
     * For example, a source of "home" yields "home_launcher_item".
     */
    @Override
    protected String getSourceName() {
        return source + "_" + getAnalyticsName();
    }

    @Override
    protected void bindDesigner(String designerKey) {
        // An empty or null key sends no request and leaves the detail unbound.
        if (TextUtils.isEmpty(designerKey)) {
            return;
        }
        Call<ResultData<Theme>> detailCall = RequestManager.getInstance().getApi().fetchTheme(designerKey);
        RequestManager.RequestCallback<ResultData<Theme>> detailCallback = new RequestManager.RequestCallback<ResultData<Theme>>() {
            @Override
            public void success(Response<ResultData<Theme>> response, ResultData<Theme> data) {
                // A response with no body or no theme is ignored.
                if (data != null && data.data != null) {
                    bindDetail(getApplicationContext(), data.data.name, data.data.preview,
                            data.data.pkg_name , designer);
                }
            }
        };
        detailCall.enqueue(detailCallback);
        // Besides being enqueued, the call is registered with the base class through addRequest.
        addRequest(detailCall);
    }

    @Override
    public String getPageName() {
        return "ThemeDetail";
    }

    @Override
    public void onClick(View v) {
        // A download click does nothing when no recommendation was passed; its tracking tag puts a
        // fixed prefix before the shared detail download tag.
        if (v.equals(downloadButton)) {
            if (recommend != null) {
                AppStoreUtils.openDownloadUrl(this, recommend.downloadUrl, "emojiPro" + AdTrackingTags.detailDownloadTag);
                EventTracker.EventExtras extras = EventTracker.newExtra()
                        .put("launcher_name", recommend.name);
                TraceLogger.logEventWithExtras(AppContext.getContext(), "tab_launcher", "launcher_download", "click", extras);
            }
        } else if (isDesignerVisible() && (v.equals(avatarView) || v.equals(authorView))) {
            if (designer != null) {
                startActivity(DesignerActivity.createIntent(this, designer));
            }
        }
    }
}
