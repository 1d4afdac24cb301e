/*
 * Pairs a required family with its members, which are empty by default.
 */
package com.example.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FamilyResponse(
  val family: ApiFamily,
  val members: List<ApiMember> = emptyList(),
)
