/*
 * Stores the uversion executable path for each project in the workspace file through the
 * platform's persistent-state mechanism. The platform reads the mutable State through getState
 * when saving and replaces it through loadState, while uvExePath reads and writes whichever State
 * is current. An empty string means no override.
 */
package com.jalribex.rider.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
@State(name = "UVersionSettings", storages = [Storage("\$WORKSPACE_FILE\$")])
class UVersionSettings : PersistentStateComponent<UVersionSettings.State> {

    data class State(
        var uvExePath: String = "",
    )

    private var state = State()

    override fun getState(): State = state

    override fun loadState(state: State) {
        this.state = state
    }

    var uvExePath: String
        get() = state.uvExePath
        set(value) {
            state.uvExePath = value
        }

    companion object {
        fun getInstance(project: Project): UVersionSettings =
            project.getService(UVersionSettings::class.java)
    }
}
