/*
 * Stand-in for Firebase Cloud Messaging's topic subscriptions, which need Google's servers and are not
 * served here. It keeps the topics this app instance subscribed to.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /**
     * Firebase has no such accessor; this stub only records subscribed topics.
     */
    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
