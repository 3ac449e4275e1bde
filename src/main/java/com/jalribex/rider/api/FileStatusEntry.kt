/*
 * Holds one file's status, with an optional lock holder, ownership flag and version.
 */
package com.jalribex.rider.api

data class FileStatusEntry(
    val path: String,
    val status: String,
    val locked_by: String?,
    val is_owned: Boolean?,
    val version: Int?
)
