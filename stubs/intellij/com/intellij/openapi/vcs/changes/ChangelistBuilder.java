// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.VcsKey;

/** Receives the changes that a change provider reports. */
public interface ChangelistBuilder {
    void processChange(Change change, VcsKey vcsKey);
}
