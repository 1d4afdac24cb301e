/*
 * Turns a per-member key function into a key lookup by list index.
 */
package com.example.ui.screens

import com.example.data.remote.ApiMember

class FamilyItemKeyAt(
    private val key: (ApiMember) -> Any,
    private val items: List<ApiMember>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
