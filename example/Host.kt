// The host's part, not the plug-in's: loads the plug-in from plugin.xml as the IDE does and runs
// one IDE action on a project folder.
package example

import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vcs.AbstractVcs
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vcs.VcsException
import com.intellij.openapi.vcs.VcsRoot
import com.intellij.openapi.vcs.VcsRootChecker
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ChangeListManagerGate
import com.intellij.openapi.vcs.changes.ChangelistBuilder
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.vcs.changes.VcsDirtyScope
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vcs.update.UpdatedFiles
import com.intellij.vcsUtil.VcsUtil
import kotlinx.coroutines.runBlocking
import org.w3c.dom.Element
import java.awt.Component
import java.awt.Container
import java.io.File
import javax.swing.JButton
import javax.swing.JTextField
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Printed both when fewer than two arguments are given and by runAction for an unknown action
 * name.
 */
private const val USAGE = "usage: <folder> status | diff FILE | edit FILE... | commit MESSAGE FILE... | " +
    "rollback FILE... | restore FILE... | update | history FILE | settings [EXE]"

fun main(args: Array<String>) {
    // The folder and the action name are both required; println returns Unit, so this prints the
    // usage and leaves main in a single expression.
    if (args.size < 2) return println(USAGE)
    // The absolute path becomes the base path, so a relative folder argument works and every later
    // File(root, name) resolves against it.
    val project = Project(File(args[0]).absolutePath)
    // Null means no root checker from plugin.xml accepted the folder, and in that case nothing is
    // activated.
    val vcs = openProject(project) ?: return println("${project.basePath} is not a uVersion root")
    // Activation is paired with deactivate in the finally block, so whatever activate starts is
    // stopped even when the action throws.
    vcs.activate()
    try {
        runAction(vcs, project.basePath, args[1], args.drop(2))
    } catch (e: Exception) {
        // Any failure of the action, such as a missing file or a missing argument, prints as one
        // line instead of ending main with a stack trace.
        println("error: ${e.message}")
    } finally {
        vcs.deactivate()
    }
}

/**
 * Opens [project] as the IDE does: registers the notification groups of plugin.xml, runs its startup
 * activities, and maps the folder to the plug-in's vcs when its root checker accepts it.
 */
fun openProject(project: Project): AbstractVcs? {
    // The plug-in's own descriptor is read from the classpath that loaded the platform classes; if
    // the resource is absent, the stream is null and the parse fails.
    val plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(AbstractVcs::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml"))
    // getElementsByTagName searches the whole tree, so this returns every element with the tag, in
    // document order, however deeply it is nested.
    fun extensions(tag: String) =
        plugin.getElementsByTagName(tag).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }
    // Reflection takes the first constructor whose parameter count equals the argument count;
    // argument types are not checked, so a type mismatch fails only in newInstance.
    fun create(className: String, vararg args: Any) =
        Class.forName(className).constructors.first { it.parameterCount == args.size }.newInstance(*args)

    // Groups are registered before any startup activity runs, because activities notify through
    // these groups and an unregistered id returns null.
    extensions("notificationGroup").forEach {
        NotificationGroupManager.getInstance().registerNotificationGroup(it.getAttribute("id"))
    }
    extensions("postStartupActivity").forEach {
        // Each suspending activity runs to completion in turn, so all of them have finished before
        // the root check.
        runBlocking { (create(it.getAttribute("implementation")) as ProjectActivity).execute(project) }
    }
    // Checkers are created in descriptor order, and the first one that accepts the base path
    // decides the vcs key; if none accepts, openProject returns null.
    val key = extensions("vcsRootChecker").map { create(it.getAttribute("implementation")) as VcsRootChecker }
        .firstOrNull { it.isRoot(project.basePath) }?.supportedVcs ?: return null
    // The vcs element whose name equals the key's name supplies the class; first throws if no
    // element matches.
    val vcsClass = extensions("vcs").first { it.getAttribute("name") == key.name }.getAttribute("vcsClass")
    // The project is passed as the only constructor argument.
    val vcs = create(vcsClass, project) as AbstractVcs
    val root = LocalFileSystem.getInstance().findFileByIoFile(File(project.basePath))
    // Registering the root ties the base folder to the created vcs in the project's vcs manager.
    ProjectLevelVcsManager.getInstance(project).addVcsRoot(VcsRoot(vcs, root))
    return vcs
}

/** The changes that the vcs reports for [files] under [root], or for the whole folder. */
fun changes(vcs: AbstractVcs, root: String, files: List<String> = emptyList()): List<Change> {
    val scope = VcsDirtyScope()
    // With no file names, the whole root is marked dirty recursively, so every change under it is
    // reported.
    if (files.isEmpty()) scope.recursivelyDirtyDirectories.add(VcsUtil.getFilePath(File(root), true))
    // Names are relative to root; for example, root /w and name Assets/A.cs give /w/Assets/A.cs,
    // marked as a file rather than a directory.
    files.forEach { scope.dirtyFiles.add(VcsUtil.getFilePath(File(root, it), false)) }
    val changes = mutableListOf<Change>()
    // The builder appends each reported change to the list and ignores the change-list argument;
    // the gate is an empty implementation.
    vcs.changeProvider.getChanges(
        scope, ChangelistBuilder { change, _ -> changes.add(change) },
        EmptyProgressIndicator(), object : ChangeListManagerGate {},
    )
    return changes
}

private fun runAction(vcs: AbstractVcs, root: String, action: String, args: List<String>) {
    // Errors from commit, rollback, restore and update collect here so that report prints them all
    // at the end.
    val errors = mutableListOf<VcsException>()
    // Prints ok only when no error was collected; otherwise it prints one line per error.
    fun report() = if (errors.isEmpty()) println("ok") else errors.forEach { println("error: ${it.message}") }
    // Names resolve against the root as non-directory file paths.
    fun path(name: String) = VcsUtil.getFilePath(File(root, name), false)
    when (action) {
        "status" -> changes(vcs, root).forEach {
            // A deleted file has no after revision, so its path comes from the before revision;
            // trimming the root plus a slash turns /w/Assets/A.cs under /w into Assets/A.cs.
            val file = (it.afterRevision ?: it.beforeRevision).file.path.removePrefix("$root/")
            // A new file has no before revision, so it prints - in place of a stored revision
            // number.
            println("${it.type} $file ${it.beforeRevision?.revisionNumber?.asString() ?: "-"}")
        }
        "diff" -> println(changes(vcs, root, args).firstOrNull()?.beforeRevision?.content ?: "no stored version")
        "edit" -> {
            // Every name must exist on disk; the first missing one throws before any file is
            // edited.
            val files = args.map { LocalFileSystem.getInstance().findFileByIoFile(File(root, it)) ?: error("no file $it") }
            vcs.editFileProvider.editFiles(files.toTypedArray())
            println("ok")
        }
        "commit" -> {
            // args[0] is the message and the remaining arguments are files; with no arguments at
            // all, args[0] throws and main prints the error.
            errors += vcs.checkinEnvironment.commit(changes(vcs, root, args.drop(1)), args[0], CommitContext(), HashSet())
            report()
        }
        "rollback" -> {
            // Only the changes reported for the named files are rolled back; the empty lambda
            // ignores the listener calls.
            vcs.rollbackEnvironment.rollbackChanges(changes(vcs, root, args), errors) {}
            report()
        }
        "restore" -> {
            // Restore takes paths, not changes, so it can bring back files that no longer exist on
            // disk.
            vcs.rollbackEnvironment.rollbackMissingFileDeletion(args.map(::path).toMutableList(), errors) {}
            report()
        }
        "update" -> {
            val files = UpdatedFiles.create()
            // The root folder is the only directory updated, and the returned session carries the
            // errors that report prints.
            val session = vcs.updateEnvironment.updateDirectories(arrayOf(path(".")), files, EmptyProgressIndicator(), Ref())
            // Each top-level group prints its id and its file paths relative to the root.
            files.topLevelGroups.forEach { group -> println("${group.id}: ${group.files.map { it.removePrefix("$root/") }}") }
            errors += session.exceptions
            report()
        }
        "history" -> vcs.vcsHistoryProvider.createSessionFor(path(args[0]))?.revisionList?.forEach {
            // Each revision prints its number, author, date as an Instant, and message; a file
            // outside the repo root gets a null session, so nothing prints.
            println("${it.revisionNumber.asString()} ${it.author} ${it.revisionDate.toInstant()} ${it.commitMessage}")
        }
        "settings" -> {
            val page = vcs.configurable
            val form = page.createComponent()
            // An optional path replaces the text of the form's first text field before apply runs.
            args.firstOrNull()?.let { exe -> form.all().filterIsInstance<JTextField>().first().text = exe }
            page.apply()
            // The button is found by its exact label, and first throws if no button reads Verify
            // CLI.
            form.all().filterIsInstance<JButton>().first { it.text == "Verify CLI" }.doClick()
        }
        else -> println(USAGE)
    }
}

/** [this] and every component inside it. */
fun Component.all(): List<Component> =
    listOf(this) + ((this as? Container)?.components?.flatMap { it.all() } ?: emptyList())
