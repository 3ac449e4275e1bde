// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;

public interface ContentRevision {
    String getContent() throws VcsException;

    FilePath getFile();

    VcsRevisionNumber getRevisionNumber();
}
