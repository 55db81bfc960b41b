package com.bralerix.inputmethod.keyboard.ui.presenter.funitem;

import android.view.View;

import com.bralerix.inputmethod.keyboard.emoji.EmojiFunItem;
import com.bralerix.inputmethod.keyboard.emoji.IconView;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;

/**
 * Draws an emoji cell as text (with the system emoji font) in an IconView.
 */
public class EmojiTextPresenter extends FunItemPresenter {

    @Override
    protected void bind(FunItemModel model) {
        if (!(model.dataItem instanceof EmojiFunItem) || !(view instanceof IconView)) {
            return;
        }
        EmojiFunItem emojiFunItem = (EmojiFunItem) model.dataItem;
        // spanCount 0 hides the cell but keeps its slot in the grid.
        if (emojiFunItem.spanCount == 0) {
            view.setVisibility(View.INVISIBLE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        String text = emojiFunItem.getOutputText();
        ((IconView) view).setText(text != null ? text : emojiFunItem.getLabel());
    }
}
