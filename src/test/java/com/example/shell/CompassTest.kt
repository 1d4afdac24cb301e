/*
 * Feeds rotation-vector events to a Compass through Robolectric's shadow sensor manager and checks
 * the heading it derives. The shadow sensor is registered when the test class is built, before
 * Compass.start, so start can find it. After start the heading stays null until an event arrives,
 * and a stop followed by a new start clears it again.
 */
package com.example.shell

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.photo.Compass
import kotlin.math.cos
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The heading of a photo comes from the phone's rotation sensor. */
@RunWith(AndroidJUnit4::class)
class CompassTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val sensors = context.getSystemService(SensorManager::class.java)
    private val rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR).also { shadowOf(sensors).addSensor(it) }

    /** The phone lying flat, its top turned [degrees] clockwise from north. */
    private fun turn(degrees: Double) {
        // A turn about the vertical axis is the quaternion (0, 0, sin(θ/2), cos(θ/2)), negated so
        // that a clockwise turn gives a positive heading; at 90 degrees half is −π/4, so z ≈
        // −0.707 and w ≈ 0.707.
        val half = Math.toRadians(-degrees) / 2
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(rotation, floatArrayOf(0f, 0f, sin(half).toFloat(), cos(half).toFloat())).build(),
        )
    }

    @Test
    fun headingIsTheDirectionTheTopPointsToFromZeroTo360() {
        val compass = Compass(context)
        compass.start()
        assertNull(compass.heading())
        turn(90.0)
        // Half a degree of tolerance absorbs float rounding in the conversion.
        assertEquals(90f, compass.heading()!!, 0.5f)
        // At 270 the heading must stay in the 0–360 range rather than come out negative.
        turn(270.0)
        assertEquals(270f, compass.heading()!!, 0.5f)
        compass.stop()
        compass.start()
        assertNull(compass.heading())
    }
}
