/*
 * Converts between OkResponse and a JSON object with a single boolean member "ok", using Moshi.
 * fromJson walks the members, keeps the value of "ok", skips all others, and builds the result
 * once the object closes. toJson writes that one member back. The options table and boolean
 * adapter are built once in the constructor and reused in both directions.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class OkResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OkResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ok",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "ok")

    public override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("OkResponse").append(')')
    }

    public override fun fromJson(reader: JsonReader): OkResponse {
        var ok: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                }
                -1 -> {
                    // selectName returns -1 without consuming an unknown name, so the name and
                    // then its whole value must be skipped to keep the reader aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return OkResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        )
    }

    public override fun toJson(writer: JsonWriter, value_: OkResponse?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.endObject()
    }
}
