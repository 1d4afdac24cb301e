package com.example

import android.Manifest
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.Member
import com.example.ui.MainViewModel
import com.example.ui.auth.SessionState
import com.example.ui.auth.SessionViewModel

private fun onLocationPermissionsResult(
    model: MainViewModel,
    permissions: Map<String, Boolean>
) {
    // "== true" treats a missing key the same as a denied one, since the map lookup returns null
    // for it.
    val fine = permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true
    val coarse = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true
    // Either grant is enough. A coarse-only grant still triggers the fetch, and nothing happens
    // when both are denied.
    if (fine || coarse) {
        model.fetchRealDeviceLocation()
    }
}

/**
 * Undoes one level per call: a selected member is cleared first, and the tab is reset to 0 only
 * when nothing is selected. Nothing changes when no member is selected and the tab is already 0.
 */
private fun clearSelectionOrTab(
    model: MainViewModel,
    selectedMember: State<Member?>,
    selectedTab: State<Int>
) {
    if (selectedMember.value != null) {
        model.selectMember(null)
    } else if (selectedTab.value != 0) {
        model.setTab(0)
    }
}

// ─── Top App Bar ──────────────────────────────────────────────────────────────

@Composable
private fun SpotFamAppTopBar(
    pendingRequests: Int,
    sessionViewModel: SessionViewModel,
    model: MainViewModel,
    isLayoutEditor: MutableState<Boolean>,
    active: SessionState.Active,
) {
    // The title row holds the logo, name, badge and dot, and the actions slot holds the session
    // controls.
    CenterAlignedTopAppBar(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(id = R.drawable.famfinder_logo),
                    contentDescription = "FamFinder-logo",
                    modifier = Modifier.size(34.dp)
                )
                Spacer(Modifier.width(8.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "FamFinder",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 19.sp,
                            fontWeight = FontWeight.Black
                        )
                        Spacer(Modifier.width(6.dp))
                        // The fixed light-green surface is the background of the badge's rounded
                        // 4dp corners.
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = Color(0xFFDCFCE7)
                        ) {
                            PendingRequestsBadge(pendingRequests)
                        }
                    }

                }
                Spacer(Modifier.width(8.dp))
                // clip comes before background, so the fill is drawn inside the circle rather than
                // as an 8dp square.
                Box(
                    Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF16A34A))
                )
            }
        },
        actions = {
            SessionHeaderActions(
                sessionViewModel = sessionViewModel,
                model = model,
                isLayoutEditor = isLayoutEditor,
                active = active
            )
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
    )
}
