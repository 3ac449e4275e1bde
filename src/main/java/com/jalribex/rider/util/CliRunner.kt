package com.jalribex.rider.util

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.util.EnvironmentUtil
import com.jalribex.rider.settings.UVersionSettings
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * Runs the uversion CLI executable and parses JSON output.
 */
object CliRunner {
    private val log = Logger.getInstance(CliRunner::class.java)
    private val gson = Gson()

    /**
     * Resolve the uversion executable.
     * Priority: explicit [exeOverride] > project setting (uVersionSettings) > user-installed CLI on PATH.
     * When a path is configured it is used AS-IS and must exist (fails loudly instead of silently
     * falling back to a different uversion). Only with no configured path do we search PATH for an
     * installed uversion.
     */
    fun findUvExe(project: Project? = null, exeOverride: String? = null): String {
        // A blank override falls through to the project setting rather than counting as
        // configured; with no project and no override, configured is null.
        val configured = exeOverride?.trim()?.takeIf { it.isNotBlank() }
            ?: project?.let { UVersionSettings.getInstance(it).uvExePath.trim().takeIf { p -> p.isNotBlank() } }

        if (configured != null) {
            // Only existence is checked here, not executability; a configured directory or
            // non-executable file fails later at process start.
            if (File(configured).exists()) return configured
            throw UVersionCliException(
                "Configured uversion path does not exist: $configured. " +
                "Fix it in Settings > Version Control > uVersion."
            )
        }

        // No user path set: search the process PATH and the shell environment PATH for an
        // installed uversion.
        val isWindows = System.getProperty("os.name", "").lowercase().contains("win")
        val exeNames = if (isWindows) listOf("uversion.exe") else listOf("uversion")
        val pathSources = mutableListOf<String>()
        System.getenv("PATH")?.let { pathSources.add(it) }
        // The shell environment may carry a PATH that the IDE process did not inherit.
        try {
            // Any failure reading the shell environment is ignored so the search falls back to the
            // process PATH and fixed directories.
            EnvironmentUtil.getValue("PATH")?.let { pathSources.add(it) }
        } catch (_: Throwable) {
        }
        // LinkedHashSet keeps first-seen order, so process PATH entries win over shell PATH
        // entries, and a directory listed in both is probed once.
        val searchDirs = LinkedHashSet<String>()
        for (source in pathSources) {
            source.split(File.pathSeparator).filterTo(searchDirs) { it.isNotBlank() }
        }
        if (!isWindows) {
            // Common Unix install locations that a GUI process's PATH may omit.
            System.getProperty("user.home")?.takeIf { it.isNotBlank() }
                ?.let { searchDirs.add("$it/.local/bin") }
            searchDirs.add("/usr/local/bin")
            searchDirs.add("/opt/homebrew/bin")
        }
        for (dir in searchDirs) {
            for (name in exeNames) {
                val candidate = File(dir, name)
                // Requires the execute bit, unlike the configured-path branch above.
                if (candidate.exists() && candidate.canExecute()) {
                    return candidate.absolutePath
                }
            }
        }

        throw UVersionCliException(
            "uversion executable not found. Install uVersion or set the path in settings."
        )
    }

    /**
     * Run a CLI subcommand and parse the JSON output.
     */
    fun <T> run(
        args: List<String>,
        type: Type,
        workDir: File? = null,
        timeoutMs: Long = 30_000,
        project: Project? = null,
        exeOverride: String? = null
    ): T {
        // "--json" is appended after the caller's args, so it comes last on the command line.
        val fullArgs = args + "--json"
        val (stdout, stderr, exitCode) = exec(fullArgs, workDir, timeoutMs, project, exeOverride)

        if (exitCode != 0) {
            // Falls back to stdout when stderr is blank, so the message can be empty if both
            // streams are blank.
            val errorMsg = stderr.ifBlank { stdout }.trim()
            throw UVersionCliException("uversion ${args.firstOrNull()}: $errorMsg")
        }

        return try {
            // Gson can return null for empty or whitespace-only stdout, which this unchecked
            // return passes on as T.
            gson.fromJson(stdout, type)
        } catch (e: JsonSyntaxException) {
            log.warn("Failed to parse JSON from uversion ${args.firstOrNull()}: ${stdout.take(200)}")
            throw UVersionCliException("Failed to parse CLI output: ${e.message}")
        }
    }

    /**
     * Run and return raw bytes (for commands that return binary output).
     */
    fun runBytes(
        args: List<String>,
        workDir: File? = null,
        timeoutMs: Long = 120_000,
        project: Project? = null
    ): ByteArray {
        // Uses the project setting or PATH only; there is no override parameter on this path.
        val process = startProcess(args, workDir, project, exeOverride = null)
        val result = awaitProcess(process, args, timeoutMs)

        if (result.exitCode != 0) {
            throw UVersionCliException("uversion ${args.firstOrNull()}: ${result.stderr.trim()}")
        }

        return result.stdout
    }

    /**
     * Check if the uversion CLI is available, without throwing.
     */
    fun isAvailable(workDir: File? = null, project: Project? = null): Boolean {
        return try {
            // "--json" is passed explicitly because exec, unlike run, does not append it.
            val (_, _, code) = exec(listOf("info", "--json"), workDir, 15_000, project)
            code == 0
        } catch (_: Exception) {
            false
        }
    }

    /**
     * A prepared CLI argument list for a bulk path operation. When the path list is too large or
     * contains dash-prefixed paths, it is written to [tempFile] and passed via
     * `--paths-file <path>` instead of positional args, which could otherwise overflow the
     * command-line length limit or be read as options.
     * [tempFile] is not deleted here; the caller should delete it after the command completes.
     */
    class BulkPathArgs(val args: List<String>, val tempFile: File?)

    /** Write [paths] (one per line) to a temporary file and return it. */
    fun writePathsFile(paths: List<String>): File {
        val tmp = File.createTempFile("uversion-paths", ".txt")
        /**
         * Joined with "\n" and no trailing newline; an empty list yields an empty file.
         */
        tmp.writeText(paths.joinToString("\n"), Charsets.UTF_8)
        return tmp
    }

    /** Build CLI args for [paths], switching to a paths-file when the list is too large to pass
     *  safely as positional arguments. */
    fun buildBulkArgs(base: List<String>, paths: List<String>): BulkPathArgs {
        // Conservative command-line budget (Windows CreateProcess limit is ~32k; leave headroom).
        val approxLen = base.sumOf { it.length + 1 } + paths.sumOf { it.length + 1 }
        // Any dash-prefixed path forces the file even for a short list, since a positional "-x"
        // would be parsed as an option; 2000 paths of 10 characters (about 22 000 chars) still
        // switch on count alone.
        val needsFile = approxLen >= 24_000 || paths.size >= 2000 || paths.any { it.startsWith("-") }
        // Paths go after base unchanged, so base must end where positional paths are accepted.
        if (!needsFile) return BulkPathArgs(base + paths, null)
        val tmp = writePathsFile(paths)
        // The caller owns tmp and must delete it after the command finishes.
        return BulkPathArgs(base + listOf("--paths-file", tmp.absolutePath), tmp)
    }

    private data class ExecResult(val stdout: String, val stderr: String, val exitCode: Int)

    private fun exec(
        args: List<String>,
        workDir: File?,
        timeoutMs: Long,
        project: Project?,
        exeOverride: String? = null
    ): ExecResult {
        val process = startProcess(args, workDir, project, exeOverride)
        val raw = awaitProcess(process, args, timeoutMs)

        if (raw.stderr.isNotBlank()) {
            log.debug("stderr: ${raw.stderr.take(500)}")
        }

        /**
         * stdout is decoded as UTF-8 here; runBytes bypasses exec to keep raw bytes.
         */
        return ExecResult(String(raw.stdout, Charsets.UTF_8), raw.stderr, raw.exitCode)
    }

    /**
     * Start the uversion process with stdout and stderr kept as separate pipes.
     */
    private fun startProcess(
        args: List<String>,
        workDir: File?,
        project: Project?,
        exeOverride: String? = null
    ): Process {
        // Resolve the CLI on every call.
        val exe = findUvExe(project, exeOverride)
        val command = listOf(exe) + args
        log.debug("exec: ${command.joinToString(" ")}")

        // A null workDir makes the child inherit the IDE process working directory.
        return ProcessBuilder(command)
            .directory(workDir)
            .redirectErrorStream(false)
            .start()
    }

    private class RawResult(val stdout: ByteArray, val stderr: String, val exitCode: Int)

    /**
     * Wait for [process] to exit, polling with cancel checks so the step is cancellable, and
     * return its full stdout/stderr. Both streams are drained on daemon threads while waiting.
     * On timeout the process is force-killed and a [UVersionCliException] is thrown with any
     * stderr read so far.
     */
    private fun awaitProcess(process: Process, args: List<String>, timeoutMs: Long): RawResult {
        // Drain BOTH streams concurrently so the child can never block on a full pipe buffer.
        val stdoutDrain = StreamDrain(process.inputStream, "uVersion-CLI-stdout")
        val stderrDrain = StreamDrain(process.errorStream, "uVersion-CLI-stderr")

        // Close stdin so a CLI that waits on input sees EOF instead of hanging forever.
        try { process.outputStream.close() } catch (_: Exception) {}

        val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
        var exited = false
        while (!exited) {
            try {
                ProgressManager.checkCanceled()
            } catch (e: ProcessCanceledException) {
                // Kills the child before rethrowing so a cancelled step leaves no uversion process
                // running; the cancellation exception itself must propagate unchanged.
                process.destroyForcibly()
                throw e
            }
            // Recomputed each pass so total wait tracks the deadline, not the sum of 200 ms
            // slices; a negative remainder (deadline passed) ends the loop with exited still
            // false, which routes to the timeout path below.
            val remainingMs = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime())
            if (remainingMs <= 0) break
            try {
                // Polls in slices of at most 200 ms so checkCanceled runs several times a second;
                // a 30 000 ms timeout means roughly 150 polls.
                exited = process.waitFor(minOf(200L, remainingMs), TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                process.destroyForcibly()
                // Restores the interrupt flag cleared by waitFor so callers further up can still
                // see the interrupt.
                Thread.currentThread().interrupt()
                throw UVersionCliException("uversion ${args.firstOrNull()}: interrupted while waiting for the CLI")
            }
        }

        if (!exited) {
            process.destroyForcibly()
            // Give the stderr drain a short grace window to collect what was written.
            val partialErr = String(stderrDrain.awaitBytes(1_000), Charsets.UTF_8).trim()
            val hint = if (partialErr.isNotBlank()) ": $partialErr" else ""
            throw UVersionCliException("uversion ${args.firstOrNull()}: CLI timed out after ${timeoutMs / 1000}s$hint")
        }

        /**
         * Reached only after exit, so these joins wait only for trailing output still in the
         * pipes; if a drain is still running after 10 s, the bytes read so far are returned.
         */
        val stdout = stdoutDrain.awaitBytes(10_000)
        val stderr = String(stderrDrain.awaitBytes(10_000), Charsets.UTF_8)
        /**
         * Safe to call here because waitFor returned true; exitValue throws for a live process.
         */
        return RawResult(stdout, stderr, process.exitValue())
    }

    /** Reads one process stream to EOF on its own daemon thread so both stdout and stderr can be
     *  drained concurrently (a backed-up stderr pipe would otherwise stall the child). */
    private class StreamDrain(stream: InputStream, name: String) {
        private val buffer = ByteArrayOutputStream()
        private val thread: Thread = Thread({
            try {
                // Read errors stop the copy silently; awaitBytes then returns whatever was
                // buffered.
                stream.copyTo(buffer)
            } catch (_: Exception) {
            }
        }, name).apply {
            // Daemon threads do not keep the JVM alive if a drain never reaches EOF.
            isDaemon = true
            start()
        }

        /** Wait up to [timeoutMs] for the drain thread to reach EOF and return the bytes read so
         *  far. A drain that outlives the deadline keeps running on its daemon thread. */
        fun awaitBytes(timeoutMs: Long): ByteArray {
            try {
                thread.join(timeoutMs)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
            return buffer.toByteArray()
        }
    }
}
