/*
 * Wraps the Helpshift support SDK in static calls: init installs it and sets its language,
 * onGameOpen logs the player in, addProperty collects per-user key/value pairs, and showFAQs or
 * showConversation open the support screens with that data attached. The shared state is two
 * static maps. mMetadata holds customMetadata itself under one key, so later puts into
 * customMetadata show up in every options map handed to Helpshift. customMetadata is linked into
 * mMetadata only by init, so init has to run first.
 */
package com.pridetra.ext;

import android.app.Application;
import android.text.TextUtils;

import com.helpshift.HSDebugLog;
import com.helpshift.Helpshift;
import com.pridetra.AppMainUI;

import java.util.HashMap;
import java.util.Map;

public class MyHelpshiftImpl {

    /**
     * Options map passed to every Helpshift screen call; it carries customMetadata under
     * "customMetadata" and, once set, a one-element tags array under "tags".
     */
    private static HashMap<String, Object> mMetadata = new HashMap<>();
    private static HashMap<String, String> customMetadata = new HashMap<>();

    /**
     * Set the first time a support screen opens and never cleared afterwards.
     */
    private static boolean addDataAlready = false;

    public static void init(Application application) {
        try {
            // Stores the map by reference, so entries added later by onGameOpen or addProperty
            // need no second put.
            mMetadata.put("customMetadata", customMetadata);
            Helpshift.install(application, "YOUR_HELPSHIFT_APP_ID", "demo-studio.helpshift.example", new HashMap<String, Object>());
            Helpshift.setLanguage(NativeHelper.getLanguage());
        }
        catch (Exception exp) {
            NativeHelper.log(exp);
        }
    }

    public static void onGameOpen(String playerId, String serverId) {
        // A null or empty id skips the login, so Helpshift keeps whatever user it already had;
        // both ids are logged either way.
        if (!TextUtils.isEmpty(playerId)) {

            HSDebugLog.d("UserIdentifier", playerId);

            // The same three values go into the metadata and into the login identifiers, so they
            // travel with each opened screen as well as identifying the user.
            customMetadata.put("User ID", playerId);
            customMetadata.put("Server ID", serverId);
            customMetadata.put("System", "android");
            Map<String, String> identifiers = new HashMap<>();
            identifiers.put("User ID", playerId);
            identifiers.put("Server ID", serverId);
            identifiers.put("System", "android");
            Helpshift.login(identifiers);
        }
        NativeHelper.log(playerId);
        NativeHelper.log(serverId);
    }


    public static void showFAQs(String faqId) {

        if (!addDataAlready) {

            for (String key : mMetadata.keySet()) {
                if ("hs-tags".equals(key)) {
                } else {
                }
            }
            addDataAlready = true;
        }
        NativeHelper.log(mMetadata.toString());
        // A null or empty id opens the full FAQ list; any other id opens just that FAQ.
        if (faqId == null || faqId.equals("")) {
            Helpshift.showFAQs(AppMainUI.getInstance(), mMetadata);
        } else {
            Helpshift.showSingleFAQ(AppMainUI.getInstance(), faqId, mMetadata);
        }

    }

    public static void setLang(String lang) {
        Helpshift.setLanguage(lang);

    }

    public static void showConversation() {

        if (!addDataAlready) {

            for (String key : mMetadata.keySet()) {
                if ("hs-tags".equals(key)) {
                } else {
                }
            }
            addDataAlready = true;
        }
        NativeHelper.log(mMetadata.toString());
        Helpshift.showConversation(AppMainUI.getInstance(), mMetadata);
    }

    public static void addProperty(String name, String value) {
        // Null and the literal "undefined" both count as missing, and such pairs are dropped
        // without any change.
        if (name == null || name.equals("undefined") || value == null || value.equals("undefined"))
            return;
        NativeHelper.log(name);
        NativeHelper.log(value);
        // Removing first means that a name set as "hs-tags" leaves no older custom entry under the
        // same name.
        if (customMetadata.containsKey(name)) {
            customMetadata.remove(name);
        }
        // The tag value replaces any earlier tags as a one-element array; for example,
        // addProperty("hs-tags", "vip") leaves tags = ["vip"].
        if ("hs-tags".equals(name)) {
            String[] tags = new String[]{value};
            mMetadata.put("tags", tags);
        } else {
            customMetadata.put(name, value);
        }
        NativeHelper.log(mMetadata.toString());
    }
}
