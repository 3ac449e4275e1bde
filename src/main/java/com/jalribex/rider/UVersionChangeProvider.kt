/*
 * Reports uVersion file changes to the IDE's change list manager. getChanges maps the dirty scope
 * to repo-relative paths and asks the uversion CLI for their status, either in batched `status`
 * calls or in one call with no paths when a dirty directory lies outside the repo root. It then
 * filters the returned entries down to solution files outside excluded directories. Each remaining
 * entry becomes a Change: the before side is a UVersionContentRevision read back through the CLI,
 * and the after side is the file on disk.
 */
package com.jalribex.rider

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.VcsException
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ChangeListManagerGate
import com.intellij.openapi.vcs.changes.ChangeProvider
import com.intellij.openapi.vcs.changes.ChangelistBuilder
import com.intellij.openapi.vcs.changes.CurrentContentRevision
import com.intellij.openapi.vcs.changes.VcsDirtyScope
import com.intellij.vcsUtil.VcsUtil
import com.jalribex.rider.api.FileStatusEntry
import com.jalribex.rider.api.StatusOutput
import com.jalribex.rider.util.CliRunner
import com.jalribex.rider.util.PathUtils
import com.jalribex.rider.util.RepoRoot
import java.io.File

/**
 * Reports changes for solution files using `uversion status`.
 * Consumes the file pre-filter rules from UVersionFileFilter.
 */
class UVersionChangeProvider(
    private val project: Project,
) : ChangeProvider {

    private val log = Logger.getInstance(UVersionChangeProvider::class.java)

    override fun isModifiedDocumentTrackingRequired(): Boolean = false

    override fun getChanges(
        dirtyScope: VcsDirtyScope,
        builder: ChangelistBuilder,
        progress: ProgressIndicator,
        gate: ChangeListManagerGate,
    ) {
        // With no repo root the scan ends silently and no changes are reported.
        val repoRoot = RepoRoot.find(project) ?: return

        // Without the uVersion CLI there is nothing to report.
        try { CliRunner.findUvExe(project) } catch (_: Exception) {
            return
        }

        progress.text = "uVersion: checking file status..."

        // Scan only what is actually dirty. 'fullScan' is used when a dirty
        // directory can't be mapped to a repo-relative path.
        var fullScan = false
        // Insertion-ordered set, so a path that is dirty as both a directory and a file is sent
        // once, in the order it was found.
        val scope = LinkedHashSet<String>()

        for (dir in dirtyScope.recursivelyDirtyDirectories) {
            val rel = PathUtils.toRelativePath(repoRoot, dir)
            // One unmappable directory is enough to switch to a full scan; the loop keeps going,
            // but the collected scope is then ignored.
            if (rel == null) { fullScan = true; continue }
            if (UVersionFileFilter.isUnderExcludedDir(rel)) continue
            scope.add(rel)
        }

        for (fp in dirtyScope.dirtyFiles) {
            // Unlike a directory, a dirty file outside the repo is simply skipped and never forces
            // a full scan.
            val rel = PathUtils.toRelativePath(repoRoot, fp) ?: continue
            if (UVersionFileFilter.isUnderExcludedDir(rel)) continue
            if (UVersionFileFilter.isSolutionFile(fp.name)) scope.add(rel)
        }

        // With nothing in scope and no full scan, the CLI is not called at all.
        if (!fullScan && scope.isEmpty()) {
            return
        }

        val files = try {
            if (fullScan) runStatus(repoRoot, emptyList())  // whole repo
            else runStatusBatched(repoRoot, scope.toList())
        } catch (e: Exception) {
            // Any CLI or parsing failure reaches the IDE as a VcsException carrying the original
            // message.
            throw VcsException("uVersion: failed to query file status: ${e.message}", e)
        }

        val seen = HashSet<String>()  // one row per path
        for (file in files) {
            // These filters run again on the CLI output because a full scan returns entries for
            // the whole repo, not only the pre-filtered scope.
            if (UVersionFileFilter.isUVersionToolFile(file.path)) continue
            if (UVersionFileFilter.isUnderExcludedDir(file.path)) continue
            if (!UVersionFileFilter.isSolutionFile(file.path)) continue
            // Entries are deduplicated by PathUtils.matchKey; the first entry for a key wins and
            // later ones are dropped.
            if (!seen.add(PathUtils.matchKey(file.path))) continue
            // CLI paths use '/', which is converted here to the platform separator; false marks
            // the path as a file, not a directory.
            val filePath = VcsUtil.getFilePath(File(repoRoot, file.path.replace('/', File.separatorChar)), false)
            // locked, locked_other and modified all report a before/after pair, new has no before
            // side, deleted has no after side, and any other status adds no change; a missing
            // version falls back to revision 1.
            when (file.status) {
                "locked" -> {
                    builder.processChange(
                        Change(
                            UVersionContentRevision(project, filePath, file.version ?: 1),
                            CurrentContentRevision.create(filePath),
                        ),
                        UVersionVcs.KEY,
                    )
                }
                "locked_other" -> {
                    builder.processChange(
                        Change(
                            UVersionContentRevision(project, filePath, file.version ?: 1),
                            CurrentContentRevision.create(filePath),
                        ),
                        UVersionVcs.KEY,
                    )
                }
                "modified" -> {
                    builder.processChange(
                        Change(
                            UVersionContentRevision(project, filePath, file.version ?: 1),
                            CurrentContentRevision.create(filePath),
                        ),
                        UVersionVcs.KEY,
                    )
                }
                "new" -> {
                    builder.processChange(
                        Change(null, CurrentContentRevision.create(filePath)),
                        UVersionVcs.KEY,
                    )
                }
                "deleted" -> {
                    builder.processChange(
                        Change(
                            UVersionContentRevision(project, filePath, file.version ?: 1),
                            null,
                        ),
                        UVersionVcs.KEY,
                    )
                }
            }
        }
    }

    private fun runStatus(repoRoot: String, paths: List<String>): List<FileStatusEntry> {
        return CliRunner.run<StatusOutput>(
            args = listOf("status") + paths,
            type = StatusOutput::class.java,
            workDir = File(repoRoot),
            project = project,
        ).files
    }

    /**
     * Split a large path list into multiple `uversion status` calls so that each
     * command line stays within a bounded number of arguments and characters.
     */
    private fun runStatusBatched(repoRoot: String, paths: List<String>): List<FileStatusEntry> {
        val results = mutableListOf<FileStatusEntry>()
        var index = 0
        // Each outer pass fills one batch until it holds 2000 paths or counts 24000 characters;
        // the limit is tested before a path is added, so a batch can pass 24000 by its last path.
        // Example: 3000 paths of 9 chars count 10 each, so the first batch stops at 2000 paths
        // (20000 chars) and the second takes the remaining 1000.
        while (index < paths.size) {
            val batch = mutableListOf<String>()
            var chars = 0
            while (index < paths.size && batch.size < MAX_ARGS_PER_BATCH && chars < MAX_CMD_CHARS) {
                chars += paths[index].length + 1
                batch.add(paths[index])
                index++
            }
            results.addAll(runStatus(repoRoot, batch))
        }
        return results
    }

    private companion object {
        const val MAX_CMD_CHARS = 24000     // ceiling with headroom
        const val MAX_ARGS_PER_BATCH = 2000
    }
}
