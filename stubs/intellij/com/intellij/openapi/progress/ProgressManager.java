// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

/** Runs "modal progress" tasks in the calling thread; nothing here cancels them. */
public class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    /**
     * Never throws here, unlike IntelliJ when progress is canceled.
     */
    public static void checkCanceled() throws ProcessCanceledException {
    }

    public <T, E extends Exception> T runProcessWithProgressSynchronously(
            ThrowableComputable<T, E> process, String progressTitle, boolean canBeCanceled, Project project) throws E {
        return process.compute();
    }
}
