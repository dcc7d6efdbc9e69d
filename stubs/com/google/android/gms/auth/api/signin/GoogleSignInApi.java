// Stand-in for Google Play services auth: Google sign-in. The sign-in screen is stood in for by
// one signed-in test account (TEST_*): getSignInResultFromIntent answers any result Intent with
// that account, unless the Intent carries a failure code in EXTRA_STATUS_CODE (or is null,
// which reads as cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Optional int extra of a result Intent: a CommonStatusCodes value (test hook). */
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.auth.STATUS_CODE";

    public static final String TEST_ID_TOKEN = "test-google-id-token";
    public static final String TEST_EMAIL = "test.user@example.com";
    public static final String TEST_DISPLAY_NAME = "Test User";

    public void signOut(GoogleApiClient client) {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        int statusCode = data == null ? CommonStatusCodes.CANCELED
                : data.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.SUCCESS);
        if (statusCode != CommonStatusCodes.SUCCESS) {
            return new GoogleSignInResult(null, new Status(statusCode));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(TEST_ID_TOKEN, TEST_EMAIL, TEST_DISPLAY_NAME),
                new Status(statusCode));
    }
}
