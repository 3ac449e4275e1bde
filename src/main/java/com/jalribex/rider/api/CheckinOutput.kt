/*
 * Holds the result of a check-in: the committed count and a commit hash.
 */
package com.jalribex.rider.api

data class CheckinOutput(
    val committed: Int,
    val commit_hash: String
)
