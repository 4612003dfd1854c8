/*
 * Stand-in for the AWS Mobile push helper: AWS SNS can't be had here. The topics are known from
 * a setting, all unsubscribed at first; subscribing and unsubscribing change a topic's state in
 * memory and log it.
 */
package com.amazonaws.mobile.push;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushManager {

    private final Map<String, SnsTopic> topics = new LinkedHashMap<>();

    public PushManager(String topicArns) {
        for (String arn : topicArns.split(",")) {
            if (!arn.trim().isEmpty()) {
                topics.put(arn.trim(), new SnsTopic(arn.trim()));
            }
        }
    }

    /** The topics keyed by ARN. */
    public Map<String, SnsTopic> getTopics() {
        return Collections.unmodifiableMap(topics);
    }

    public void subscribeToTopic(SnsTopic topic) {
        topic.setSubscribed(true);
        Log.i("PushManager", "Subscribed to " + topic.getTopicArn());
    }

    public void unsubscribeFromTopic(SnsTopic topic) {
        topic.setSubscribed(false);
        Log.i("PushManager", "Unsubscribed from " + topic.getTopicArn());
    }
}
