package com.example.data.repository

// Id of the local user's own Member row.
const val SELF_ID = "user_self"
