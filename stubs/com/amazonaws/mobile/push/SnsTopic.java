/*
 * Stand-in for the AWS Mobile push helper's topic: AWS SNS can't be had here. The display name is
 * the last part of the ARN.
 */
package com.amazonaws.mobile.push;

public class SnsTopic {

    private final String topicArn;
    private volatile boolean subscribed;

    SnsTopic(String topicArn) {
        this.topicArn = topicArn;
    }

    public String getTopicArn() {
        return topicArn;
    }

    public String getDisplayName() {
        return topicArn.substring(topicArn.lastIndexOf(':') + 1);
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
