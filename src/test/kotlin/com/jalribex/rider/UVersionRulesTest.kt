/*
 * Checks the low-level rules the plug-in's jobs depend on. CliRunner must refuse output that is
 * not JSON, and long or dash-prefixed path lists must move into a paths file. A relative path
 * exists only below the root followed by a separator, and status must split its paths into
 * batches. The batch test swaps in a shell script that logs its argument count and prints an empty
 * file list, so the batching shows in the log without any repository.
 */
package com.jalribex.rider

import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.changes.ChangeListManagerGate
import com.intellij.openapi.vcs.changes.VcsDirtyScope
import com.intellij.vcsUtil.VcsUtil
import com.jalribex.rider.api.InfoOutput
import com.jalribex.rider.settings.UVersionSettings
import com.jalribex.rider.util.CliRunner
import com.jalribex.rider.util.PathUtils
import com.jalribex.rider.util.UVersionCliException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** The rules that the jobs rest on. */
class UVersionRulesTest {
    @TempDir
    lateinit var tmp: File

    @Test
    fun `CliRunner refuses output that is not JSON`() {
        val ws = Fixture(tmp).workspace("alice")
        write(ws, "A.cs", "class A {}")
        uv(ws, "checkin", "--message=m", "A.cs")
        val e = assertThrows<UVersionCliException> {
            // The content command prints the raw file text, which cannot parse as InfoOutput.
            CliRunner.run<InfoOutput>(listOf("content", "A.cs", "--revision", "1"), InfoOutput::class.java, ws, exeOverride = CLI)
        }
        assertEquals(true, e.message?.startsWith("Failed to parse CLI output"))
    }

    @Test
    fun `bulk arguments move to a paths file for a dash-prefixed path or 2000 paths`() {
        assertEquals(listOf("revert", "a.cs"), CliRunner.buildBulkArgs(listOf("revert"), listOf("a.cs")).args)
        // A path that starts with a dash and a list of exactly 2000 paths both switch to the paths
        // file, which holds one path per line.
        for (paths in listOf(listOf("a.cs", "-b.cs"), List(2000) { "f$it.cs" })) {
            val bulk = CliRunner.buildBulkArgs(listOf("revert"), paths)
            assertEquals(listOf("revert", "--paths-file", bulk.tempFile!!.absolutePath), bulk.args)
            assertEquals(paths, bulk.tempFile!!.readLines())
            // The test deletes each temporary paths file itself.
            bulk.tempFile!!.delete()
        }
    }

    @Test
    fun `a relative path needs the root followed by a separator`() {
        fun rel(path: String) = PathUtils.toRelativePath("/a/repo/", VcsUtil.getFilePath(File(path), false))
        assertEquals("Assets/x.cs", rel("/a/repo/Assets/x.cs"))
        // repo2 shares the root's prefix but not the separator after it, so it lies outside.
        assertNull(rel("/a/repo2/x.cs"))
        // The root folder itself has no relative path.
        assertNull(rel("/a/repo"))
    }

    @Test
    fun `status runs in batches of at most 2000 paths`() {
        val log = File(tmp, "args.log")
        val cli = File(tmp, "uversion").apply {
            // The script appends its argument count to the log and always prints an empty files
            // list.
            writeText("#!/bin/sh\necho $# >> '$log'\necho '{\"files\": []}'\n")
            setExecutable(true)
        }
        val project = Project(tmp.path)
        UVersionSettings.getInstance(project).uvExePath = cli.path
        val scope = VcsDirtyScope()
        // 4500 paths split into batches of 2000, 2000 and 500.
        repeat(4500) { scope.dirtyFiles.add(VcsUtil.getFilePath(File(tmp, "f$it.cs"), false)) }

        UVersionChangeProvider(project).getChanges(scope, { _, _ -> }, EmptyProgressIndicator(), object : ChangeListManagerGate {})
        // "status", the batch's paths and "--json"
        assertEquals(listOf("2002", "2002", "502"), log.readLines())
    }
}
