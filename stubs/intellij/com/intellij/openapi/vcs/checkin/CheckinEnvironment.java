// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs.checkin;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.CommitContext;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.List;
import java.util.Set;

public interface CheckinEnvironment {
    String getCheckinOperationName();

    String getDefaultMessageFor(FilePath[] filesToCheckin);

    String getHelpId();

    List<VcsException> scheduleUnversionedFilesForAddition(List<VirtualFile> files);

    List<VcsException> scheduleMissingFileForDeletion(List<FilePath> files);

    boolean isRefreshAfterCommitNeeded();

    List<VcsException> commit(List<Change> changes, String commitMessage, CommitContext commitContext,
                              Set<? super String> feedback);
}
