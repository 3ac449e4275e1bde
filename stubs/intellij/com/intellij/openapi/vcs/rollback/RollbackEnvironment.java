// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs.rollback;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.List;

public interface RollbackEnvironment {
    String getRollbackOperationName();

    void rollbackChanges(List<? extends Change> changes, List<VcsException> vcsExceptions,
                         RollbackProgressListener listener);

    void rollbackMissingFileDeletion(List<? extends FilePath> files, List<? super VcsException> exceptions,
                                     RollbackProgressListener listener);

    void rollbackModifiedWithoutCheckout(List<? extends VirtualFile> files, List<? super VcsException> exceptions,
                                         RollbackProgressListener listener);
}
