// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs.update;

import com.intellij.openapi.vcs.VcsException;
import java.util.List;

public interface UpdateSession {
    List<VcsException> getExceptions();

    void onRefreshFilesCompleted();

    boolean isCanceled();
}
