/*
 * Commits the selected IDE changes through `uversion checkin`. commit turns each Change into a
 * repo-relative path and stops with an error, listing any out-of-root paths, when none resolve.
 * Otherwise it builds the arguments with CliRunner.buildBulkArgs and runs the CLI with the commit
 * message. Failures come back in a returned list of VcsExceptions rather than being thrown, and
 * any temporary file produced for the arguments is removed afterwards.
 */
package com.jalribex.rider

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.VcsException
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.vcs.checkin.CheckinEnvironment
import com.intellij.openapi.vfs.VirtualFile
import com.jalribex.rider.api.CheckinOutput
import com.jalribex.rider.util.CliRunner
import com.jalribex.rider.util.PathUtils
import com.jalribex.rider.util.RepoRoot
import java.io.File

/**
 * Handles checking in files via `uversion checkin`.
 * Paths are passed relative to the repo root.
 */
class UVersionCheckinEnvironment(
    private val project: Project,
) : CheckinEnvironment {

    private val log = Logger.getInstance(UVersionCheckinEnvironment::class.java)

    override fun getCheckinOperationName(): String = "Checkin"

    override fun getDefaultMessageFor(filesToCheckin: Array<FilePath>): String? = null

    override fun getHelpId(): String? = null

    /**
     * Neither scheduling hook does anything here; both return null.
     */
    override fun scheduleUnversionedFilesForAddition(files: List<VirtualFile>): List<VcsException>? = null

    override fun scheduleMissingFileForDeletion(files: List<FilePath>): List<VcsException>? = null

    /**
     * True asks the IDE to refresh file status after the commit.
     */
    override fun isRefreshAfterCommitNeeded(): Boolean = true

    override fun commit(
        changes: List<Change>,
        commitMessage: String,
        commitContext: CommitContext,
        feedback: MutableSet<in String>,
    ): List<VcsException>? {
        val errors = mutableListOf<VcsException>()
        // A missing repo root is reported as a single error, and nothing runs.
        val repoRoot = RepoRoot.find(project) ?: run {
            errors.add(VcsException("No project base path"))
            return errors
        }

        val paths = mutableListOf<String>()
        val unresolved = mutableListOf<String>()
        for (change in changes) {
            // The after file is preferred, since a deletion has only a before file; a change with
            // neither is skipped without being counted as unresolved.
            val fp = change.afterRevision?.file ?: change.beforeRevision?.file ?: continue
            val relPath = PathUtils.toRelativePath(repoRoot, fp)
            if (relPath == null) {
                unresolved.add(fp.path)
                continue
            }
            paths.add(relPath)
        }

        // Diagnostic: if none of the selected changes resolve to the repo root,
        // report which paths were outside it instead of silently committing nothing.
        log.info("uVersion checkin: ${changes.size} change(s) -> ${paths.size} resolved, ${unresolved.size} unresolved (repoRoot=$repoRoot) paths=$paths")
        if (paths.isEmpty()) {
            errors.add(
                VcsException(
                    "uVersion committed nothing: ${changes.size} change(s) selected but none resolved to a file " +
                        "under the repo root ($repoRoot)." +
                        if (unresolved.isNotEmpty()) " Outside the root: ${unresolved.joinToString(", ")}." else ""
                )
            )
            return errors
        }

        // The message travels as a single --message= argument; buildBulkArgs may hand back a
        // temporary file, which the finally block below deletes.
        val bulk = CliRunner.buildBulkArgs(
            base = listOf("checkin", "--message=$commitMessage"),
            paths = paths,
        )

        // This string is built only for the log line; the arguments actually passed are bulk.args.
        val fullCommand = "uversion ${bulk.args.joinToString(" ")} --json"
        log.info("uVersion checkin exec: $fullCommand (workDir=$repoRoot)")

        try {
            val result = CliRunner.run<CheckinOutput>(
                args = bulk.args,
                type = CheckinOutput::class.java,
                workDir = File(repoRoot),
                timeoutMs = 60 * 60 * 1000L,   // one hour
                project = project,
            )
            log.info("uVersion checkin OK: committed ${result.committed}, hash ${result.commit_hash}")
        } catch (e: Exception) {
            log.warn("uVersion checkin failed", e)
            // The failure is collected rather than thrown, so the IDE receives it in the returned
            // list.
            errors.add(VcsException("Commit failed: ${e.message}", e))
        } finally {
            bulk.tempFile?.delete()
        }

        return errors
    }
}
