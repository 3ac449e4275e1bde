/*
 * Pairs optional user and workspace details; either may be null.
 */
package com.jalribex.rider.api

data class InfoOutput(
    val user: UserInfo?,
    val workspace: WorkspaceInfo?
)
