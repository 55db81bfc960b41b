package com.android.inputmethod.core.engine.prediction;

import android.content.Context;

import com.android.inputmethod.core.dictionary.DictionaryFacilitator;
import com.android.inputmethod.core.prediction.CommonWordSuggestionProvider;

/**
 * The provider EngineManager builds once the rnn engine is selected. The rnn model itself runs
 * in the native rnn_dict library; the lookups and learning here are those of the Kika engine,
 * which is also what the engine reports for locales without an rnn model.
 */
public class RnnSuggestionProvider extends CommonWordSuggestionProvider {
    public RnnSuggestionProvider(Context context, DictionaryFacilitator facilitator) {
        super(context, facilitator);
    }
}
