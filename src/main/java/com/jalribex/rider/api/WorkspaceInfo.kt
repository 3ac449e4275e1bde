/*
 * Carries repository, server and workspace identifiers plus a local path as plain values.
 */
package com.jalribex.rider.api

data class WorkspaceInfo(
    val repo_name: String,
    val repo_id: String,
    val server_url: String,
    val workspace_id: String,
    val workspace_name: String,
    val local_path: String,
)
