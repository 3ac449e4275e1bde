// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.changes.ChangeProvider;
import com.intellij.openapi.vcs.checkin.CheckinEnvironment;
import com.intellij.openapi.vcs.history.VcsHistoryProvider;
import com.intellij.openapi.vcs.rollback.RollbackEnvironment;
import com.intellij.openapi.vcs.update.UpdateEnvironment;

/** A version-control system: the IDE asks it for its providers and environments. */
public abstract class AbstractVcs {
    protected final Project myProject;
    private final String name;
    private CheckinEnvironment checkinEnvironment;
    private RollbackEnvironment rollbackEnvironment;

    public AbstractVcs(Project project, String name) {
        this.myProject = project;
        this.name = name;
    }

    public static VcsKey createKey(String name) {
        return new VcsKey(name);
    }

    public String getName() {
        return name;
    }

    public abstract String getDisplayName();

    public ChangeProvider getChangeProvider() {
        return null;
    }

    public EditFileProvider getEditFileProvider() {
        return null;
    }

    protected CheckinEnvironment createCheckinEnvironment() {
        return null;
    }

    protected RollbackEnvironment createRollbackEnvironment() {
        return null;
    }

    public CheckinEnvironment getCheckinEnvironment() {
        if (checkinEnvironment == null) checkinEnvironment = createCheckinEnvironment();
        return checkinEnvironment;
    }

    public RollbackEnvironment getRollbackEnvironment() {
        if (rollbackEnvironment == null) rollbackEnvironment = createRollbackEnvironment();
        return rollbackEnvironment;
    }

    public VcsHistoryProvider getVcsHistoryProvider() {
        return null;
    }

    public UpdateEnvironment getUpdateEnvironment() {
        return null;
    }

    public Configurable getConfigurable() {
        return null;
    }

    public void activate() {
    }

    public void deactivate() {
    }
}
