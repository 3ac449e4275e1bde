// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vfs;

import java.io.File;

/** A file on the local disk; there is no cache to refresh outside the IDE. */
public class VirtualFile {
    private final File file;

    VirtualFile(File file) {
        this.file = file;
    }

    public String getPath() {
        return file.getAbsolutePath().replace(File.separatorChar, '/');
    }

    public void refresh(boolean asynchronous, boolean recursive) {
    }
}
