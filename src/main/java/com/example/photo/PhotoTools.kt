package com.example.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.location.Location
import android.media.ExifInterface
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Foto's klaarmaken voor een bericht: schalen, draaien volgens de EXIF-oriëntatie,
 * en locatie, kijkrichting en tijdstip bepalen.
 */
object PhotoTools {

    private const val MAX_SIDE = 1600
    private const val JPEG_QUALITY = 82

    /**
     * Maakt een verzendbare foto van een URI — OP EEN ACHTERGROND (IO-dispatcher).
     *
     * @param deviceLocation fallback als de FOTO geen GPS draagt.
     * @param compassHeading fallback-kijkrichting: alleen gebruikt bij een net gemaakte foto
     *   ([justTaken]) zónder EXIF-richting, en alleen als er een locatie bekend is.
     * @param justTaken true = net gemaakt in onze camera: alleen dán wordt bij een ontbrekende
     *   EXIF-datum "nu" als tijdstip gebruikt. Bij alle andere bronnen blijft het tijdstip dan leeg.
     */
    suspend fun prepare(
        context: Context,
        uri: Uri,
        deviceLocation: Location?,
        compassHeading: Float?,
        justTaken: Boolean,
    ): PreparedPhoto = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver

        // EXIF uitlezen: locatie, kijkrichting, oriëntatie en tijdstip.
        // Een onleesbare EXIF mag nooit de hele foto laten mislukken.
        val exif = runCatching {
            // ExifInterface consumes the stream, so a fresh stream is opened here and for each
            // decode pass below. A null stream or any read error leaves exif null.
            resolver.openInputStream(uri)?.use { ExifInterface(it) }
        }.getOrNull()
        val photoLoc = FloatArray(2)
        // A fix of exactly 0,0 is treated as no location at all.
        val hasExifLocation = exif?.getLatLong(photoLoc) == true &&
            !(photoLoc[0] == 0f && photoLoc[1] == 0f)
        // Kijkrichting uit de EXIF; alleen geldig binnen 0..360.
        val exifDirection = exif?.getAttributeDouble("GPSImgDirection", -1.0) ?: -1.0
        // Values outside 0..360, including the -1 default for a missing tag, become null.
        val photoDirection = exifDirection.takeIf { it in 0.0..360.0 }
        val orientation =
            exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                ?: ExifInterface.ORIENTATION_NORMAL
        val dateTag = exif?.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
            ?: exif?.getAttribute(ExifInterface.TAG_DATETIME)

        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // With inJustDecodeBounds only the size is read. If the data is not an image or the stream
        // is null, the sizes stay at or below zero.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("geen afbeelding")

        // Meteen al klein decoderen (machten van 2) om geheugen te sparen;
        // daarna nog netjes op maat.
        var sampleSize = 1
        // Halves only while the result still reaches MAX_SIDE, so the decoded longest side never
        // drops below it. Example: 6000 px gives sampleSize 2 (3000 px), since 6000/4 = 1500 would
        // be too small.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2
        }
        val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val decoded = resolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, decodeOptions)
        } ?: throw IOException("niet te lezen")

        // Schalen (alleen omlaag) + draaien/spiegelen volgens de EXIF-rotatie.
        val scale = minOf(1f, MAX_SIDE / Math.max(decoded.width, decoded.height).toFloat())
        // For a 3000 px longest side the scale is 1600/3000 ≈ 0.53. Images already within MAX_SIDE
        // keep scale 1.
        val matrix = Matrix().apply {
            postScale(scale, scale)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> postRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> postRotate(270f)
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> postScale(-1f, 1f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> postScale(1f, -1f)
            }
        }
        // A single filtered pass applies both scale and orientation. With a 90 or 270 rotation,
        // width and height swap.
        val scaled = Bitmap.createBitmap(
            decoded, 0, 0, decoded.width, decoded.height, matrix, true,
        )

        val out = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)

        // Locatie: eerst uit de EXIF van de foto, anders de locatie van het toestel.
        val lat: Double?
        val lng: Double?
        val accuracy: Int?
        val locSource: String?
        if (hasExifLocation) {
            lat = round6(photoLoc[0].toDouble())
            lng = round6(photoLoc[1].toDouble())
            // EXIF heeft geen horizontale nauwkeurigheid.
            accuracy = null
            locSource = "photo"
        } else if (deviceLocation != null) {
            lat = round6(deviceLocation.latitude)
            lng = round6(deviceLocation.longitude)
            // Device accuracy is rounded to whole meters.
            accuracy = deviceLocation.accuracy.roundToInt()
            locSource = "device"
        } else {
            lat = null
            lng = null
            accuracy = null
            locSource = null
        }
        // Kijkrichting alleen bij een bekende locatie: eerst uit de EXIF, anders
        // (alleen bij een net gemaakte foto) uit het kompas.
        val heading: Int? = if (lat != null) {
            // A stored 360 becomes 0. The mod keeps compass values in range, so -10 becomes 350.
            photoDirection?.let { it.roundToInt() % 360 }
                ?: if (justTaken) compassHeading?.roundToInt()?.mod(360) else null
        } else {
            null
        }

        // Moment: EXIF-datum eerst. Zonder EXIF-datum alleen "nu" voor een net gemaakte foto;
        // andere bronnen zonder datum krijgen GEEN tijdstip.
        val takenAt = dateTag?.let { exifToUtc(it) } ?: if (justTaken) utc.format(Date()) else null

        PreparedPhoto(out.toByteArray(), scaled, lat, lng, accuracy, heading, locSource, takenAt)
    }

    /**
     * Used by exifToUtc and the "now" timestamp, so both strings have the same layout without a
     * zone suffix. A new formatter each time: SimpleDateFormat is not thread-safe.
     */
    private val utc get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** EXIF-datum "yyyy:MM:dd HH:mm:ss" (lokale tijd) -> UTC als "yyyy-MM-dd HH:mm:ss". */
    internal fun exifToUtc(tag: String): String? = runCatching {
        // EXIF dates carry no zone, so the tag is parsed in the device's default time zone. A
        // parse failure yields null.
        val local = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ROOT).parse(tag) ?: return null
        utc.format(local)
    }.getOrNull()

    /** Zes decimalen (~11 cm). */
    internal fun round6(v: Double): Double = (v * 1_000_000).roundToInt() / 1_000_000.0

    /** Decodeert JPEG-bytes tot een afbeelding. */
    fun decode(bytes: ByteArray): Bitmap? =
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}

/**
 * Kijkrichting als tekst: een van de 8 hoofdrichtingen plus het aantal graden.
 */
fun headingLabel(heading: Int): String {
    val nl = listOf("N", "NO", "O", "ZO", "Z", "ZW", "W", "NW")
    // Adding 22 centres each 45° sector: 22 gives N, 23 gives NO, 338 wraps to N.
    return "kijkrichting ${nl[(heading + 22) / 45 % 8]} ($heading°)"
}
