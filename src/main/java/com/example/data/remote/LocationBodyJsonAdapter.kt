/*
 * Converts LocationBody to and from a JSON object with the keys lat, lng, accuracy and battery.
 * Reading fills four local values and records in a bit mask which of accuracy and battery
 * appeared. It then builds the object either with the plain constructor or, when one of those keys
 * is absent, with the Kotlin defaults constructor, which is found by reflection and cached in
 * constructorRef. Writing emits all four keys in that order.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LocationBodyJsonAdapter(moshi: Moshi) : JsonAdapter<LocationBody>() {
  /**
   * Key order here sets the indexes selectName returns: 0 lat, 1 lng, 2 accuracy, 3 battery.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng", "accuracy",
      "battery")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "lat")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "accuracy")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "battery")

  @Volatile
  private var constructorRef: Constructor<LocationBody>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LocationBody").append(')') }

  override fun fromJson(reader: JsonReader): LocationBody? {
    var latValue: Double? = null
    var lngValue: Double? = null
    var accuracyValue: Double? = null
    var batteryValue: Int? = null
    // Every bit starts set, meaning use the default. Reading accuracy clears bit 2 and reading
    // battery clears bit 3, while bits 0 and 1 for lat and lng are never cleared.
    var mask = 0b1111_1111_1111_1111_1111_1111_1111_1111.toInt()
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for lat throws at once, but a missing lat is only reported after the object
        // ends.
        0 -> {
          latValue = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("lat", "lat", reader)
        }
        1 -> {
          lngValue = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("lng", "lng", reader)
        }
        // An explicit null is kept and still clears the bit, so it overrides the default instead
        // of falling back to it.
        2 -> {
          accuracyValue = nullableDoubleAdapter.fromJson(reader)
          mask = mask and 0b1111_1111_1111_1111_1111_1111_1111_1011.toInt()
        }
        3 -> {
          batteryValue = nullableIntAdapter.fromJson(reader)
          mask = mask and 0b1111_1111_1111_1111_1111_1111_1111_0111.toInt()
        }
      }
    }
    reader.endObject()
    // Matches only when both optional keys were read. Example: lat, lng and accuracy alone leave
    // the mask ending in 1011, which takes the reflective path with bit 3 set, so battery gets its
    // default.
    if (mask == 0b1111_1111_1111_1111_1111_1111_1111_0011.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LocationBody(
          lat = latValue ?: throw Util.missingProperty("lat", "lat", reader),
          lng = lngValue ?: throw Util.missingProperty("lng", "lng", reader),
          accuracy = accuracyValue,
          battery = batteryValue
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: LocationBody::class.java.getDeclaredConstructor(
          Double::class.java, Double::class.java, Double::class.javaObjectType,
          Int::class.javaObjectType, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          latValue ?: throw Util.missingProperty("lat", "lat", reader),
          lngValue ?: throw Util.missingProperty("lng", "lng", reader),
          accuracyValue,
          batteryValue,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: LocationBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lat")
    doubleAdapter.toJson(writer, value.lat)
    writer.name("lng")
    doubleAdapter.toJson(writer, value.lng)
    writer.name("accuracy")
    nullableDoubleAdapter.toJson(writer, value.accuracy)
    writer.name("battery")
    nullableIntAdapter.toJson(writer, value.battery)
    writer.endObject()
  }
}
