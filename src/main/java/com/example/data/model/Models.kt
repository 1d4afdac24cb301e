/*
 * Defines one shared constant, the upper limit of family members: 30.
 */
package com.example.data.model

const val MAX_FAMILY_MEMBERS = 30
