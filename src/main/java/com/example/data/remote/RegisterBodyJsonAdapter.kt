/*
 * Converts RegisterBody to and from a JSON object with email, name, password and privacy_accepted.
 * Reading fills four nullable locals from whatever members appear, skips unknown ones, and
 * constructs the value only after the object closes. Writing emits all four members in a fixed
 * order. The string adapter is shared by the three text fields, and a separate boolean adapter
 * handles the flag.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RegisterBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RegisterBody>() {
    /**
     * selectName returns the position in this list, so "password" gives 2 and "privacy_accepted"
     * gives 3, matching the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "email",
        "name",
        "password",
        "privacy_accepted",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "email")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "privacyAccepted")

    /**
     * 34 is the length of "GeneratedJsonAdapter(RegisterBody)": 21 + 12 + 1.
     */
    public override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("RegisterBody").append(')')
    }

    public override fun fromJson(reader: JsonReader): RegisterBody {
        var email: String? = null
        var name: String? = null
        var password: String? = null
        var privacyAccepted: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                            "email", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                }
                2 -> {
                    password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
                            "password", reader)
                }
                // A JSON null here throws rather than defaulting the flag to false.
                3 -> {
                    privacyAccepted = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("privacyAccepted", "privacy_accepted", reader)
                }
                -1 -> {
                    // selectName does not consume unknown names, hence skipName before skipValue.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"email":"a","name":"b","password":"c"} reaches this point and throws
        // missingProperty for privacy_accepted, because there is no default.
        return RegisterBody(
            email = email ?: throw Util.missingProperty("email", "email", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader),
            privacyAccepted = privacyAccepted ?:
                    throw Util.missingProperty("privacyAccepted", "privacy_accepted", reader),
        )
    }

    public override fun toJson(writer: JsonWriter, value_: RegisterBody?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.name("privacy_accepted")
        booleanAdapter.toJson(writer, value_.privacyAccepted)
        writer.endObject()
    }
}
