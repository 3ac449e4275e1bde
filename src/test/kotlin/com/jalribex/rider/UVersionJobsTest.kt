/*
 * Drives each job of the plug-in end to end, from workspaces that share one server folder under a
 * fresh temporary directory. Each test prepares its workspaces with direct CLI calls, opens one
 * through openProject as the IDE would, and then calls the same vcs entry points the host uses.
 * Results are checked on disk, in the server's lock file, in captured standard output, or in what
 * those entry points return. setUp builds a new fixture and an alice workspace before every test,
 * so no state carries over from one test to the next.
 */
package com.jalribex.rider

import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vcs.VcsException
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.Change.Type.DELETED
import com.intellij.openapi.vcs.changes.Change.Type.MODIFICATION
import com.intellij.openapi.vcs.changes.Change.Type.NEW
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.vcs.changes.CurrentContentRevision
import com.intellij.openapi.vcs.update.FileGroup
import com.intellij.openapi.vcs.update.UpdatedFiles
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.vcsUtil.VcsUtil
import com.jalribex.rider.settings.UVersionSettings
import com.jalribex.rider.util.RepoRoot
import example.all
import example.changes
import example.openProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.time.Duration
import java.time.Instant
import javax.swing.JButton
import javax.swing.JTextField

/** One test a job, each through the plug-in as the IDE joins it, on the CLI stand-in. */
class UVersionJobsTest {
    @TempDir
    lateinit var tmp: File
    private lateinit var fixture: Fixture
    private lateinit var alice: File

    @BeforeEach
    fun setUp() {
        fixture = Fixture(tmp)
        alice = fixture.workspace("alice")
    }

    /**
     * Each file gets the same text and all of them go in with one init commit, so every file
     * starts at revision 1.
     */
    private fun checkIn(ws: File, vararg files: String, text: String = "v1") {
        files.forEach { write(ws, it, text) }
        uv(ws, "checkin", "--message=init", *files)
    }

    private fun path(ws: File, rel: String) = VcsUtil.getFilePath(File(ws, rel), false)

    @Test
    fun `recognises a repository root from the folder or below it`() {
        val checker = UVersionRootChecker()
        assertTrue(checker.isRoot(alice.path))
        // The folder that holds the workspaces is not itself accepted as a root.
        assertFalse(checker.isRoot(tmp.path))
        // A project opened two levels below the workspace still resolves to the workspace, so the
        // root search works from a folder below the root.
        assertEquals(alice.path, RepoRoot.find(Project(File(alice, "Assets/Scripts").apply { mkdirs() }.path)))
    }

    @Test
    fun `project open notifies the login state or a missing CLI`() {
        // The three opens print one notification each, in this order: a configured user, a
        // workspace config with no username, and a CLI path that does not exist.
        val out = captureOut {
            open(alice)
            open(fixture.workspace("guest", user = null))
            open(fixture.workspace("bob"), exe = File(tmp, "missing").path)
        }.lines()
        assertEquals("[uVersion INFORMATION] uVersion: connected as alice", out[0])
        assertTrue(out[1].startsWith("[uVersion WARNING] uVersion: not logged in."))
        assertTrue(out[2].startsWith("[uVersion WARNING] uVersion: Configured uversion path does not exist"))
    }

    @Test
    fun `lists changed solution files only`() {
        val bob = fixture.workspace("bob")
        // Library/G.cs lies under a generated folder and logo.png has no solution extension, so
        // neither may appear, even after both are rewritten.
        checkIn(alice, "M.cs", "D.cs", "L.cs", "O.cs", "logo.png", "Library/G.cs")
        uv(bob, "sync")
        // Bob locks O.cs, which alice also edits, yet it still shows as a plain modification for
        // her.
        uv(bob, "checkout", "O.cs")
        listOf("M.cs", "O.cs", "N.cs", "logo.png", "Library/G.cs").forEach { write(alice, it, "v2") }
        File(alice, "D.cs").delete()
        // L.cs is only checked out and never rewritten, yet it is expected as a modification.
        uv(alice, "checkout", "L.cs")

        // Results are keyed by file name; a deleted file has only a before revision, so its name
        // comes from that.
        val changes = changes(open(alice), alice.path).associate { (it.afterRevision ?: it.beforeRevision).file.name to it.type }
        assertEquals(mapOf("D.cs" to DELETED, "L.cs" to MODIFICATION, "M.cs" to MODIFICATION, "N.cs" to NEW, "O.cs" to MODIFICATION), changes)
    }

    @Test
    fun `a changed file shows its stored version`() {
        checkIn(alice, "A.cs", text = "first")
        write(alice, "A.cs", "second")
        // The before revision's content is the checked-in text, not the working copy.
        assertEquals("first", changes(open(alice), alice.path).single().beforeRevision.content)
    }

    @Test
    fun `edit locks the file, and fails on another user's lock`() {
        val bob = fixture.workspace("bob")
        checkIn(alice, "A.cs", "B.cs")
        uv(bob, "sync")
        uv(bob, "checkout", "B.cs")
        val edit = open(alice).editFileProvider
        fun file(rel: String) = LocalFileSystem.getInstance().findFileByIoFile(File(alice, rel))

        edit.editFiles(arrayOf(file("A.cs")))
        // The server's lock file holds one lock per file with its owner, and sorting fixes the
        // order for the comparison.
        assertEquals(listOf("A.cs alice", "B.cs bob"), fixture.locks().map { "${it.file_path} ${it.username}" }.sorted())
        // B.cs is locked by bob, so alice's edit must throw instead of reporting quietly.
        assertThrows<VcsException> { edit.editFiles(arrayOf(file("B.cs"))) }
    }

    @Test
    fun `commit stores the next revision, and reports what it could not commit`() {
        checkIn(alice, "A.cs")
        write(alice, "A.cs", "v2")
        val vcs = open(alice)
        fun commit(changes: List<Change>, message: String) = vcs.checkinEnvironment.commit(changes, message, CommitContext(), HashSet())

        // An empty message fails inside the CLI and comes back as one returned exception, not a
        // thrown one.
        assertEquals("Commit failed: uversion checkin: checkin: a commit message is required",
            commit(changes(vcs, alice.path), "").single().message)
        assertEquals(emptyList<VcsException>(), commit(changes(vcs, alice.path), "second"))
        // Revision 2 is the one that follows the init check-in.
        assertEquals("v2", uv(alice, "content", "A.cs", "--revision", "2"))
        // A change for a file in the temporary folder, outside the workspace root, commits nothing
        // and returns exactly one exception.
        val outside = Change(null, CurrentContentRevision.create(path(tmp, "x.cs")))
        assertTrue(commit(listOf(outside), "m").single().message!!.startsWith("uVersion committed nothing"))
    }

    @Test
    fun `rollback brings back edited and deleted files, and reports a new one`() {
        checkIn(alice, "A.cs", "B.cs")
        write(alice, "A.cs", "v2")
        File(alice, "B.cs").delete()
        write(alice, "N.cs", "new")
        val errors = mutableListOf<VcsException>()
        val vcs = open(alice)
        vcs.rollbackEnvironment.rollbackChanges(changes(vcs, alice.path), errors) {}

        assertEquals(listOf("v1", "v1"), listOf("A.cs", "B.cs").map { File(alice, it).readText() })
        assertTrue(errors.single().message!!.startsWith("uVersion could not revert 1 file(s)"))
    }

    @Test
    fun `restores a missing file`() {
        checkIn(alice, "A.cs")
        File(alice, "A.cs").delete()
        val errors = mutableListOf<VcsException>()
        // A bare path of the deleted file is enough, and no change object is needed.
        open(alice).rollbackEnvironment.rollbackMissingFileDeletion(mutableListOf(path(alice, "A.cs")), errors) {}
        assertEquals(emptyList<VcsException>(), errors)
        assertEquals("v1", File(alice, "A.cs").readText())
    }

    @Test
    fun `update downloads new revisions and removes files deleted on the server`() {
        val bob = fixture.workspace("bob")
        checkIn(alice, "A.cs", "B.cs")
        uv(bob, "sync")
        write(alice, "A.cs", "v2")
        File(alice, "B.cs").delete()
        // One commit both changes A.cs and deletes B.cs, while bob still holds both at revision 1.
        uv(alice, "checkin", "--message=m", "A.cs", "B.cs")

        val files = UpdatedFiles.create()
        // An empty directory array still updates bob's whole workspace.
        val session = open(bob).updateEnvironment.updateDirectories(arrayOf(), files, EmptyProgressIndicator(), Ref())
        assertEquals(emptyList<VcsException>(), session.exceptions)
        // Group entries are absolute paths, one group for downloaded files and one for files
        // removed on the server.
        assertEquals(listOf(File(bob, "A.cs").path), files.getGroupById(FileGroup.UPDATED_ID).files)
        assertEquals(listOf(File(bob, "B.cs").path), files.getGroupById(FileGroup.REMOVED_FROM_REPOSITORY_ID).files)
        assertEquals("v2", File(bob, "A.cs").readText())
    }

    @Test
    fun `history lists the stored revisions newest first`() {
        val bob = fixture.workspace("bob")
        checkIn(alice, "A.cs", text = "one")
        uv(bob, "sync")
        write(bob, "A.cs", "two")
        uv(bob, "checkin", "--message=second", "A.cs")
        // A.cs is deleted in a later commit, which history leaves out, so only two revisions
        // remain.
        File(bob, "A.cs").delete()
        uv(bob, "checkin", "--message=gone", "A.cs")

        val revisions = open(alice).vcsHistoryProvider.createSessionFor(path(alice, "A.cs"))!!.revisionList
        // Newest first: bob's revision 2, then alice's revision 1.
        assertEquals(listOf("2 bob second", "1 alice init"), revisions.map { "${it.revisionNumber.asString()} ${it.author} ${it.commitMessage}" })
        // The older revision's bytes are loaded on demand from the CLI and hold alice's original
        // text.
        assertEquals("one", String(revisions[1].loadContent()))
    }

    @Test
    fun `an active vcs keeps my locks alive until it is deactivated`() {
        checkIn(alice, "A.cs")
        uv(alice, "checkout", "A.cs")
        val locks = File(fixture.server, "locks.json")
        // Every lock's expiry is moved to one minute ahead, so only a renewal can push it past 29
        // minutes.
        locks.writeText(locks.readText().replace(Regex("\"expires_at\": \"[^\"]+\""), "\"expires_at\": \"${Instant.now().plusSeconds(60)}\""))
        fun heartbeatThreads() = Thread.getAllStackTraces().keys.filter { it.name == "uVersion-Heartbeat" && it.isAlive }

        val vcs = open(alice)
        vcs.activate()
        // activate beats once immediately, so the lease is already renewed without waiting for the
        // five-minute schedule.
        assertTrue(Instant.parse(fixture.locks().single().expires_at) > Instant.now().plus(Duration.ofMinutes(29)))
        // Exactly one live heartbeat thread runs while the vcs is active, and none remains once
        // deactivate has returned.
        assertEquals(1, heartbeatThreads().size)
        vcs.deactivate()
        assertEquals(0, heartbeatThreads().size)
    }

    @Test
    fun `settings page verifies the CLI and applies a trimmed path`() {
        val project = Project(alice.path)
        // The settings page comes straight from the vcs that openProject created for this project.
        val page = openProject(project)!!.configurable
        val form = page.createComponent()
        val field = form.all().filterIsInstance<JTextField>().first()
        val verify = form.all().filterIsInstance<JButton>().first { it.text == "Verify CLI" }

        field.text = File(tmp, "missing").path
        // With the field pointing at a file that does not exist, verify prints an error line.
        assertTrue(captureOut { verify.doClick() }.startsWith("[uVersion error] CLI verification failed: Configured uversion path does not exist"))
        field.text = "  $CLI  "
        // apply stores the field's path with the surrounding spaces trimmed.
        page.apply()
        assertEquals(CLI, UVersionSettings.getInstance(project).uvExePath)
        assertEquals("[uVersion] CLI OK - user: alice, repo: game", captureOut { verify.doClick() }.trim())
    }
}
