/*
 * Builds the project settings page for the uversion executable path and lets the user check it.
 * The text field is filled from the project's UVersionSettings when the panel is created and on
 * reset, compared trimmed in isModified, and saved trimmed in apply. The Verify CLI button runs
 * the CLI "info" command under a progress dialog with the unsaved field text, then shows either
 * the user and repo or the error.
 */
package com.jalribex.rider.settings

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import com.jalribex.rider.api.InfoOutput
import com.jalribex.rider.util.CliRunner
import com.jalribex.rider.util.RepoRoot
import javax.swing.JComponent

class UVersionConfigurable(private val project: Project) : Configurable {

    /**
     * The one field that createComponent, verifyCli, isModified, apply and reset all share, so it
     * holds the unsaved edit.
     */
    private val uvExePathField = JBTextField()

    override fun getDisplayName(): String = "uVersion"

    override fun createComponent(): JComponent {
        val settings = UVersionSettings.getInstance(project)
        uvExePathField.text = settings.uvExePath
        uvExePathField.emptyText.text = "Leave empty to use PATH (default)"

        return panel {
            group("CLI Configuration") {
                row("uversion executable path:") {
                    cell(uvExePathField)
                        .align(Align.FILL)
                        .comment("Path to uversion.exe. Leave empty to find it on PATH.")
                }
                row {
                    button("Verify CLI") { verifyCli() }
                }
            }
            group("Help") {
                row {
                    text("Authentication is managed by the CLI. Use <code>uversion login</code> in a terminal or log in via the uVersion desktop client.")
                }
            }
        }
    }

    private fun verifyCli() {
        // Blank input becomes null, so no override is passed to CliRunner.
        val exeOverride = uvExePathField.text.trim().takeIf { it.isNotBlank() }

        // Run CLI call on a background thread to avoid EDT violation,
        // then show the result dialog on the EDT.
        val result = try {
            // Returns the computation's result or rethrows its exception on this thread, so
            // failures reach the catch blocks below.
            ProgressManager.getInstance().runProcessWithProgressSynchronously<InfoOutput, Exception>(
                {
                    CliRunner.run(
                        args = listOf("info"),
                        type = InfoOutput::class.java,
                        workDir = RepoRoot.findDir(project),
                        exeOverride = exeOverride,
                    )
                },
                "uVersion: Verifying CLI",
                true, // cancellable
                project,
            )
        } catch (_: ProcessCanceledException) {
            return // user cancelled
        } catch (e: Exception) {
            // Any other failure is shown with its message, and a null message appears as "null".
            Messages.showErrorDialog(project, "CLI verification failed: ${e.message}", "uVersion")
            return
        }

        // A missing user or workspace still counts as success, for example "CLI OK - user: not
        // logged in, repo: no workspace".
        val user = result.user?.username ?: "not logged in"
        val repo = result.workspace?.repo_name ?: "no workspace"
        Messages.showInfoMessage(
            project,
            "CLI OK - user: $user, repo: $repo",
            "uVersion",
        )
    }

    override fun isModified(): Boolean {
        val settings = UVersionSettings.getInstance(project)
        // This must trim the way apply does, or trailing spaces would mark the page modified again
        // after every save.
        return uvExePathField.text.trim() != settings.uvExePath
    }

    override fun apply() {
        val settings = UVersionSettings.getInstance(project)
        settings.uvExePath = uvExePathField.text.trim()
    }

    override fun reset() {
        val settings = UVersionSettings.getInstance(project)
        uvExePathField.text = settings.uvExePath
    }
}
