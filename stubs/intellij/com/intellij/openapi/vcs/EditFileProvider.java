// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.VirtualFile;

public interface EditFileProvider {
    void editFiles(VirtualFile[] files) throws VcsException;

    String getRequestText();
}
