/*
 * Identifies a user by username and role; email may be null.
 */
package com.jalribex.rider.api

data class UserInfo(
    val username: String,
    val email: String?,
    val role: String
)
