/*
 * Stand-in for the AWS Mobile helper class of the same name: AWS SNS push can't be had here.
 * It hands out one PushManager whose topics are the ARNs listed, comma-separated, in the
 * system property "yuma.push.topics".
 */
package com.amazonaws.mobile;

import com.amazonaws.mobile.push.PushManager;

public class AWSMobileClient {

    private static AWSMobileClient defaultMobileClient;

    private final PushManager pushManager = new PushManager(System.getProperty("yuma.push.topics", ""));

    public static synchronized AWSMobileClient defaultMobileClient() {
        if (defaultMobileClient == null) {
            defaultMobileClient = new AWSMobileClient();
        }
        return defaultMobileClient;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
