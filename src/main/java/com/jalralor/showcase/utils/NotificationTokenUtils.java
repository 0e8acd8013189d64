/*
 * Gets the device's Firebase push token and sends it to the show server. GetToken asks Firebase
 * asynchronously and hands the token to a TokenCallback only on success. AddTokenToColdFusion is
 * such a callback: it builds the registration address from the token and calls it with a plain GET
 * on a new thread, since that call blocks.
 */
package com.jalralor.showcase.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.TextWebservices;

import java.io.IOException;

/**
 * Push notification token: fetched from Firebase, then registered with the show server.
 */
public class NotificationTokenUtils {

    public interface TokenCallback {
        void onToken(String token);
    }

    public static class FireBase {
        public static class NotificationToken {
            /**
             * Without an initialised Firebase app there is no token and the callback is not run.
             */
            public static void GetToken(Context context, final TokenCallback callback) {
                // FirebaseMessaging.getInstance throws IllegalStateException when no default
                // Firebase app is initialised, and it is logged here instead of reaching the
                // caller.
                try {
                    // A failed token request runs no listener, so the callback is never told of
                    // it.
                    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String token) {
                            callback.onToken(token);
                        }
                    });
                } catch (IllegalStateException e) {
                    Log.e("NotificationToken", "no Firebase app", e);
                }
            }
        }
    }

    public static class ColdFusion {
        public static class AddTokenToColdFusion implements TokenCallback {
            private Context context;

            public AddTokenToColdFusion(Context context) {
                // Holds the application context so the callback does not keep an activity alive
                // while the thread runs.
                this.context = context.getApplicationContext();
            }

            @Override
            public void onToken(final String token) {
                final String url = TextWebservices.getInstance(context).getAddDeviceToken(token);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new Server().run(url);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }
}
