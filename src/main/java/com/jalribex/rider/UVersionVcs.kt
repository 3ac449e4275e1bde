/*
 * Connects the uVersion system to the IDE's version control framework for one project, passing
 * each platform request to a helper built for that project. Each provider is created lazily on
 * first request and the same instance is returned afterwards. A heartbeat service runs only
 * between activate and deactivate: activate creates and starts it, and deactivate stops and clears
 * it.
 */
package com.jalribex.rider

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.AbstractVcs
import com.intellij.openapi.vcs.EditFileProvider
import com.intellij.openapi.vcs.VcsKey
import com.intellij.openapi.vcs.changes.ChangeProvider
import com.intellij.openapi.vcs.checkin.CheckinEnvironment
import com.intellij.openapi.vcs.history.VcsHistoryProvider
import com.intellij.openapi.vcs.rollback.RollbackEnvironment
import com.intellij.openapi.vcs.update.UpdateEnvironment
import com.jalribex.rider.settings.UVersionConfigurable

class UVersionVcs(project: Project) : AbstractVcs(project, VCS_NAME) {

    private val myChangeProvider by lazy { UVersionChangeProvider(myProject) }
    private val myEditFileProvider by lazy { UVersionEditFileProvider(myProject) }
    /**
     * The create methods return these cached instances, so repeated calls never build a second
     * environment.
     */
    private val myCheckinEnvironment by lazy { UVersionCheckinEnvironment(myProject) }
    private val myRollbackEnvironment by lazy { UVersionRollbackEnvironment(myProject) }
    private val myHistoryProvider by lazy { UVersionHistoryProvider(myProject) }
    private val myUpdateEnvironment by lazy { UVersionUpdateEnvironment(myProject) }
    /**
     * Set in activate and nulled in deactivate, so it is non-null only while the system is active.
     */
    private var heartbeatService: UVersionHeartbeatService? = null

    override fun getDisplayName(): String = "uVersion"

    override fun getChangeProvider(): ChangeProvider = myChangeProvider
    override fun getEditFileProvider(): EditFileProvider = myEditFileProvider

    protected override fun createCheckinEnvironment(): CheckinEnvironment = myCheckinEnvironment
    protected override fun createRollbackEnvironment(): RollbackEnvironment = myRollbackEnvironment
    override fun getVcsHistoryProvider(): VcsHistoryProvider = myHistoryProvider
    override fun getUpdateEnvironment(): UpdateEnvironment = myUpdateEnvironment

    /**
     * Unlike the providers above, a new settings object is built on every call.
     */
    override fun getConfigurable(): Configurable = UVersionConfigurable(myProject)

    override fun activate() {
        super.activate()
        heartbeatService = UVersionHeartbeatService(myProject).also { it.start() }
    }

    override fun deactivate() {
        // If activate never ran, the null-safe call skips the stop, and clearing comes before the
        // superclass teardown.
        heartbeatService?.stop()
        heartbeatService = null
        super.deactivate()
    }

    companion object {
        const val VCS_NAME: String = "uVersion"
        /**
         * Built once from VCS_NAME and shared by every UVersionVcs instance.
         */
        val KEY: VcsKey = createKey(VCS_NAME)
    }
}
