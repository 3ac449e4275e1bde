// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.notification;

public class NotificationGroup {
    private final String id;

    public NotificationGroup(String id) {
        this.id = id;
    }

    public Notification createNotification(String content, NotificationType type) {
        return new Notification(id, content, type);
    }
}
