package com.jalribex.rider

import com.google.gson.Gson
import com.intellij.openapi.project.Project
import com.jalribex.rider.api.LockInfo
import com.jalribex.rider.settings.UVersionSettings
import example.openProject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/** The CLI stand-in, as a user would set it in the settings. */
val CLI: String = File("stubs/uversion/uversion").absolutePath

/** A server folder under [tmp], and workspaces on it, each of its own user. */
class Fixture(private val tmp: File) {
    val server = File(tmp, "server")

    fun workspace(name: String, user: String? = name): File = File(tmp, name).also {
        File(it, ".uversion").mkdirs()
        // A null user leaves out username, which gives a workspace that is not logged in.
        File(it, ".uversion/config.toml").writeText(
            "server_url = \"${server.path}\"\nrepo_name = \"game\"\nworkspace_name = \"$name\"\n" +
                (user?.let { u -> "username = \"$u\"\n" } ?: ""),
        )
    }

    /**
     * Throws if no lock was ever taken and locks.json is missing.
     */
    fun locks(): List<LockInfo> = Gson().fromJson(File(server, "locks.json").readText(), Array<LockInfo>::class.java).toList()
}

fun write(ws: File, rel: String, text: String) = File(ws, rel).apply { parentFile.mkdirs(); writeText(text) }

/** Runs the CLI stand-in in [ws], for a test's own setup; a failure fails the test. */
fun uv(ws: File, vararg args: String): String {
    // stderr is merged, so a failure message carries the CLI's own error text.
    val process = ProcessBuilder(CLI, *args).directory(ws).redirectErrorStream(true).start()
    val out = process.inputStream.readBytes().decodeToString()
    // Output is read before waitFor, so a full pipe cannot stall the process.
    check(process.waitFor() == 0) { "uversion ${args.toList()}: $out" }
    return out
}

/** Opens [ws] as the IDE does, with [exe] set in the settings beforehand. */
fun open(ws: File, exe: String = CLI): UVersionVcs {
    val project = Project(ws.path)
    UVersionSettings.getInstance(project).uvExePath = exe
    return openProject(project) as UVersionVcs
}

fun captureOut(block: () -> Unit): String {
    val buffer = ByteArrayOutputStream()
    val old = System.out
    // Autoflush is on so nothing stays buffered, and finally restores System.out even when the
    // block throws.
    System.setOut(PrintStream(buffer, true))
    try { block() } finally { System.setOut(old) }
    return buffer.toString()
}
