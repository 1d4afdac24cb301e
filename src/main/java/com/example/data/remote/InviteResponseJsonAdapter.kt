/*
 * Converts an InviteResponse to and from JSON, with all three properties required. fromJson
 * gathers code, role and expires_in_days in any order, ignores unknown keys, and rejects null
 * values as soon as they are read. Absent keys are reported only after the object closes. toJson
 * writes the keys back in declaration order.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi [JsonAdapter] for [InviteResponse].
 */
class InviteResponseJsonAdapter(moshi: Moshi) : JsonAdapter<InviteResponse>() {
    private val options = JsonReader.Options.of("code", "role", "expires_in_days")

    /**
     * Shared by code and role, since both are plain strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "code")
    /**
     * Bound to the primitive int type; a null or missing day count is never replaced by zero.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "expiresInDays")

    override fun toString(): String = "GeneratedJsonAdapter(InviteResponse)"

    override fun fromJson(reader: JsonReader): InviteResponse? {
        var code: String? = null
        var role: String? = null
        var expiresInDays: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> code = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("code", "code", reader)
                1 -> role = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("role", "role", reader)
                2 -> expiresInDays = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("expiresInDays", "expires_in_days", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Properties are checked in parameter order, so an object lacking both code and
        // expires_in_days reports only code.
        return InviteResponse(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            role = role ?: throw Util.missingProperty("role", "role", reader),
            expiresInDays = expiresInDays ?: throw Util.missingProperty("expiresInDays", "expires_in_days", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: InviteResponse?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("role")
        stringAdapter.toJson(writer, value_.role)
        writer.name("expires_in_days")
        intAdapter.toJson(writer, value_.expiresInDays)
        writer.endObject()
    }
}
