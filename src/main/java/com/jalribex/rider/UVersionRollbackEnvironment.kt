/*
 * Runs IDE rollback requests as one CLI `revert` call in the repository root. Both rollbackChanges
 * and rollbackMissingFileDeletion follow the same path. They find the root, turn each path into a
 * root-relative path, build bulk arguments, run the CLI with a two-minute timeout and parse a
 * RevertOutput. Its failed list or any thrown exception becomes a VcsException in the caller's
 * list rather than being thrown. The temporary file that the bulk arguments may carry is deleted
 * in finally, whatever the outcome.
 */
package com.jalribex.rider

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.VcsException
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.rollback.RollbackEnvironment
import com.intellij.openapi.vcs.rollback.RollbackProgressListener
import com.intellij.openapi.vfs.VirtualFile
import com.jalribex.rider.api.RevertOutput
import com.jalribex.rider.util.CliRunner
import com.jalribex.rider.util.PathUtils
import com.jalribex.rider.util.RepoRoot
import java.io.File

/**
 * Rollback support: "rollback" runs `uversion revert` on the affected paths.
 * Files the CLI could not revert are reported as errors.
 */
class UVersionRollbackEnvironment(private val project: Project) : RollbackEnvironment {
    private val log = Logger.getInstance(UVersionRollbackEnvironment::class.java)

    /**
     * Label the IDE shows for the rollback action of this VCS.
     */
    override fun getRollbackOperationName(): String = "Revert"

    override fun rollbackChanges(
        changes: MutableList<out Change>,
        exceptions: MutableList<VcsException>,
        feedback: RollbackProgressListener,
    ) {
        // Without a repository root, the method returns with no error and no progress reported.
        val repoRoot = RepoRoot.find(project) ?: return
        val paths = mutableListOf<String>()
        for (change in changes) {
            // A deleted file has only a before revision and a new file only an after revision.
            // When both exist, the before path is used, so a moved file is reverted at its old
            // location.
            val fp = change.beforeRevision?.file ?: change.afterRevision?.file ?: continue
            // Paths that cannot be made relative to the root are dropped without an error.
            paths.add(PathUtils.toRelativePath(repoRoot, fp) ?: continue)
        }
        // If every path was dropped, no CLI process is started.
        if (paths.isEmpty()) return
        // The bulk result holds the argument list plus an optional temp file, which must outlive
        // the run and is deleted only in finally.
        val bulk = CliRunner.buildBulkArgs(listOf("revert"), paths)
        try {
            val result = CliRunner.run<RevertOutput>(
                bulk.args, RevertOutput::class.java, File(repoRoot),
                120_000L, project,
            )
            // Report every change to the progress listener.
            changes.forEach { feedback.accept(it) }
            // A partial failure still counts as a completed run: the reverted files stay reverted
            // and only the failed paths are named in a single error.
            if (result.failed.isNotEmpty()) {
                exceptions.add(
                    VcsException(
                        "uVersion could not revert ${result.failed.size} file(s); " +
                            "they keep their local edits and stay checked out: " +
                            result.failed.joinToString(", "),
                    ),
                )
            }
        } catch (e: Exception) {
            // Failures are collected into exceptions rather than thrown, so the IDE shows them
            // as rollback errors.
            exceptions.add(VcsException("Revert failed: ${e.message}", e))
        } finally {
            // Runs after success, a reported failure or an exception alike, so a spilled argument
            // file is not left on disk.
            bulk.tempFile?.delete()
        }
    }

    /**
     * Intentionally does nothing: files modified without checkout are left as they are.
     */
    override fun rollbackModifiedWithoutCheckout(
        files: MutableList<out VirtualFile>,
        exceptions: MutableList<in VcsException>,
        listener: RollbackProgressListener,
    ) {
    }

    /**
     * Restores files that are missing on disk by reverting them, using the same steps and timeout
     * as rollbackChanges, but without calling the progress listener.
     */
    override fun rollbackMissingFileDeletion(
        files: MutableList<out FilePath>,
        exceptions: MutableList<in VcsException>,
        listener: RollbackProgressListener,
    ) {
        val repoRoot = RepoRoot.find(project) ?: return
        // mapNotNull drops any path outside the root, so an input of three files with one outside
        // sends two.
        val paths = files.mapNotNull { PathUtils.toRelativePath(repoRoot, it) }
        if (paths.isEmpty()) return
        // revert restores a missing file.
        val bulk = CliRunner.buildBulkArgs(listOf("revert"), paths)
        try {
            val result = CliRunner.run<RevertOutput>(
                bulk.args, RevertOutput::class.java, File(repoRoot),
                120_000L, project,
            )
            if (result.failed.isNotEmpty()) {
                exceptions.add(
                    VcsException(
                        "uVersion could not restore ${result.failed.size} file(s): " +
                            result.failed.joinToString(", "),
                    ),
                )
            }
        } catch (e: Exception) {
            // Wraps the cause so the IDE can show both the message and the stack trace.
            exceptions.add(VcsException("Restore failed: ${e.message}", e))
        } finally {
            bulk.tempFile?.delete()
        }
    }
}
