/*
 * Keeps the device's push-topic subscriptions in line with a topic identifier that the feed
 * publishes for the current language. fetchTopicName downloads the topics JSON on a background
 * thread and returns the entry for the default locale's language. syncTopicSubscriptions takes
 * that value on the UI thread, compares it with each topic the PushManager knows, and passes each
 * needed change to setTopicSubscribed, which runs the subscribe or unsubscribe call in an
 * AsyncTask.
 */
package gov.jalrilin.yuma.feeds;

import bolts.Continuation;
import bolts.Task;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.push.PushManager;
import com.amazonaws.mobile.push.SnsTopic;

import gov.jalrilin.yuma.loader.JsonParser;
import gov.jalrilin.yuma.loader.UrlLoader;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicManager {

    public static Task<String> fetchTopicName() {
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() {
                Log.d("Topic", "Background task running");
                // The second argument is false, so this request never asks UrlLoader for a cached
                // copy.
                File file = UrlLoader.loadFile(ServiceUrls.getTopicsUrl(), false);

                if(file == null) {
                    Log.d("Topic", "File not found. Aborting.");
                    return null;
                }

                Log.d("Topic", "File was found. Parsing....");

                String contents;

                try {
                    Log.d("Topic", "Loading topic JSON string...");
                    contents = org.apache.commons.io.FileUtils.readFileToString(file);
                } catch (IOException e) {
                    Log.d("Topic", "Could not load topic data: " + e.getLocalizedMessage());
                    return null;
                }

                Log.d("Topic", "Topic converted to JSON");

                JSONObject json = JsonParser.parseObject(contents);

                try {
                    // Keys are upper-case language codes, such as "EN" for an English locale. A
                    // missing key returns "", which matches no topic ARN.
                    String langCode = Locale.getDefault().getLanguage().toUpperCase();
                    return json.getString(langCode);
                } catch (JSONException e) {
                    Log.d("Topic", e.getLocalizedMessage());
                    return "";
                }
            }
        });
    }

    public static void syncTopicSubscriptions() {
        final PushManager pushManager = AWSMobileClient.defaultMobileClient().getPushManager();

        // The continuation runs on the UI thread executor, so the loop runs on the main thread and
        // only the network calls move off it. A null or empty name matches no ARN, so every
        // subscribed topic is then unsubscribed.
        fetchTopicName().continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> stringTask) throws Exception {
                String webTopic = stringTask.getResult();

                Log.d("Topic", "Retrieved topic from web service: " + webTopic);

                boolean subscribe;

                // Subscribes a topic whose ARN matches the web name (ignoring case) and that is
                // not yet subscribed. Unsubscribes one that is subscribed but does not match. A
                // matching, already subscribed topic or an unmatched, unsubscribed topic is only
                // logged.
                for(SnsTopic topic : pushManager.getTopics().values()) {
                    if(topic.getTopicArn().equalsIgnoreCase(webTopic) && !topic.isSubscribed()) {
                        subscribe = true;
                    } else if(topic.isSubscribed() && !topic.getTopicArn().equalsIgnoreCase(webTopic)) {
                        subscribe = false;
                    } else {
                        Log.d("Topic", "Took no action for: " + topic.getTopicArn() + " (sub: " + topic.isSubscribed() + ")");
                        continue;
                    }

                    setTopicSubscribed(topic, subscribe);
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Each call starts its own AsyncTask. An AmazonClientException is logged and its message is
     * handed to onPostExecute, which only logs that the request finished, so the caller gets no
     * result.
     */
    private static void setTopicSubscribed(final SnsTopic topic, final Boolean subscribed) {
        final PushManager pushManager = AWSMobileClient.defaultMobileClient().getPushManager();

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    if (!subscribed) {
                        pushManager.unsubscribeFromTopic(topic);
                        Log.d("Topic", "Unsubscribing: " + topic.getDisplayName());
                    } else {
                        pushManager.subscribeToTopic(topic);
                        Log.d("Topic", "Subscribing: " + topic.getDisplayName());
                    }
                    return null;
                } catch (AmazonClientException ex) {
                    Log.e("Topic", "Error occurred during subscription", ex);
                    return ex.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String errorMessage) {
                Log.d("Topic", "Finished subscription request...");
            }

        }.execute();
    }
}
