/*
 * Holds the result of a checkout: the acquired and failed counts, and the paths.
 */
package com.jalribex.rider.api

data class CheckoutOutput(
    val acquired: Int,
    val failed: Int,
    val paths: List<String>
)
