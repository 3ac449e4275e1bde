// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

/** Runs once after a project opens. */
interface ProjectActivity {
    suspend fun execute(project: Project)
}
