/*
 * Holds one file in a commit, and is_delete defaults to false when omitted.
 */
package com.jalribex.rider.api

data class HistoryFileInfo(
    val path: String,
    val revision_number: Int,
    val file_size: Long,
    val is_delete: Boolean = false
)
