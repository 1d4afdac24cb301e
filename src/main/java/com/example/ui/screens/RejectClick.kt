/*
 * Click handler that writes its member into the shared removing state, replacing any previous
 * value.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.ApiMember

internal class RejectClick(private val member: ApiMember, private val removing: MutableState<ApiMember?>): () -> Unit {
    override fun invoke() {
        removing.value = member
    }
}
