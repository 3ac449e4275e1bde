// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
    String getText();

    void setText(String text);

    boolean isIndeterminate();

    void setIndeterminate(boolean indeterminate);
}
