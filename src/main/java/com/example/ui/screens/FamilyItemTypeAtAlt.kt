package com.example.ui.screens

import com.example.data.remote.ApiMember

/**
 * Maps a list index to the content type of the member there; index must lie within items.
 */
class FamilyItemTypeAtAlt(
    private val contentType: (ApiMember) -> Any?,
    private val items: List<ApiMember>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
