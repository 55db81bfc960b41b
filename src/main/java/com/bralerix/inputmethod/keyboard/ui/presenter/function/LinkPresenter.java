/*
 * Wires a toolbar entry to open the current MauiManager promotion URL when clicked. bind only sets
 * the listener, and the URL is read at click time, so a promotion that changes after bind is still
 * picked up.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.text.TextUtils;
import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.manager.MauiManager;
import com.bralerix.util.AppStoreUtils;

public class LinkPresenter extends FunctionEntryPresenter {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click is ignored unless the manager is ready, a promotion exists and its url is
            // non-empty.
            if (MauiManager.getInstance().isMauiReady()){
                String url = null;
                MauiManager.PromotionInfo promotionInfo = MauiManager.getInstance().getPromotion();
                if(promotionInfo!=null){
                    url = promotionInfo.url;
                }
                if(!TextUtils.isEmpty(url)){
                    AppStoreUtils.openUrl(v.getContext(), url);
                }
            }
        }
    };

    @Override
    public void bind(EntryModel data) {
        viewHelper.setOnClick(clickListener);
    }
}
