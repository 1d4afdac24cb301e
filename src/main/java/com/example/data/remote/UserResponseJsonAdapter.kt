/*
 * Converts between a JSON object and UserResponse with Moshi. Reading accepts only the "user" key,
 * hands its value to the ApiUser adapter and skips every other key. It fails if "user" is null or
 * never appears. Writing always emits exactly one "user" field.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserResponseJsonAdapter(
    moshi: Moshi,
): JsonAdapter<UserResponse>() {
    /**
     * Index 0 of these options is "user", which is the only name selectName can match here.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("user")

    private val apiUserAdapter: JsonAdapter<ApiUser> = moshi.adapter<ApiUser>(ApiUser::class.java,
        emptySet(), "user")

    public override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("UserResponse").append(')')
    }

    public override fun fromJson(reader: JsonReader): UserResponse {
        var user: ApiUser? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for "user" throws at once rather than being stored.
                0 -> user = apiUserAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user",
                    "user", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the unmatched name and its whole value are consumed, so nested objects
                    // under unknown keys are skipped entirely.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached when the object held no "user" key at all.
        return UserResponse(
            user = user ?: throw Util.missingProperty("user", "user", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: UserResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user")
        apiUserAdapter.toJson(writer, value_.user)
        writer.endObject()
    }
}
