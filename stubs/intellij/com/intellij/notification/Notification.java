// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

/** A balloon; shown as one line on standard output. */
public class Notification {
    private final String groupId;
    private final String content;
    private final NotificationType type;

    Notification(String groupId, String content, NotificationType type) {
        this.groupId = groupId;
        this.content = content;
        this.type = type;
    }

    /**
     * Prints to stdout and ignores the project, unlike IntelliJ's balloon.
     */
    public void notify(Project project) {
        System.out.println("[" + groupId + " " + type + "] " + content);
    }
}
