/*
 * Stand-in for Firebase's instance ID, which needs Google's servers and is not served here. It keeps
 * one random token for this app instance until the instance ID is deleted; the next token is a new one.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        // Made at once; Firebase's getToken may give null until one is fetched.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
