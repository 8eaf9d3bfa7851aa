package com.velleren.user.mandobak;

import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Fetches the device's push token and stores it for the token uploads. Called off the main thread.
 */
public class FirebaseIDService {

    private static final String TAG = "FirebaseIDService";

    public void onTokenRefresh() {
        try {
            String refreshedToken = Tasks.await(FirebaseMessaging.getInstance().getToken());
            SharedPrefManager.getInstance(FirebaseApp.getInstance().getApplicationContext()).save_token(refreshedToken);
        } catch (Exception e) {
            // No Firebase app or no answer from the push server: the stored token stays as it was.
            Log.e(TAG, "token refresh failed: " + e.getMessage());
        }
    }
}
