package com.example.photo

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Kijkrichting van het toestel (0..360°, 0 = noord) uit de rotatiesensor, zolang hij loopt.
 * Zonder sensor of voordat er een meting is, is de richting onbekend (null).
 */
class Compass(context: Context) : SensorEventListener {

    private val sensors = context.getSystemService(SensorManager::class.java)
    @Volatile private var azimuth: Float? = null

    fun start() {
        azimuth = null
        val rotation = sensors?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) ?: return
        sensors.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI)
    }

    fun stop() {
        sensors?.unregisterListener(this)
    }

    fun heading(): Float? = azimuth

    override fun onSensorChanged(event: SensorEvent) {
        val matrix = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(matrix, event.values)
        val orientation = FloatArray(3)
        SensorManager.getOrientation(matrix, orientation)
        azimuth = ((Math.toDegrees(orientation[0].toDouble()) + 360.0) % 360.0).toFloat()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}
