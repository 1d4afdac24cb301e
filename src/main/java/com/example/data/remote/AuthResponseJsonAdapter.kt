/*
 * Reads and writes AuthResponse as a JSON object with keys token and user, passing each value to a
 * String or ApiUser adapter obtained from the Moshi instance when this adapter is built. fromJson
 * collects both values in whatever key order they arrive, skipping unknown keys. It builds the
 * object only if both were present and non-null. toJson rejects a null AuthResponse and writes the
 * two keys in a fixed order.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class AuthResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AuthResponse>() {
  public override fun toString(): String  = buildString(34) {
      append("GeneratedJsonAdapter(").append("AuthResponse").append(')')
    }


  private val options: JsonReader.Options = JsonReader.Options.of("token", "user")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "token")

  private val apiUserAdapter: JsonAdapter<ApiUser> = moshi.adapter<ApiUser>(ApiUser::class.java,
      emptySet(), "user")

  public override fun fromJson(reader: JsonReader): AuthResponse {
    var token: String? = null
    var user: ApiUser? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's position in options, 0 for token and 1 for user, or -1
      // otherwise, so these branches must follow the order given to Options.of; a repeated key
      // overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
              reader)
        }
        1 -> {
          user = apiUserAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user", "user",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each absent key is reported as a missing property only after the whole object has been read.
    return AuthResponse(
        token = token ?: throw Util.missingProperty("token", "token", reader),
        user = user ?: throw Util.missingProperty("user", "user", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AuthResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("user")
    apiUserAdapter.toJson(writer, value_.user)
    writer.endObject()
  }
}
