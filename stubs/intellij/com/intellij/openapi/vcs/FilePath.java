// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** A local path, which need not exist; made by {@code VcsUtil.getFilePath}. */
public class FilePath {
    private final File file;

    public FilePath(File file) {
        this.file = file;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public String getName() {
        return file.getName();
    }

    public File getIOFile() {
        return file;
    }

    /**
     * Always UTF-8 here; IntelliJ uses the file's own encoding.
     */
    public Charset getCharset() {
        return StandardCharsets.UTF_8;
    }
}
