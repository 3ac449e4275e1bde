/*
 * Counts a sync's downloads, skips and total; removals, failures and path lists default to zero or
 * empty.
 */
package com.jalribex.rider.api

data class SyncOutput(
    val downloaded: Int,
    val skipped: Int,
    val total: Int,
    val removed: Int = 0,
    val failed: List<String> = emptyList(),
    val downloaded_paths: List<String> = emptyList(),
    val removed_paths: List<String> = emptyList()
)
