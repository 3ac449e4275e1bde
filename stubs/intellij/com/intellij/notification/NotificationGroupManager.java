// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.notification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Knows only the notification groups that the host registered from plugin.xml. */
public class NotificationGroupManager {
    private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();
    private final Map<String, NotificationGroup> groups = new ConcurrentHashMap<>();

    public static NotificationGroupManager getInstance() {
        return INSTANCE;
    }

    public void registerNotificationGroup(String id) {
        groups.put(id, new NotificationGroup(id));
    }

    /** Null for a group that nobody registered. */
    public NotificationGroup getNotificationGroup(String groupId) {
        return groups.get(groupId);
    }
}
