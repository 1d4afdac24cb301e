/*
 * Click handler that stores its member in the shared removing state, overwriting whatever was
 * there.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.ApiMember

internal class RemoveClick(private val member: ApiMember, private val removing: MutableState<ApiMember?>): () -> Unit {
    override fun invoke() {
        removing.value = member
    }
}
