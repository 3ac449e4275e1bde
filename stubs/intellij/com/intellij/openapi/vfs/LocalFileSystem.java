// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vfs;

import java.io.File;

/** The local disk, read directly: a refresh has nothing to reload and only runs its callback. */
public class LocalFileSystem {
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    public VirtualFile findFileByIoFile(File file) {
        return file.exists() ? new VirtualFile(file) : null;
    }

    public void refreshIoFiles(Iterable<? extends File> files, boolean async, boolean recursive, Runnable onFinish) {
        // Runs at once, even for an async refresh.
        if (onFinish != null) onFinish.run();
    }
}
