/*
 * Checks out files for editing through `uversion checkout`. editFiles maps the files to
 * repo-relative paths and runs the CLI under a cancellable modal progress dialog. It throws when
 * any file failed to check out, and otherwise refreshes the files so the IDE picks up their new
 * state on disk.
 */
package com.jalribex.rider

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.vcs.EditFileProvider
import com.intellij.openapi.vcs.VcsException
import com.intellij.openapi.vfs.VirtualFile
import com.jalribex.rider.api.CheckoutOutput
import com.jalribex.rider.util.CliRunner
import com.jalribex.rider.util.PathUtils
import com.jalribex.rider.util.RepoRoot
import java.io.File

/**
 * Checks out files for editing via `uversion checkout`.
 */
class UVersionEditFileProvider(
    private val project: Project,
) : EditFileProvider {

    private val log = Logger.getInstance(UVersionEditFileProvider::class.java)

    override fun editFiles(files: Array<VirtualFile>) {
        val repoRoot = RepoRoot.find(project) ?: return

        // Files outside the repo root are dropped silently; if none remain, no checkout runs.
        val relPaths = files.mapNotNull { PathUtils.toRelativePath(repoRoot, it) }
        if (relPaths.isEmpty()) return

        val bulk = CliRunner.buildBulkArgs(listOf("checkout"), relPaths)
        val result = try {
            ProgressManager.getInstance().runProcessWithProgressSynchronously(
                ThrowableComputable<CheckoutOutput, Exception> {
                    CliRunner.run<CheckoutOutput>(
                        args = bulk.args,
                        type = CheckoutOutput::class.java,
                        workDir = File(repoRoot),
                        project = project,
                    )
                },
                "uVersion: Checking Out Files",
                true,
                project,
            )
        } catch (e: ProcessCanceledException) {
            throw e
        } catch (e: VcsException) {
            throw e
        } catch (e: Exception) {
            throw VcsException("Checkout failed: ${e.message}", e)
        } finally {
            bulk.tempFile?.delete()
        }

        // A single failed file aborts with an error even if others were acquired, and the refresh
        // below is then skipped.
        if (result.failed > 0) {
            throw VcsException("Failed to checkout ${result.failed} file(s). They may be locked by another user.")
        }

        // Each file gets a synchronous, non-recursive refresh.
        files.forEach { it.refresh(false, false) }
        log.info("Checked out ${result.acquired} file(s)")
    }

    override fun getRequestText(): String =
        "Would you like to checkout this file from uVersion?"
}
