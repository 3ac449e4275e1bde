// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs.update;

import java.util.List;

/** The groups of an update's result: the standard updated and removed groups. */
public class UpdatedFiles {
    private final List<FileGroup> groups =
            List.of(new FileGroup(FileGroup.UPDATED_ID), new FileGroup(FileGroup.REMOVED_FROM_REPOSITORY_ID));

    public static UpdatedFiles create() {
        return new UpdatedFiles();
    }

    /**
     * Only two ids resolve here; IntelliJ has more groups.
     */
    public FileGroup getGroupById(String id) {
        return groups.stream().filter(g -> g.getId().equals(id)).findFirst().orElse(null);
    }

    public List<FileGroup> getTopLevelGroups() {
        return groups;
    }
}
