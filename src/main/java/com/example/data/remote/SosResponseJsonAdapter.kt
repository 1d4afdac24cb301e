/*
 * Converts SosResponse to and from JSON with Moshi, mapping "alert" and "push_sent" and skipping
 * other names. fromJson accepts the fields in any order and requires alert. push_sent is optional,
 * and bit 1 of mask0 records whether it was read. If it was, the plain constructor runs. If not, a
 * cached reflective default-argument constructor applies the Kotlin default of false. toJson
 * writes both keys.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SosResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SosResponse>() {
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("SosResponse").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("alert", "push_sent")

  private val apiSosAdapter: JsonAdapter<ApiSos> = moshi.adapter(ApiSos::class.java, emptySet(),
      "alert")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "pushSent")

  public override fun fromJson(reader: JsonReader): SosResponse {
    var mask0: Int = -1
    var alert: ApiSos? = null
    // When push_sent is absent, this false is only a placeholder, because the set mask bit makes
    // the default constructor supply its own value.
    var pushSent: Boolean? = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
            // alert leaves mask0 alone because it has no default. An explicit null throws at once,
            // and a missing key is caught after the loop by missingProperty.
            alert = this.apiSosAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("alert", "alert", reader)
        }
        1 -> {
            pushSent = this.booleanAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("pushSent", "push_sent", reader)
            // Clears bit 1, which belongs to the second constructor parameter. For example,
            // {"alert":{…},"push_sent":true} leaves -3, which is 0xfffffffd, and takes the plain
            // path. Without push_sent the mask stays -1.
            mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0xfffffffd.toInt()) {
        SosResponse(
            alert = alert ?: throw Util.missingProperty("alert", "alert", reader),
            pushSent = pushSent as Boolean,
        )
    } else {
        val localConstructor: Constructor<SosResponse> = this.constructorRef ?:
            SosResponse::class.java.getDeclaredConstructor(ApiSos::class.java, Boolean::class.javaPrimitiveType
            , Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
            it }
        // alert is checked here as well, so the reflective call never passes null for a non-null
        // parameter.
        localConstructor.newInstance(
            alert ?: throw Util.missingProperty("alert", "alert", reader),
            pushSent,
            mask0,
            null,
        )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: SosResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("alert")
    this.apiSosAdapter.toJson(writer, value_.alert)
    writer.name("push_sent")
    this.booleanAdapter.toJson(writer, value_.pushSent)
    writer.endObject()
  }

  @Volatile
  private var constructorRef: Constructor<SosResponse>? = null
}
