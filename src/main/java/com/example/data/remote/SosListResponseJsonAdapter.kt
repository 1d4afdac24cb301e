/*
 * Converts SosListResponse to and from JSON with Moshi, reading only the "alerts" key and skipping
 * any other names. fromJson walks the object once and hands the list to an adapter for
 * List<ApiSos> that is built with this adapter. It then calls either the plain constructor or a
 * reflective default-argument constructor, which is looked up on first need and kept in
 * constructorRef. toJson always writes the alerts key, even for an empty list.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SosListResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SosListResponse>() {
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SosListResponse").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("alerts")

  private val listOfApiSosAdapter: JsonAdapter<List<ApiSos>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApiSos::class.java),
      emptySet(), "alerts")

  public override fun fromJson(reader: JsonReader): SosListResponse {
    var mask0: Int = -1
    var alerts: List<ApiSos>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
            // An explicit JSON null for alerts throws here instead of falling back to the empty
            // default. Only an absent key gets the default.
            alerts = this.listOfApiSosAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("alerts", "alerts", reader)
            mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // mask0 starts as -1 with every bit set, and reading alerts clears bit 0. Exactly 0xfffffffe
    // means alerts was present, so the plain constructor is used. Otherwise bit 0 stays set and
    // Kotlin's default-argument constructor substitutes emptyList(). Example: {} leaves -1,
    // {"alerts":[]} gives -2.
    return if (mask0 == 0xfffffffe.toInt()) {
        SosListResponse(
            alerts = alerts as List<ApiSos>,
        )
    } else {
        // The reflective lookup is skipped once constructorRef holds a value. If two threads
        // arrive at the same time, each may do the lookup, and both store an equivalent
        // constructor.
        val localConstructor: Constructor<SosListResponse> = this.constructorRef ?:
            SosListResponse::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType
            , Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The synthetic constructor takes the declared parameters, then the mask and a null
        // marker. Because bit 0 is still set, the null passed for alerts is replaced by
        // emptyList().
        localConstructor.newInstance(
            alerts,
            mask0,
            null,
        )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: SosListResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("alerts")
    this.listOfApiSosAdapter.toJson(writer, value_.alerts)
    writer.endObject()
  }

  @Volatile
  private var constructorRef: Constructor<SosListResponse>? = null
}
