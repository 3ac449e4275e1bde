// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

/** Dialogs print one line to standard output instead of opening a window. */
public class Messages {
    public static void showErrorDialog(Project project, String message, String title) {
        System.out.println("[" + title + " error] " + message);
    }

    public static void showInfoMessage(Project project, String message, String title) {
        System.out.println("[" + title + "] " + message);
    }
}
