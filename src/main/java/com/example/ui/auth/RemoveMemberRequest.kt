/*
 * Asks the session's api to remove the member with the given id.
 */
package com.example.ui.auth

import com.example.data.remote.OkResponse

internal suspend fun SessionViewModel.removeMemberRequest(memberId: Long): OkResponse = api.removeMember(memberId)
