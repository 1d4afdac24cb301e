/*
 * Converts ApiLocation to and from JSON, reading accuracy and battery as nullable values. fromJson
 * collects fields into nullable locals and records in mask0 which defaulted parameters appeared.
 * If both appeared it calls the constructor directly; otherwise it calls Kotlin's synthetic
 * defaults constructor through reflection and caches it in constructorRef. toJson writes all seven
 * keys in declaration order.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ApiLocationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ApiLocation>() {
  /**
   * The indices 0 to 6 from selectName follow this order, which is also the constructor parameter
   * order that the mask bits refer to.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "name", "lat", "lng", "accuracy", "battery", "updated_at")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
      "userId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "lat")

  /**
   * The boxed type lets a JSON null come back as null, which the accuracy and battery branches
   * accept without throwing.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "accuracy")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "battery")

  @Volatile
  private var constructorRef: Constructor<ApiLocation>? = null

  /**
   * 33 is the length of GeneratedJsonAdapter(ApiLocation).
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ApiLocation").append(')') }

  override fun fromJson(reader: JsonReader): ApiLocation {
    var userId: Long? = null
    var name: String? = null
    var lat: Double? = null
    var lng: Double? = null
    var accuracy: Double? = null
    var battery: Int? = null
    var updatedAt: String? = null
    // All bits start set; a bit still set at the end tells the defaults constructor to use the
    // default for the parameter at that index.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> userId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id",
            reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> lat = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "lat", reader)
        3 -> lng = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lng", "lng", reader)
        4 -> {
          accuracy = nullableDoubleAdapter.fromJson(reader)
          // Clears bit 4 (0x10), accuracy's parameter index, even when the JSON value is null.
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          battery = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt",
            "updated_at", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffcf is -1 with bits 4 and 5 cleared, so both the accuracy and battery keys appeared.
    // Example: only accuracy present leaves 0xffffffef, control falls to the reflective path, and
    // battery takes its default.
    if (mask0 == 0xffffffcf.toInt()) {
      // All parameters with defaults were present, so the constructor can be called directly
      return ApiLocation(
          userId = userId ?: throw Util.missingProperty("userId", "user_id", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
          lng = lng ?: throw Util.missingProperty("lng", "lng", reader),
          accuracy = accuracy,
          battery = battery,
          updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updated_at", reader)
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val constructor = this.constructorRef ?: ApiLocation::class.java.getDeclaredConstructor(
        Long::class.javaPrimitiveType,
        String::class.java,
        Double::class.javaPrimitiveType,
        Double::class.javaPrimitiveType,
        Double::class.javaObjectType,
        Int::class.javaObjectType,
        String::class.java,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER
    ).also {
        // Later calls skip getDeclaredConstructor; the signature is the seven properties plus an
        // Int mask and the marker type.
        this.constructorRef = it
    }
    // Required fields still throw missingProperty here. mask0 fills the Int slot and null fills
    // the marker slot, so any of accuracy and battery whose bit is still set gets its default
    // null.
    return constructor.newInstance(
        userId ?: throw Util.missingProperty("userId", "user_id", reader), // 0
        name ?: throw Util.missingProperty("name", "name", reader), // 1
        lat ?: throw Util.missingProperty("lat", "lat", reader), // 2
        lng ?: throw Util.missingProperty("lng", "lng", reader), // 3
        accuracy, // 4
        battery, // 5
        updatedAt ?: throw Util.missingProperty("updatedAt", "updated_at", reader), // 6
        mask0, // 7
        null // 8
    )
  }

  override fun toJson(writer: JsonWriter, value_: ApiLocation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    longAdapter.toJson(writer, value_.userId)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("lat")
    doubleAdapter.toJson(writer, value_.lat)
    writer.name("lng")
    doubleAdapter.toJson(writer, value_.lng)
    writer.name("accuracy")
    // Whether a null accuracy or battery still emits its key depends on the writer's
    // serializeNulls setting.
    nullableDoubleAdapter.toJson(writer, value_.accuracy)
    writer.name("battery")
    nullableIntAdapter.toJson(writer, value_.battery)
    writer.name("updated_at")
    stringAdapter.toJson(writer, value_.updatedAt)
    writer.endObject()
  }
}
