// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.notification;

/**
 * Lacks IntelliJ's ERROR type.
 */
public enum NotificationType { INFORMATION, WARNING }
