/*
 * Describes one file lock: its path, holder, acquisition time and optional expiry.
 */
package com.jalribex.rider.api

data class LockInfo(
    val id: String?,
    val file_id: Long?,
    val file_path: String,
    val user_id: Long?,
    val username: String,
    val acquired_at: String,
    val expires_at: String?
)
