/*
 * Holds one history commit: hash, message, author, time text and files.
 */
package com.jalribex.rider.api

data class HistoryEntry(
    val commit_hash: String,
    val message: String,
    val author: String,
    val created_at: String,
    val files: List<HistoryFileInfo>
)
