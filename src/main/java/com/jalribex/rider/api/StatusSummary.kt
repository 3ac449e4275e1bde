/*
 * Counts files by state, including files whose locks belong to others.
 */
package com.jalribex.rider.api

data class StatusSummary(
    val modified: Int,
    val new: Int,
    val deleted: Int,
    val locked_by_others: Int
)
