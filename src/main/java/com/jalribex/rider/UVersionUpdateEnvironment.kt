/*
 * Implements the IDE's Update Project with a single CLI `sync` call over the whole repository.
 * updateDirectories runs the sync and reads SyncOutput. It puts downloaded and removed paths into
 * the platform's UPDATED and REMOVED_FROM_REPOSITORY groups and refreshes the local file system
 * only when files changed. Every error, including a missing root or a thrown exception, is
 * collected into the SimpleUpdateSession it returns rather than thrown. No options dialog is
 * offered, and validation accepts any roots.
 */
package com.jalribex.rider

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.VcsException
import com.intellij.openapi.vcs.update.FileGroup
import com.intellij.openapi.vcs.update.SequentialUpdatesContext
import com.intellij.openapi.vcs.update.UpdateEnvironment
import com.intellij.openapi.vcs.update.UpdateSession
import com.intellij.openapi.vcs.update.UpdatedFiles
import com.intellij.openapi.vfs.LocalFileSystem
import com.jalribex.rider.api.SyncOutput
import com.jalribex.rider.util.CliRunner
import com.jalribex.rider.util.RepoRoot
import java.io.File

/**
 * Backs the native "Update Project..." command by running `uversion sync`.
 */
class UVersionUpdateEnvironment(private val project: Project) : UpdateEnvironment {

    private val log = Logger.getInstance(UVersionUpdateEnvironment::class.java)

    override fun fillGroups(updatedFiles: UpdatedFiles) {
        // no custom groups; the platform's standard UPDATED / REMOVED groups are used
    }

    /**
     * contentRoots and ref are not read, so the whole repository is synced even when the IDE asks
     * for specific directories.
     */
    override fun updateDirectories(
        contentRoots: Array<FilePath>,
        updatedFiles: UpdatedFiles,
        indicator: ProgressIndicator,
        ref: Ref<SequentialUpdatesContext>,
    ): UpdateSession {
        val exceptions = mutableListOf<VcsException>()
        val repoRoot = RepoRoot.find(project)
        // With no root, the session carries one error and no CLI process starts.
        if (repoRoot == null) {
            exceptions.add(VcsException("No project base path"))
            return SimpleUpdateSession(exceptions)
        }

        indicator.text = "uVersion: syncing..."
        // The CLI call reports no progress counts, so the indicator just spins until the run ends.
        indicator.isIndeterminate = true
        try {
            // The call blocks this thread for the whole sync.
            val result = CliRunner.run<SyncOutput>(
                listOf("sync"), SyncOutput::class.java,
                workDir = File(repoRoot),
                // 6h ceiling
                timeoutMs = 21_600_000L,
                project = project,
            )
            log.info(
                "Sync complete: ${result.downloaded} downloaded, ${result.removed} removed, " +
                    "${result.skipped} skipped, ${result.failed.size} failed"
            )

            // Report the changed paths in the update's file groups.
            result.downloaded_paths.forEach { p ->
                updatedFiles.getGroupById(FileGroup.UPDATED_ID)
                    ?.add(localPathOf(repoRoot, p), UVersionVcs.KEY, null)
            }
            // If the group lookup returns null, the ?. call skips that path silently instead of
            // failing the update.
            result.removed_paths.forEach { p ->
                updatedFiles.getGroupById(FileGroup.REMOVED_FROM_REPOSITORY_ID)
                    ?.add(localPathOf(repoRoot, p), UVersionVcs.KEY, null)
            }

            // Example: 25 failed paths give a message listing the first 20 followed by ", ...",
            // while exactly 20 list all of them with no ellipsis.
            if (result.failed.isNotEmpty()) {
                // list at most 20 failed paths
                exceptions.add(VcsException(
                    "uVersion sync: ${result.failed.size} file(s) failed to download and remain " +
                        "out of date (retried on the next update): " +
                        result.failed.take(20).joinToString(", ") +
                        if (result.failed.size > 20) ", ..." else "",
                ))
            }

            // Only refresh when the sync actually changed anything.
            if (result.downloaded > 0 || result.removed > 0) {
                // Asynchronous recursive refresh of the entire root, so the IDE picks up the
                // downloaded and deleted files without waiting here.
                LocalFileSystem.getInstance()
                    .refreshIoFiles(listOf(File(repoRoot)), true, true, null)
            }
        } catch (e: Exception) {
            // Groups filled before the exception keep their entries, so the session can show some
            // files as updated while it also reports the error.
            exceptions.add(VcsException("Sync failed: ${e.message}", e))
        }

        return SimpleUpdateSession(exceptions)
    }

    /**
     * No per-update options dialog is offered.
     */
    override fun createConfigurable(files: MutableCollection<FilePath>): Configurable? = null
    override fun validateOptions(roots: MutableCollection<FilePath>): Boolean = true

    /**
     * Converts the forward-slash relative paths from the CLI output to the platform separator. For
     * example, root C:\repo and Assets/a.txt give C:\repo\Assets\a.txt on Windows.
     */
    private fun localPathOf(repoRoot: String, relPath: String): String =
        File(repoRoot, relPath.replace('/', File.separatorChar)).path
}
