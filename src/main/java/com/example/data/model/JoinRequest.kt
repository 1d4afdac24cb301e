/*
 * Immutable request to join, carrying a requested role and phone; requestedAt defaults to
 * construction time.
 */
package com.example.data.model

data class JoinRequest(
    val id: String,
    val name: String,
    val role: MemberRole,
    val phone: String,
    val requestedAt: Long = System.currentTimeMillis(),
    val message: String = "Wil graag lid worden van de familie op FamFinder"
)
