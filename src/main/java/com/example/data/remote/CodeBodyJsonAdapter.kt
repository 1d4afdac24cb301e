/*
 * Reads and writes CodeBody as a JSON object whose only recognised key is "code", a required
 * string handled by Moshi's String adapter. Unknown keys are skipped, and a null or missing "code"
 * fails the read.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CodeBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CodeBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  /**
   * The capacity 30 equals the length of the built text: 21 characters of prefix, 8 for the class
   * name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("CodeBody").append(')')
  }

  public override fun fromJson(reader: JsonReader): CodeBody {
    var code: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // code was declared non-null so we expect it to be present
          code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absence is detected only here; a value that is present but null has already thrown
    // unexpectedNull inside the loop.
    return CodeBody(
      code = code ?: throw Util.missingProperty("code", "code", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: CodeBody?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.endObject()
  }
}
