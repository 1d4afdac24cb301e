/*
 * Defines the four roles a member or join request can hold.
 */
package com.example.data.model

enum class MemberRole {
    HEAD_OF_FAMILY,
    PARENT,
    CHILD,
    FRIEND
}
