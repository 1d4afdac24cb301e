package com.example.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.activity.compose.setContent
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config


class ExperimentTest : com.example.AppTest() {

    private fun run(name: String, content: @androidx.compose.runtime.Composable () -> Unit) {
        println("CASE $name")
        rule.runOnUiThread { rule.activity.setContent { content() } }
        try { rule.waitForIdle(); println("CASE $name IDLE") } catch (e: Throwable) { println("CASE $name LOOP") }
    }

    @Test fun alertWithField() = run("alert+field") {
        var t by remember { mutableStateOf("") }
        AlertDialog(onDismissRequest = {}, confirmButton = { TextButton({}) { Text("ok") } },
            text = { Column { Text("x"); OutlinedTextField(t, { t = it }) } })
    }
    @Test fun alertWithFieldWide() = run("alert+field wide") {
        var t by remember { mutableStateOf("") }
        AlertDialog(onDismissRequest = {}, confirmButton = { TextButton({}) { Text("ok") } },
            text = { Column { Text("x"); OutlinedTextField(t, { t = it }) } },
            properties = DialogProperties(usePlatformDefaultWidth = false))
    }
    @Test fun dialogWithField() = run("dialog+field") {
        var t by remember { mutableStateOf("") }
        Dialog(onDismissRequest = {}) { Column { Text("x"); OutlinedTextField(t, { t = it }) } }
    }
}
