/*
 * Reads and writes DeleteMeBody as a JSON object with optional "password" and "id_token" strings,
 * and one nullable String adapter serves both. Reading records in a bitmask which keys appeared.
 * Absent keys then fall back to their declared defaults through a cached reflective constructor.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeleteMeBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeleteMeBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("password", "id_token")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "password")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("DeleteMeBody").append(')')
  }

  public override fun fromJson(reader: JsonReader): DeleteMeBody {
    var password: String? = null
    var idToken: String? = null
    var _mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is accepted here and still clears the bit, since null is a legal
          // value for this property.
          password = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x1.inv()
        }
        1 -> {
          idToken = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with bits 0 and 1 cleared, meaning both keys were seen. With only
    // "password" present the mask is 0xfffffffe, so the else branch runs and bit 1 makes idToken
    // take its default.
    return if (_mask0 == 0xfffffffc.toInt()) {
      DeleteMeBody(
        password = password,
        idToken = idToken,
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DeleteMeBody> = this.constructorRef ?:
          DeleteMeBody::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      localConstructor.newInstance(
        password,
        idToken,
        _mask0,
        null,
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: DeleteMeBody?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Both names are always written; the writer's serializeNulls setting decides whether a null
    // value shows up in the output.
    writer.name("password")
    nullableStringAdapter.toJson(writer, value_.password)
    writer.name("id_token")
    nullableStringAdapter.toJson(writer, value_.idToken)
    writer.endObject()
  }

  @Volatile
  private var constructorRef: Constructor<DeleteMeBody>? = null
}
