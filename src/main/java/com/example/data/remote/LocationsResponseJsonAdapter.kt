/*
 * Converts LocationsResponse to and from a JSON object whose one known key, locations, holds an
 * array that goes through the ApiLocation list adapter from Moshi. Other keys are skipped. A bit
 * mask tracks whether locations appeared and chooses between the plain constructor and the cached
 * reflective defaults constructor, so an absent key yields the class default.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LocationsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LocationsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("locations")

  private val listOfApiLocationAdapter: JsonAdapter<List<ApiLocation>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApiLocation::class.java),
      emptySet(), "locations")

  @Volatile
  private var constructorRef: Constructor<LocationsResponse>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("LocationsResponse").append(')') }

  override fun fromJson(reader: JsonReader): LocationsResponse? {
    var locationsValue: List<ApiLocation>? = null
    // Bit 0 stays set until locations is read. While it is set, the defaults constructor uses the
    // default list instead of the null passed for it.
    var mask = 0b1111_1111_1111_1111_1111_1111_1111_1111.toInt()
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null here throws rather than falling back to the default, so only an absent key
          // gives the empty list.
          locationsValue = listOfApiLocationAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("locations", "locations", reader)
          mask = mask and 0b1111_1111_1111_1111_1111_1111_1111_1110.toInt()
        }
      }
    }
    reader.endObject()
    // True only when locations was read, which also guarantees that locationsValue is non-null for
    // the !! below.
    if (mask == 0b1111_1111_1111_1111_1111_1111_1111_1110.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LocationsResponse(
          locations = locationsValue!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          LocationsResponse::class.java.getDeclaredConstructor(List::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          locationsValue,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: LocationsResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("locations")
    listOfApiLocationAdapter.toJson(writer, value.locations)
    writer.endObject()
  }
}
