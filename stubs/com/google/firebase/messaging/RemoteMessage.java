// Stand-in for Firebase Cloud Messaging's RemoteMessage, built from a Bundle as the real one is:
// keys "gcm.n.title"/"gcm.n.body" (or "gcm.notification.title"/"gcm.notification.body") make the
// notification part; every other key that is not reserved ("google.*", "gcm.*", "from",
// "message_type", "collapse_key") is a data entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        String title = null;
        String body = null;
        boolean hasNotification = false;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            String text = value == null ? null : value.toString();
            if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                hasNotification = true;
                String field = key.substring(key.lastIndexOf('.') + 1);
                if (field.equals("title")) {
                    title = text;
                } else if (field.equals("body")) {
                    body = text;
                }
            } else if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                    && !key.equals("message_type") && !key.equals("collapse_key") && text != null) {
                data.put(key, text);
            }
        }
        notification = hasNotification ? new Notification(title, body) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
