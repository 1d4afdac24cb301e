package com.example.auth

import com.example.ui.auth.passwordProblem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PasswordRuleTest {
    @Test
    fun passwordNeedsTenCharactersAndAtMost72Bytes() {
        assertEquals("Kies een wachtwoord van minimaal 10 tekens.", passwordProblem("123456789"))
        assertNull(passwordProblem("1234567890"))
        // The upper limit counts UTF-8 bytes: 36 times "é" is 72 bytes, 37 times is too long.
        assertNull(passwordProblem("é".repeat(36)))
        assertEquals("Dit wachtwoord is te lang (maximaal 72 bytes).", passwordProblem("é".repeat(37)))
    }
}
