/*
 * Runs once when a project opens and checks whether the CLI can be used there. Projects whose
 * directory is not a repository root are skipped silently. If the CLI cannot be located, the user
 * gets a warning and nothing more runs. Otherwise `info` runs on the IO dispatcher, and the login
 * state it returns decides whether an information or warning notification appears. A failed info
 * call is only logged at debug level, and notifications fall back to the log.
 */
package com.jalribex.rider

import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.jalribex.rider.api.InfoOutput
import com.jalribex.rider.util.CliRunner
import com.jalribex.rider.util.RepoRoot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on project open: checks that the uVersion CLI is available and
 * reports the login state.
 */
class UVersionStartupActivity : ProjectActivity {
    private val log = Logger.getInstance(UVersionStartupActivity::class.java)

    override suspend fun execute(project: Project) {
        val workDir = RepoRoot.findDir(project) ?: return
        // Keeps projects without a repository from getting any notification.
        if (!RepoRoot.isRepoRoot(workDir)) return

        // Notify and stop early if the CLI cannot be found.
        try {
            // The returned value is ignored; only the exception is used, as the availability
            // signal, and its message is shown to the user.
            CliRunner.findUvExe(project)
        } catch (e: Exception) {
            log.info("uVersion CLI not available: ${e.message}")
            notify(project, "uVersion: ${e.message}", NotificationType.WARNING)
            return
        }

        try {
            // The CLI call blocks until the process ends, so it runs on the IO dispatcher instead
            // of the caller's context.
            val info = withContext(Dispatchers.IO) {
                CliRunner.run<InfoOutput>(
                    listOf("info"), InfoOutput::class.java,
                    workDir = workDir, project = project,
                )
            }
            val user = info.user
            val ws = info.workspace
            // Three cases: user and workspace known gives an information notice, and no user gives
            // a login warning. A user without a workspace shows nothing.
            if (user != null && ws != null) {
                log.info("uVersion: connected as '${user.username}' on ${ws.repo_name}")
                notify(
                    project, "uVersion: connected as ${user.username}",
                    NotificationType.INFORMATION,
                )
            } else if (user == null) {
                log.info("uVersion: not logged in")
                notify(
                    project, "uVersion: not logged in. Run 'uversion login' or log in via the desktop client.",
                    NotificationType.WARNING,
                )
            }
        } catch (e: Exception) {
            // Non-fatal: only logged.
            log.debug("uVersion info check failed: ${e.message}")
        }
    }

    /**
     * Any exception while looking up the "uVersion" group or showing the notification is
     * swallowed, and the text is logged at info level instead.
     */
    private fun notify(project: Project, text: String, type: NotificationType) {
        try {
            NotificationGroupManager.getInstance()
                .getNotificationGroup("uVersion")
                .createNotification(text, type)
                .notify(project)
        } catch (e: Exception) {
            log.info(text) // fall back to the log when notifications are unavailable
        }
    }
}
