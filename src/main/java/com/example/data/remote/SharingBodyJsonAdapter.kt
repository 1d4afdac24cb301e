/*
 * Reads and writes SharingBody as a JSON object whose only recognized member is the boolean
 * "enabled". fromJson ignores other members and throws when enabled is null or absent; toJson
 * writes exactly that one member.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SharingBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SharingBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "enabled",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "enabled")

    /**
     * 33 equals the length of "GeneratedJsonAdapter(SharingBody)".
     */
    public override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("SharingBody").append(')')
    }

    public override fun fromJson(reader: JsonReader): SharingBody {
        var enabled: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Only index 0 exists, since options holds one name.
                0 -> {
                    enabled = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("enabled", "enabled", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject runs before the presence check, so an empty object {} is fully consumed and
        // then rejected for missing enabled.
        reader.endObject()
        return SharingBody(
            enabled = enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
        )
    }

    public override fun toJson(writer: JsonWriter, value_: SharingBody?): Unit {
        // Null is refused here; nullSafe() wraps the adapter to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled")
        booleanAdapter.toJson(writer, value_.enabled)
        writer.endObject()
    }
}
