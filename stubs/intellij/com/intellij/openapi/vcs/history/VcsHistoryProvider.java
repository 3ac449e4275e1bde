// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs.history;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;

public interface VcsHistoryProvider {
    VcsHistorySession createSessionFor(FilePath filePath) throws VcsException;
}
