// Stand-in for the Facebook SDK's CallbackManager: routes activity results to the SDK callbacks registered for them.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/** Hands an activity's results to the Facebook dialogs that asked for them. */
public interface CallbackManager {

    /** Passes one activity result on; true if a registered callback took it. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Makes callback managers. */
    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
