/*
 * Converts NameBody to and from a JSON object holding one required string key, name, and skips
 * other keys on read.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NameBodyJsonAdapter(moshi: Moshi) : JsonAdapter<NameBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("NameBody").append(')') }

  override fun fromJson(reader: JsonReader): NameBody? {
    var nameValue: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for name throws here, while a repeated name key keeps the last value.
        0 -> {
          nameValue = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("name", "name", reader)
        }
      }
    }
    reader.endObject()
    // Reached only after endObject, so a missing name is reported once the whole object has been
    // consumed.
    return NameBody(
        name = nameValue ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  /**
   * Writes exactly one key, and passing null throws, so callers who need JSON null must wrap this
   * adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: NameBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }
}
