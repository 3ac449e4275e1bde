/*
 * Supplies the stored content of a file at one uVersion revision, serving as the before side of
 * changes. It runs `uversion content <path> --revision N` and decodes the bytes with the file's
 * charset.
 */
package com.jalribex.rider

import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.changes.ContentRevision
import com.intellij.openapi.vcs.history.VcsRevisionNumber
import com.jalribex.rider.util.CliRunner
import com.jalribex.rider.util.PathUtils
import com.jalribex.rider.util.RepoRoot
import java.io.File

class UVersionContentRevision(
    private val project: Project,
    private val filePath: FilePath,
    private val revision: Int,
) : ContentRevision {

    override fun getContent(): String? {
        val repoRoot = RepoRoot.find(project) ?: return null
        val relPath = PathUtils.toRelativePath(repoRoot, filePath) ?: return null

        return try {
            val bytes = CliRunner.runBytes(
                args = listOf("content", relPath, "--revision", revision.toString()),
                workDir = File(repoRoot),
                project = project,
            )
            String(bytes, filePath.charset)
        } catch (_: Exception) {
            null
        }
    }

    override fun getFile(): FilePath = filePath

    override fun getRevisionNumber(): VcsRevisionNumber = UVersionRevisionNumber(revision)
}
