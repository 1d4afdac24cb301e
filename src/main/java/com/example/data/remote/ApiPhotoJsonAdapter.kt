/*
 * Reads and writes ApiPhoto JSON for Moshi, mapping the taken_at key to takenAt and every other
 * key by its own name. fromJson reads fields into locals, requires only id, and records in mask0
 * which of the eight defaulted fields arrived. If all eight arrived, it calls the constructor
 * directly; otherwise it uses a cached reflective defaults constructor. toJson writes all nine
 * keys back in declaration order.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiPhotoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ApiPhoto>() {
  /**
   * selectName returns the index in this list, or -1 for a key that is not listed, so the order
   * must match the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "width", "height", "lat",
      "lng", "accuracy", "heading", "source", "taken_at")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "width")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "accuracy")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "source")

  @Volatile
  private var constructorRef: Constructor<ApiPhoto>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("ApiPhoto").append(')') }

  override fun fromJson(reader: JsonReader): ApiPhoto {
    var id: String? = null
    // These zeros are only placeholders, because when a bit stays set the defaults constructor
    // supplies the default instead.
    var width: Int = 0
    var height: Int = 0
    var lat: Double? = null
    var lng: Double? = null
    var accuracy: Int? = null
    var heading: Int? = null
    var source: String? = null
    var takenAt: String? = null
    // Bit n stands for constructor parameter n; id at bit 0 has no default and is never cleared,
    // so that bit plays no part in the check below.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for id, width or height throws at once, but a missing id throws only after
        // the whole object has been read.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // A JSON null still clears the bit, and because the default is also null, the result
          // matches leaving the key out.
          lat = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          lng = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          accuracy = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          heading = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          source = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          takenAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffe01 means bits 1 through 8 are all cleared. For example, {"id":"a","width":640}
    // leaves mask0 at 0xfffffffd, so the reflective path runs, height gets 0 and the remaining
    // fields are null.
    if (mask0 == 0xfffffe01.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ApiPhoto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        width = width,
        height = height,
        lat = lat,
        lng = lng,
        accuracy = accuracy,
        heading = heading,
        source = source,
        takenAt = takenAt
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ApiPhoto> = this.constructorRef ?:
          ApiPhoto::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Double::class.javaObjectType,
          Double::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the types given to getDeclaredConstructor: the nine fields, then the
      // mask, then null for the marker slot.
      return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        width,
        height,
        lat,
        lng,
        accuracy,
        heading,
        source,
        takenAt,
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Writes every field, including zero sizes and nulls, and null entries are subject to the
   * writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: ApiPhoto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("width")
    intAdapter.toJson(writer, value.width)
    writer.name("height")
    intAdapter.toJson(writer, value.height)
    writer.name("lat")
    nullableDoubleAdapter.toJson(writer, value.lat)
    writer.name("lng")
    nullableDoubleAdapter.toJson(writer, value.lng)
    writer.name("accuracy")
    nullableIntAdapter.toJson(writer, value.accuracy)
    writer.name("heading")
    nullableIntAdapter.toJson(writer, value.heading)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value.source)
    writer.name("taken_at")
    nullableStringAdapter.toJson(writer, value.takenAt)
    writer.endObject()
  }
}
