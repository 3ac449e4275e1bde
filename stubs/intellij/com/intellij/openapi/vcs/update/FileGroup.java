// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs.update;

import com.intellij.openapi.vcs.VcsKey;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import java.util.ArrayList;
import java.util.List;

/** The files of one kind that an update touched. */
public class FileGroup {
    public static final String UPDATED_ID = "UPDATED";
    public static final String REMOVED_FROM_REPOSITORY_ID = "REMOVED_FROM_REPOSITORY";

    private final String id;
    private final List<String> files = new ArrayList<>();

    FileGroup(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Drops vcsKey and revision, which IntelliJ keeps per file.
     */
    public void add(String path, VcsKey vcsKey, VcsRevisionNumber revision) {
        files.add(path);
    }

    public List<String> getFiles() {
        return files;
    }
}
