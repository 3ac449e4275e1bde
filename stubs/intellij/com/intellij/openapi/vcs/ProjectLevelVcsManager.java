// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;

/** The project's VCS roots, as the host mapped them. */
public class ProjectLevelVcsManager {
    private final List<VcsRoot> roots = new ArrayList<>();

    public static ProjectLevelVcsManager getInstance(Project project) {
        return project.getService(ProjectLevelVcsManager.class);
    }

    public void addVcsRoot(VcsRoot root) {
        roots.add(root);
    }

    public VcsRoot[] getAllVcsRoots() {
        return roots.toArray(new VcsRoot[0]);
    }
}
