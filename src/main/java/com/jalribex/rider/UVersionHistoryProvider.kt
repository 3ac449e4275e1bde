/*
 * Loads a file's history by asking the CLI for the commit list of its repo-relative path, then
 * keeps one revision for each commit that lists the file without deleting it. Each kept revision
 * holds the root, the path, the file's revision number and the commit entry. It reads its date,
 * author and message from that entry, and it fetches its bytes from the CLI only when loadContent
 * is called. A failure of either CLI call is rethrown as a VcsException that keeps the cause.
 */
package com.jalribex.rider

import com.google.gson.reflect.TypeToken
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.VcsException
import com.intellij.openapi.vcs.history.VcsFileRevision
import com.intellij.openapi.vcs.history.VcsHistoryProvider
import com.intellij.openapi.vcs.history.VcsHistorySession
import com.intellij.openapi.vcs.history.VcsRevisionNumber
import com.jalribex.rider.api.HistoryEntry
import com.jalribex.rider.util.CliRunner
import com.jalribex.rider.util.PathUtils
import com.jalribex.rider.util.RepoRoot
import java.io.File
import java.time.Instant
import java.util.Date

/**
 * File history via `uversion history`: one revision per commit that stored the file, newest first.
 */
class UVersionHistoryProvider(private val project: Project) : VcsHistoryProvider {

    /**
     * Returns null for a file outside the repo root. Commits in which the file is a delete are left
     * out.
     */
    override fun createSessionFor(filePath: FilePath): VcsHistorySession? {
        val repoRoot = RepoRoot.find(project) ?: return null
        // A missing repo root or a path outside it yields no session rather than an error.
        val relPath = PathUtils.toRelativePath(repoRoot, filePath) ?: return null

        val entries = try {
            CliRunner.run<List<HistoryEntry>>(
                args = listOf("history", relPath),
                type = object : TypeToken<List<HistoryEntry>>() {}.type,
                workDir = File(repoRoot),
                project = project,
            )
        } catch (e: Exception) {
            // Any failure of the CLI run or of parsing its JSON surfaces as a single VcsException
            // carrying the original cause.
            throw VcsException("uVersion: failed to load history: ${e.message}", e)
        }

        // Paths are compared through their match keys, so two spellings with the same key count as
        // the same file; an entry that does not list the file at all is dropped as well.
        val revisions = entries.mapNotNull { entry ->
            val file = entry.files.firstOrNull { PathUtils.matchKey(it.path) == PathUtils.matchKey(relPath) }
            if (file == null || file.is_delete) return@mapNotNull null
            // The kept number is the file's own revision within that commit, and it is also the
            // revision that loadContent requests later.
            UVersionFileRevision(repoRoot, relPath, file.revision_number, entry)
        }
        return object : VcsHistorySession {
            override fun getRevisionList(): List<VcsFileRevision> = revisions
        }
    }

    /** One stored revision of a file; its content is loaded on demand. */
    private inner class UVersionFileRevision(
        private val repoRoot: String,
        private val relPath: String,
        private val revision: Int,
        private val entry: HistoryEntry,
    ) : VcsFileRevision {
        override fun getRevisionNumber(): VcsRevisionNumber = UVersionRevisionNumber(revision)
        /**
         * Instant.parse accepts only an ISO-8601 instant with a zone designator, so any other
         * created_at form throws when the date is read.
         */
        override fun getRevisionDate(): Date = Date.from(Instant.parse(entry.created_at))
        override fun getAuthor(): String = entry.author
        override fun getCommitMessage(): String = entry.message

        /**
         * Every call runs the CLI again, and nothing is cached between calls.
         */
        override fun loadContent(): ByteArray = try {
            CliRunner.runBytes(
                args = listOf("content", relPath, "--revision", revision.toString()),
                workDir = File(repoRoot),
                project = project,
            )
        } catch (e: Exception) {
            throw VcsException("uVersion: failed to load revision $revision of $relPath: ${e.message}", e)
        }
    }
}
