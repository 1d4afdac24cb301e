/*
 * Converts LoginBody to and from a JSON object with the required string keys email and password,
 * skipping any other keys while reading. Neither field has a default, so the constructor is called
 * directly once the object ends.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginBodyJsonAdapter(moshi: Moshi) : JsonAdapter<LoginBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("email", "password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("LoginBody").append(')') }

  override fun fromJson(reader: JsonReader): LoginBody? {
    var emailValue: String? = null
    var passwordValue: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // If a key repeats, the later value overwrites the earlier one, and a JSON null throws
        // immediately.
        0 -> {
          emailValue = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("email", "email", reader)
        }
        1 -> {
          passwordValue = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("password", "password", reader)
        }
      }
    }
    reader.endObject()
    // A key that never appeared throws missingProperty here, after the whole object has been
    // consumed.
    return LoginBody(
        email = emailValue ?: throw Util.missingProperty("email", "email", reader),
        password = passwordValue ?: throw Util.missingProperty("password", "password", reader)
    )
  }

  /**
   * Writes email and then password, and a null LoginBody throws instead of producing JSON null.
   */
  override fun toJson(writer: JsonWriter, value: LoginBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.name("password")
    stringAdapter.toJson(writer, value.password)
    writer.endObject()
  }
}
