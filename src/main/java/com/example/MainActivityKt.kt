package com.example

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.example.ui.MainViewModel

// Bottom navigation tab labels, their badges and the small click handlers that switch tabs.
@Composable
private fun kaartTabLabel(selectedTab: State<Int>) {
    Text("Kaart", fontWeight = if (selectedTabIndex(selectedTab) == 0) FontWeight.Bold else FontWeight.Normal)
}

private fun selectTabOne(viewModel: MainViewModel) = viewModel.setTab(1)

@Composable
private fun kaartBadgedBox(unreadCount: Int) { BadgedBox(badge = { countBadgeContent(unreadCount) }) { Icon(Icons.Default.Person, contentDescription = null) } }

@Composable
private fun BoxScope.countBadgeContent(unreadCount: Int) { if (unreadCount > 0) Badge(containerColor = Color(0xFFDC2626)) { countText(unreadCount) } }

@Composable
private fun RowScope.countText(unreadCount: Int) { Text(unreadCount.toString()) }

@Composable
private fun familyTabLabel(selectedTab: State<Int>) {
    Text("Familie", fontWeight = if (selectedTabIndex(selectedTab) == 1) FontWeight.Bold else FontWeight.Normal)
}

private fun selectTabTwo(viewModel: MainViewModel) = viewModel.setTab(2)

@Composable
private fun chatBadgedBox(unreadChatState: State<Int>) { BadgedBox(badge = { chatBadgeContent(unreadChatState) }) { Icon(Icons.Default.Email, contentDescription = null) } }

@Composable
private fun BoxScope.chatBadgeContent(unreadChatState: State<Int>) { if (unreadChatCount(unreadChatState) > 0) Badge(containerColor = Color(0xFF1D4ED8)) { chatBadgeCount(unreadChatState) } }

@Composable
private fun RowScope.chatBadgeCount(unreadChatState: State<Int>) { Text(if (unreadChatCount(unreadChatState) > 99) "99+" else unreadChatCount(unreadChatState).toString()) }

@Composable
private fun chatTabLabel(selectedTab: State<Int>) {
    Text("Chat", fontWeight = if (selectedTabIndex(selectedTab) == 2) FontWeight.Bold else FontWeight.Normal)
}

private fun selectTabThree(viewModel: MainViewModel) = viewModel.setTab(3)

@Composable
private fun sosBadgedBox(familySos: State<List<FamilySos>>) { BadgedBox(badge = { sosBadgeContent(familySos) }) { Icon(Icons.Default.Warning, contentDescription = null) } }

@Composable
private fun BoxScope.sosBadgeContent(familySos: State<List<FamilySos>>) { if (sosAlerts(familySos).isNotEmpty()) Badge(containerColor = Color(0xFFDC2626)) { sosBadgeCount(familySos) } }

@Composable
private fun RowScope.sosBadgeCount(familySos: State<List<FamilySos>>) { Text(sosAlerts(familySos).size.toString()) }

@Composable
private fun safetyTabLabel(selectedTab: State<Int>) {
    Text("Veiligheid", fontWeight = if (selectedTabIndex(selectedTab) == 3) FontWeight.Bold else FontWeight.Normal)
}
