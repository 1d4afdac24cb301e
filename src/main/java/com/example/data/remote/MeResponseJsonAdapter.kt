/*
 * Converts MeResponse to and from a JSON object with the keys user and family, reading each
 * through the adapter Moshi supplies for its type and skipping unknown keys. user is required
 * while family may be absent or null. No mask or reflection is needed because neither parameter
 * has a default.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MeResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("user", "family")

  private val apiUserAdapter: JsonAdapter<ApiUser> = moshi.adapter(ApiUser::class.java,
      emptySet(), "user")

  private val nullableApiFamilyAdapter: JsonAdapter<ApiFamily?> = moshi.adapter(ApiFamily::class.java,
      emptySet(), "family")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("MeResponse").append(')') }

  override fun fromJson(reader: JsonReader): MeResponse? {
    var userValue: ApiUser? = null
    var familyValue: ApiFamily? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          userValue = apiUserAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("user", "user", reader)
        }
        // Both a JSON null and an absent family key leave familyValue null.
        1 -> familyValue = nullableApiFamilyAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // Only user is checked here, and a missing user throws missingProperty after the object has
    // been read.
    return MeResponse(
        user = userValue ?: throw Util.missingProperty("user", "user", reader),
        family = familyValue
    )
  }

  override fun toJson(writer: JsonWriter, value: MeResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user")
    apiUserAdapter.toJson(writer, value.user)
    writer.name("family")
    nullableApiFamilyAdapter.toJson(writer, value.family)
    writer.endObject()
  }
}
