/*
 * Reads and writes ProfileBody as a JSON object with the members name, avatar_color, avatar_emoji
 * and phone. fromJson collects each member into a nullable local in whatever order the members
 * arrive, then requires all four once the object ends. toJson writes the four in a fixed order. A
 * single string adapter, created in the constructor, serves every member.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ProfileBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProfileBody>() {
    /**
     * The index in this list is what selectName returns, so "avatar_emoji" yields 2, and the when
     * branches must follow the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "avatar_color",
        "avatar_emoji",
        "phone",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    /**
     * Capacity 33 is the exact length of "GeneratedJsonAdapter(ProfileBody)": 21 + 11 + 1.
     */
    public override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ProfileBody").append(')')
    }

    public override fun fromJson(reader: JsonReader): ProfileBody {
        var name: String? = null
        var avatarColor: String? = null
        var avatarEmoji: String? = null
        var phone: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                            reader)
                }
                1 -> {
                    avatarColor = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("avatarColor", "avatar_color", reader)
                }
                2 -> {
                    avatarEmoji = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("avatarEmoji", "avatar_emoji", reader)
                }
                3 -> {
                    phone = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("phone", "phone", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // An explicit JSON null fails inside the loop, while an absent member fails only here,
        // after endObject, naming both the Kotlin and the JSON property.
        reader.endObject()
        return ProfileBody(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            avatarColor = avatarColor ?: throw Util.missingProperty("avatarColor", "avatar_color",
                    reader),
            avatarEmoji = avatarEmoji ?: throw Util.missingProperty("avatarEmoji", "avatar_emoji",
                    reader),
            phone = phone ?: throw Util.missingProperty("phone", "phone", reader),
        )
    }

    public override fun toJson(writer: JsonWriter, value_: ProfileBody?): Unit {
        // A null value is rejected here; wrapping the adapter with nullSafe() is the way to allow
        // it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("avatar_color")
        stringAdapter.toJson(writer, value_.avatarColor)
        writer.name("avatar_emoji")
        stringAdapter.toJson(writer, value_.avatarEmoji)
        writer.name("phone")
        stringAdapter.toJson(writer, value_.phone)
        writer.endObject()
    }
}
