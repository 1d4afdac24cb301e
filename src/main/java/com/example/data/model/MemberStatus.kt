/*
 * Enum with two states: a member is active or awaits approval.
 */
package com.example.data.model

enum class MemberStatus {
    ACTIVE,
    PENDING_APPROVAL
}
