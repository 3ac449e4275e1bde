package com.jalribex.rider

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jalribex.rider.api.HeartbeatOutput
import com.jalribex.rider.util.CliRunner
import com.jalribex.rider.util.RepoRoot
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Keeps the locks taken by checkout (30-minute lease) alive while the VCS is active, by running
 * `uversion heartbeat` once on start and then every [INTERVAL_MINUTES] minutes.
 */
class UVersionHeartbeatService(private val project: Project) {

    private val log = Logger.getInstance(UVersionHeartbeatService::class.java)
    private var scheduler: ScheduledExecutorService? = null

    /**
     * Does nothing without a repo root or a CLI, as the change provider's checks.
     */
    fun start() {
        val repoRoot = RepoRoot.find(project) ?: return
        try { CliRunner.findUvExe(project) } catch (_: Exception) {
            return
        }
        // One beat runs at once, so locks are extended before the first five-minute wait.
        beat(repoRoot)
        // A daemon thread never keeps the JVM alive. Its name is the one the tests look for.
        scheduler = Executors.newSingleThreadScheduledExecutor { task ->
            Thread(task, "uVersion-Heartbeat").apply { isDaemon = true }
        }.also {
            // With a fixed delay, each wait starts after the previous beat ends, so slow CLI runs
            // never overlap.
            it.scheduleWithFixedDelay({ beat(repoRoot) }, INTERVAL_MINUTES, INTERVAL_MINUTES, TimeUnit.MINUTES)
        }
    }

    /** Cancels the schedule and ends its thread; without a start before it, does nothing. */
    fun stop() {
        scheduler?.let {
            // shutdownNow interrupts a running beat, and awaitTermination waits at most five
            // seconds for it.
            it.shutdownNow()
            it.awaitTermination(5, TimeUnit.SECONDS)
        }
        scheduler = null
    }

    /** A failure is logged, never thrown, so the next beat still runs. */
    private fun beat(repoRoot: String) {
        try {
            val result = CliRunner.run<HeartbeatOutput>(
                args = listOf("heartbeat"),
                type = HeartbeatOutput::class.java,
                workDir = File(repoRoot),
                project = project,
            )
            log.info("uVersion heartbeat: extended ${result.extended} lock(s)")
        } catch (e: Exception) {
            log.warn("uVersion heartbeat failed: ${e.message}")
        }
    }

    private companion object {
        const val INTERVAL_MINUTES = 5L
    }
}
