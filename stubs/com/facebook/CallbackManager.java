// Stand-in for the Facebook SDK: routes activity results to the Facebook callbacks registered
// with it. Create one with CallbackManager.Factory.create().
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
