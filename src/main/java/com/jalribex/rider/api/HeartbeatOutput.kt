/*
 * Holds the single extended value returned by a heartbeat request.
 */
package com.jalribex.rider.api

data class HeartbeatOutput(
    val extended: Long
)
