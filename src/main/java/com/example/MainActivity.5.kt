package com.example

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.MainViewModel
import com.example.ui.auth.SessionState
import com.example.ui.auth.SessionViewModel
import com.example.ui.screens.AvatarCircle
import com.example.ui.avatarColorFor
import com.example.ui.avatarLabel

@Composable
private fun RowScope.TopBarActions(
    sessionViewModel: SessionViewModel,
    mainViewModel: MainViewModel,
    sessionMenuOpen: MutableState<Boolean>,
    active: SessionState.Active,
) {
    // The session error is cleared before the menu opens, so the menu starts without an error left
    // from an earlier attempt.
    IconButton(
        onClick = remember(sessionViewModel) {
            {
                sessionViewModel.clearError()
                sessionMenuOpen.value = true
            }
        },
        modifier = Modifier.testTag("topbar_account_button"),
    ) {
        AvatarCircle(
            avatarColorFor(active.user.id, active.user.avatarColor),
            avatarLabel(active.user.name, active.user.avatarEmoji),
            32,
        )
    }
    IconButton(
        onClick = remember(mainViewModel) {
            { mainViewModel.openSosDialog() }
        },
        modifier = Modifier.testTag("topbar_sos_button"),
    ) {
        Icon(
            imageVector = Icons.Default.Warning,
            contentDescription = "SOS",
            tint = MaterialTheme.colorScheme.error,
        )
    }
}

// Tab indices: 0 = map, 1 = family, 2 = chat, 3 = safety.
@Composable
private fun BottomNavigationBar(
    mainViewModel: MainViewModel,
    selectedTabState: State<Int>,
    familyCount: Int,
    chatMutedState: State<Boolean>,
    hazardFlashCountState: State<Int>,
) {
    NavigationBar(
        containerColor = MaterialTheme.colorScheme.surface,
        tonalElevation = 8.dp,
    ) {
        // The index passed to setTab and the one compared in selected must match the index checked
        // in MapTabLabel; the same pairing holds for the other three tabs.
        NavigationBarItem(
            selected = selectedTabState.value == 0,
            onClick = remember(mainViewModel) { { mainViewModel.setTab(0) } },
            icon = { MapTabIcon() },
            label = { MapTabLabel(tabState = selectedTabState) },
            modifier = Modifier.testTag("nav_tab_map"),
            colors = NavigationBarItemDefaults.colors(
                indicatorColor = MaterialTheme.colorScheme.primaryContainer,
            ),
        )
        NavigationBarItem(
            selected = selectedTabState.value == 1,
            onClick = remember(mainViewModel) { { mainViewModel.openFamilyTab() } },
            icon = { FamilyTabBadge(count = familyCount) },
            label = { FamilyTabLabel(tabState = selectedTabState) },
            modifier = Modifier.testTag("nav_tab_family"),
            colors = NavigationBarItemDefaults.colors(
                indicatorColor = MaterialTheme.colorScheme.primaryContainer,
            ),
        )
        NavigationBarItem(
            selected = selectedTabState.value == 2,
            onClick = remember(mainViewModel) { { mainViewModel.openChatTab() } },
            icon = { ChatTabIcon(chatMutedState = chatMutedState) },
            label = { ChatTabLabel(tabState = selectedTabState) },
            modifier = Modifier.testTag("nav_tab_chat"),
            colors = NavigationBarItemDefaults.colors(
                indicatorColor = MaterialTheme.colorScheme.primaryContainer,
            ),
        )
        NavigationBarItem(
            selected = selectedTabState.value == 3,
            onClick = remember(mainViewModel) { { mainViewModel.openSafetyTab() } },
            icon = {
                SafetyTabIcon(
                    hazardFlashCountState = hazardFlashCountState,
                )
            },
            label = { SafetyTabLabel(tabState = selectedTabState) },
            modifier = Modifier.testTag("nav_tab_safety"),
            colors = NavigationBarItemDefaults.colors(
                indicatorColor = MaterialTheme.colorScheme.primaryContainer,
            ),
        )
    }
}

@Composable
private fun MapTabIcon() {
    Icon(Icons.Default.Place, contentDescription = "Map")
}

@Composable
private fun SafetyTabIcon(
    hazardFlashCountState: State<Int>,
) {
    // The state is read here rather than in BottomNavigationBar, so a change in the hazard count
    // recomposes only this icon.
    val hazardCount = hazardFlashCountState.value
    BadgedBox(
        badge = {
            if (hazardCount > 0) {
                Badge {
                    Text(hazardCount.toString())
                }
            }
        },
    ) {
        Icon(
            imageVector = Icons.Filled.Warning,
            contentDescription = "Safety",
            tint = if (hazardCount != 0) {
                MaterialTheme.colorScheme.error
            } else {
                LocalContentColor.current
            },
        )
    }
}

@Composable
private fun ChatTabIcon(chatMutedState: State<Boolean>) {
    Icon(Icons.Default.Email, contentDescription = "Chat")
}

@Composable
private fun MapTabLabel(tabState: State<Int>) = BottomTabLabel("Map", tabState.value == 0)

@Composable
private fun ChatTabLabel(tabState: State<Int>) = BottomTabLabel("Chat", tabState.value == 2)

@Composable
private fun SafetyTabLabel(tabState: State<Int>) = BottomTabLabel("Safety", tabState.value == 3)

@Composable
private fun FamilyTabLabel(tabState: State<Int>) =
    BottomTabLabel("Family", tabState.value == 1)

@Composable
private fun RowScope.FamilyTabBadge(count: Int) {
    // At 30 or more the badge shows "MAX" instead of a number; below 30 no badge is drawn at all.
    BadgedBox(
        badge = {
            if (count >= 30) {
                Badge { Text("MAX") }
            }
        },
    ) {
        Icon(Icons.Default.Group, contentDescription = "Family")
    }
}

@Composable
private fun BottomTabLabel(label: String, selected: Boolean) {
    // The selected tab is Bold and the others SemiBold, so the weight changes but the label never
    // goes below SemiBold. maxLines = 1 keeps each label on one line.
    Text(
        text = label,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
        maxLines = 1,
    )
}

@Composable
private fun tabCountLabel(count: Int) {
    // Shows the count against the fixed 30, for example 12 gives "12/30"; 30 is the same figure at
    // which FamilyTabBadge switches to "MAX".
    Text(
        text = "$count/30",
        modifier = Modifier
            .padding(horizontal = 4.dp, vertical = 1.dp),
        color = Color(0xFF16A34A),
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
    )
}
