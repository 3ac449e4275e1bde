// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import java.io.IOException;
import java.nio.file.Files;

/** The file as it is on disk now; it has no revision number. */
public class CurrentContentRevision implements ContentRevision {
    private final FilePath file;

    public CurrentContentRevision(FilePath file) {
        this.file = file;
    }

    public static ContentRevision create(FilePath file) {
        return new CurrentContentRevision(file);
    }

    public String getContent() {
        try {
            return Files.readString(file.getIOFile().toPath(), file.getCharset());
        } catch (IOException e) {
            return null;
        }
    }

    public FilePath getFile() {
        return file;
    }

    public VcsRevisionNumber getRevisionNumber() {
        return null;
    }
}
