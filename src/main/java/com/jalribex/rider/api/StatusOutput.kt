/*
 * Lists per-file status entries together with an optional summary of counts.
 */
package com.jalribex.rider.api

data class StatusOutput(
    val files: List<FileStatusEntry>,
    val summary: StatusSummary?
)
