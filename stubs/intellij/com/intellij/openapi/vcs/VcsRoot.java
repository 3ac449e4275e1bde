// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.VirtualFile;

/** A folder mapped to the VCS that serves it. */
public class VcsRoot {
    private final AbstractVcs vcs;
    private final VirtualFile path;

    public VcsRoot(AbstractVcs vcs, VirtualFile path) {
        this.vcs = vcs;
        this.path = path;
    }

    public AbstractVcs getVcs() {
        return vcs;
    }

    public VirtualFile getPath() {
        return path;
    }
}
