/*
 * Reads and writes an InviteBody as a one-key JSON object. fromJson keeps the last "role" value
 * seen, skips every other key and builds the body only after the object closes. toJson writes the
 * role back under the same key.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi [JsonAdapter] for [InviteBody].
 */
class InviteBodyJsonAdapter(moshi: Moshi) : JsonAdapter<InviteBody>() {
    private val options = JsonReader.Options.of("role")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "role")

    override fun toString(): String = "GeneratedJsonAdapter(InviteBody)"

    override fun fromJson(reader: JsonReader): InviteBody? {
        var role: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null role throws at once rather than leaving role unset.
                0 -> role = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("role", "role", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // An object without "role", such as {}, reaches this point with role null and fails as a
        // missing property.
        return InviteBody(role = role ?: throw Util.missingProperty("role", "role", reader))
    }

    override fun toJson(writer: JsonWriter, value_: InviteBody?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("role")
        stringAdapter.toJson(writer, value_.role)
        writer.endObject()
    }
}
