package com.example.ui.components

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.data.model.Member
import com.example.data.model.SafeZone
import com.example.data.remote.ApiPhoto
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import java.io.File
import androidx.compose.ui.graphics.Color as ComposeColor
import com.example.data.repository.SELF_ID

private val NETHERLANDS = GeoPoint(52.2, 5.3)
private const val COUNTRY_ZOOM = 7.5
private const val STREET_ZOOM = 16.0
private const val MAX_ZOOM = 19.0

private fun createMapView(context: Context): MapView {
    // This is a process-wide singleton and has to be configured before the MapView is created.
    // Tiles are cached under cacheDir, so the system may clear them.
    Configuration.getInstance().apply {
        load(context, context.getSharedPreferences("osmdroid", Context.MODE_PRIVATE))
        // OpenStreetMap tile servers expect an identifying User-Agent.
        userAgentValue = "FamFinder/1.1 (com.example.mapapp)"
        osmdroidBasePath = File(context.cacheDir, "osmdroid")
        osmdroidTileCache = File(context.cacheDir, "osmdroid/tiles")
    }
    return MapView(context).apply {
        setTileSource(TileSourceFactory.MAPNIK)
        setMultiTouchControls(true)
        // The built-in +/- buttons are hidden; zooming is driven by zoomSteps.
        zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        // Allow zooming into street level even though the view starts at
        // country zoom.
        maxZoomLevel = MAX_ZOOM
        isTilesScaledToDpi = true
        controller.setZoom(COUNTRY_ZOOM)
        controller.setCenter(NETHERLANDS)
    }
}

private fun markerIcon(context: Context, member: Member, selected: Boolean): BitmapDrawable {
    val density = context.resources.displayMetrics.density
    // At density 2, this gives 96px for the selected marker and 80px otherwise.
    val size = ((if (selected) 48 else 40) * density).toInt()
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val radius = size / 2f
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Outer ring: red during SOS, white otherwise.
    paint.color = if (member.isSosActive) Color.RED else Color.WHITE
    canvas.drawCircle(radius, radius, radius, paint)

    // Avatar colour orb inside the ring.
    paint.color = Color.parseColor(member.avatarColorHex)
    if (member.isSosActive) {
        // This forces the orb fully opaque, even if avatarColorHex carries its own alpha.
        paint.alpha = 255
        // The ring is 6dp thick during SOS instead of 3dp, so more red shows.
        canvas.drawCircle(radius, radius, radius - 6f * density, paint)
    } else {
        // Offline members are drawn fainter than online ones.
        paint.alpha = if (member.isOnline) 255 else 130
        canvas.drawCircle(radius, radius, radius - 3f * density, paint)
    }

    // Initial letter.
    paint.alpha = 255
    paint.color = Color.WHITE
    paint.textSize = size * 0.42f
    paint.textAlign = Paint.Align.CENTER
    paint.isFakeBoldText = true
    // ascent is negative, so this shifts the baseline down by half the glyph height to centre the
    // text. With ascent -20 and descent 5, textY is radius + 7.5.
    val textY = radius - (paint.descent() + paint.ascent()) / 2f
    canvas.drawText(member.avatarInitial, radius, textY, paint)

    return BitmapDrawable(context.resources, bitmap)
}

/**
 * A large, recognisable photo pin: amber circle with a camera glyph. When the
 * photo carries a compass heading, a translucent wedge shows the direction it
 * was taken in (the "field of view").
 */
private fun photoMarkerIcon(context: Context, heading: Int?): BitmapDrawable {
    val density = context.resources.displayMetrics.density
    // The wedge radius of 58dp fits inside the 60dp half-size, so the arc is not clipped. At
    // density 3, this is 360px square.
    val size = (60 * density * 2).toInt() // 120dp incl. the direction wedge
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val cx = size / 2f       // wedge / pin anchor centre
    val cy = size / 2f
    val accent = Color.rgb(245, 158, 11) // amber-500
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Direction wedge — only when we actually know where the camera pointed.
    if (heading != null) {
        val wedge = 58f * density
        val path = Path().apply {
            moveTo(cx, cy)
            // Canvas angles start at 3 o'clock and run clockwise, while a compass heading starts
            // at north. The -90 turns north to the top, and -18 with a 36° sweep centres the arc
            // on the heading. For heading 90 (east), the arc runs from -18° to 18°, around 3
            // o'clock.
            arcTo(
                RectF(cx - wedge, cy - wedge, cx + wedge, cy + wedge),
                heading - 90f - 18f, 36f, // ±18° field of view
            )
            close()
        }
        // The same path is filled translucent first, then outlined in solid amber on top.
        paint.style = Paint.Style.FILL
        paint.color = Color.argb(90, 245, 158, 11)
        canvas.drawPath(path, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f * density
        paint.color = accent
        canvas.drawPath(path, paint)
    }

    // Pin badge: white ring, amber disc, camera glyph — centred on the
    // anchor point so the marker anchors (0.5, 0.5) sit on the coordinates.
    paint.style = Paint.Style.FILL
    paint.color = Color.WHITE
    canvas.drawCircle(cx, cy, 22f * density, paint)
    paint.color = accent
    canvas.drawCircle(cx, cy, 19f * density, paint)

    paint.color = Color.WHITE
    // Camera body...
    val body = RectF(cx - 10f * density, cy - 6f * density, cx + 10f * density, cy + 8f * density)
    canvas.drawRoundRect(body, 3f * density, 3f * density, paint)
    // ...and its top bump.
    canvas.drawRect(cx - 4f * density, cy - 9f * density, cx + 4f * density, cy - 5f * density, paint)
    paint.color = accent
    canvas.drawCircle(cx, cy + 1f * density, 4.5f * density, paint)

    return BitmapDrawable(context.resources, bitmap)
}

@Composable
fun OsmMap(
    members: List<Member>,
    selectedMember: Member?,
    centerRequest: Pair<Member, Long>?,
    zoomSteps: Int,
    onMemberSelected: (Member) -> Unit,
    onMapClicked: () -> Unit,
    modifier: Modifier = Modifier,
    photoPin: ApiPhoto? = null,
    onPhotoClicked: () -> Unit = {},
    safeZones: List<SafeZone> = emptyList(),
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val mapView = remember { createMapView(context) }
    // The overlay and marker listeners outlive recompositions, so they read these holders to
    // always call the newest callbacks without being re-registered.
    val latestOnMemberSelected = rememberUpdatedState(onMemberSelected)
    val latestOnMapClicked = rememberUpdatedState(onMapClicked)
    val latestOnPhotoClicked = rememberUpdatedState(onPhotoClicked)

    // Forward lifecycle events so osmdroid pauses and resumes with the screen.
    DisposableEffect(lifecycleOwner, mapView) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Taps on the map itself are reported through onMapClicked.
        val eventsOverlay = MapEventsOverlay(object : MapEventsReceiver {
            override fun singleTapConfirmedHelper(p: GeoPoint?): Boolean {
                latestOnMapClicked.value.invoke()
                return true
            }

            override fun longPressHelper(p: GeoPoint?): Boolean = false
        })
        mapView.overlays.add(eventsOverlay)
        // This undoes both registrations, then releases the map's resources.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            mapView.overlays.remove(eventsOverlay)
            mapView.onDetach()
        }
    }

    // Rebuild the marker overlays whenever the data or selection changes.
    val selectedId = selectedMember?.id
    val pinnedPhotoId = photoPin?.id
    LaunchedEffect(members, selectedId, pinnedPhotoId, safeZones) {
        // Only Marker and zone overlays are cleared, so the MapEventsOverlay added by the effect
        // above stays. The photo pin is a Marker too and is rebuilt below.
        mapView.overlays.removeAll { it is Marker || it is Polygon }
        // Safe zones as green circles of their radius, under the markers.
        safeZones.forEach { zone ->
            mapView.overlays.add(
                Polygon(mapView).apply {
                    points = Polygon.pointsAsCircle(GeoPoint(zone.latitude, zone.longitude), zone.radiusMeters.toDouble())
                    fillPaint.color = Color.argb(40, 22, 163, 74)
                    outlinePaint.color = Color.rgb(22, 163, 74)
                    outlinePaint.strokeWidth = 2f * context.resources.displayMetrics.density
                    title = zone.name
                    setInfoWindow(null)
                },
            )
        }
        members.forEach { member ->
            mapView.overlays.add(
                Marker(mapView).apply {
                    position = GeoPoint(member.latitude, member.longitude)
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                    // Selection is matched by id, so a new Member instance with the same id stays
                    // selected.
                    icon = markerIcon(context, member, member.id == selectedMember?.id)
                    title = member.name
                    // No default info window; a click selects the member.
                    setInfoWindow(null)
                    setOnMarkerClickListener { _, _ ->
                        latestOnMemberSelected.value.invoke(member)
                        true
                    }
                },
            )
        }
        // The map's extra photo pin: a large, unmistakable amber marker with
        // a camera glyph and direction wedge so it stands out from members.
        val photoLat = photoPin?.lat
        val photoLng = photoPin?.lng
        // The pin needs both coordinates. A null heading still shows the pin, just without a
        // wedge.
        if (photoLat != null && photoLng != null) {
            mapView.overlays.add(
                Marker(mapView).apply {
                    position = GeoPoint(photoLat, photoLng)
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                    icon = photoMarkerIcon(context, photoPin?.heading)
                    title = "Foto"
                    setInfoWindow(null)
                    setOnMarkerClickListener { _, _ ->
                        latestOnPhotoClicked.value.invoke()
                        true
                    }
                },
            )
        }
        // Changes to the overlay list do not redraw on their own.
        mapView.invalidate()
    }

    // The first time the current user shows up, centre the map on them
    // zoomed in to street level.
    val centeredOnSelf = remember { mutableStateOf(false) }
    val self = members.firstOrNull { it.id == SELF_ID }
    // Keyed on presence, not position, so later location updates for self do not re-run this.
    // centeredOnSelf also stops a re-centre when self drops out and comes back, but it resets if
    // this composable leaves composition.
    LaunchedEffect(self != null) {
        if (self != null && !centeredOnSelf.value) {
            centeredOnSelf.value = true
            mapView.controller.apply {
                setZoom(STREET_ZOOM)
                setCenter(GeoPoint(self.latitude, self.longitude))
            }
        }
    }

    // Fly to the requested member.
    LaunchedEffect(centerRequest) {
        // A null request does nothing. Because the key is the whole Pair, a new Long re-triggers a
        // fly-to even for the same member.
        val request = centerRequest ?: return@LaunchedEffect
        val member = request.first
        // This only ever zooms in, so a user already closer than street level keeps their zoom.
        if (mapView.zoomLevelDouble < STREET_ZOOM) {
            mapView.controller.setZoom(STREET_ZOOM)
        }
        mapView.controller.animateTo(GeoPoint(member.latitude, member.longitude))
    }

    // Each change of zoomSteps zooms the map one level in or out.
    val appliedZoomSteps = remember { intArrayOf(zoomSteps) }
    // Only the direction of the change counts: going from 3 to 5 zooms in a single level, not two.
    // appliedZoomSteps starts equal to zoomSteps, so the first run changes nothing.
    LaunchedEffect(zoomSteps) {
        if (zoomSteps > appliedZoomSteps[0]) mapView.controller.zoomIn()
        if (zoomSteps < appliedZoomSteps[0]) mapView.controller.zoomOut()
        appliedZoomSteps[0] = zoomSteps
    }

    Box(modifier = modifier) {
        AndroidView(factory = { mapView }, modifier = Modifier.fillMaxSize())

        // Attribution for the OpenStreetMap tiles; tapping opens the copyright page.
        Surface(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 16.dp, top = 76.dp)
                .clickable {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://www.openstreetmap.org/copyright")),
                    )
                },
            color = ComposeColor.White.copy(alpha = 0.85f),
        ) {
            Text("© OpenStreetMap contributors")
        }
    }
}
