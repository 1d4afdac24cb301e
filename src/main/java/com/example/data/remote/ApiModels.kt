/*
 * Defines the string constants used for member roles and member status values.
 */
package com.example.data.remote

const val ROLE_HEAD = "HEAD_OF_FAMILY"
const val ROLE_PARENT = "PARENT"
const val ROLE_CHILD = "CHILD"
const val ROLE_FRIEND = "FRIEND"

const val STATUS_ACTIVE = "ACTIVE"
const val STATUS_PENDING = "PENDING_APPROVAL"
