/*
 * Receives a broadcast carrying a "referrer" string extra, splits it on slashes into source,
 * action, target and value segments, and stores what it finds through AppPreferences. The first
 * segment is saved as the referrer media, and parseAction then picks at most one further
 * preference to set.
 */
package me.evdezo.android.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import me.evdezo.android.utils.AppPreferences;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String rawReferrer;
        String[] referrer; // {source(media), action, target, value}

        rawReferrer = intent.getStringExtra("referrer");

        // An absent or empty extra stores nothing at all.
        if (!TextUtils.isEmpty(rawReferrer)) {
            referrer = rawReferrer.split("/");
            AppPreferences.setReferrerMedia(context, getSource(referrer)); //media
            switch (parseAction(referrer)) {
                case "open_tag":
                    try {
                        // Example: "mail/open/tag/42" stores 42 as the tag to open; a non-numeric
                        // fourth segment is printed and skipped.
                        AppPreferences.setOpenTag(context, Integer.valueOf(referrer[3]));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case "open_topic":
                    try {
                        AppPreferences.setOpenTopic(context, Integer.valueOf(referrer[3]));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case "search_topics":
                    try {
                        // The value is URL-decoded, so search text with spaces written as %20 or
                        // plus signs is stored as plain text.
                        AppPreferences.setSearchTopics(context, URLDecoder.decode(referrer[3], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case "sns":
                    AppPreferences.setReferrerSns(context, referrer[1]); //sns name
                    break;
                case "none": //just save source referrer
                default:
                    break;
            }
        }
    }

    private String getSource(String[] referrer) {
        // A referrer made only of slashes splits into an empty array, so the source falls back to
        // an empty string and parseAction returns "none".
        return referrer.length > 0 ? referrer[0] : "";
    }

    /**
     * Rules are tried in order and each checks the array length first, so the segments it matches
     * on exist, and segment 3 exists for the first three actions. Any other shape yields "none".
     */
    public static String parseAction(String[] referrer) {
        if (referrer.length > 3
                && referrer[1].equals("search")
                && referrer[2].equals("topics")) {
            return "search_topics";
        } else if (referrer.length > 3
                && referrer[1].equals("open")
                && referrer[2].equals("tag")) {
            return "open_tag";
        } else if (referrer.length > 3
                && referrer[1].equals("open")
                && referrer[2].equals("topic")) {
            return "open_topic";
        } else if (referrer.length > 2
                && referrer[0].equals("sns")
                && referrer[2].equals("kuruca")) {
            return "sns";
        } else {
            return "none";
        }
    }

}
