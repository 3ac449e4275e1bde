// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FilePath;
import java.util.LinkedHashSet;
import java.util.Set;

/** What must be scanned again: the host adds to both sets. */
public class VcsDirtyScope {
    private final Set<FilePath> dirtyDirectories = new LinkedHashSet<>();
    private final Set<FilePath> dirtyFiles = new LinkedHashSet<>();

    public Set<FilePath> getRecursivelyDirtyDirectories() {
        return dirtyDirectories;
    }

    public Set<FilePath> getDirtyFiles() {
        return dirtyFiles;
    }
}
