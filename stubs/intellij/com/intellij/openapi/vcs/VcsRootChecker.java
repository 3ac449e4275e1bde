// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs;

public abstract class VcsRootChecker {
    public abstract VcsKey getSupportedVcs();

    public abstract boolean isRoot(String path);

    public abstract boolean isVcsDir(String dirName);
}
