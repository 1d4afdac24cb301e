/*
 * Converts a GoogleLoginBody to and from JSON. fromJson requires a non-null "id_token". It also
 * tracks in a mask whether "privacy_accepted" appeared at all, so that an explicit null can be
 * told apart from an absent key. When the key is absent, construction goes through a reflected
 * Kotlin defaults constructor, cached after its first lookup.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi [JsonAdapter] for [GoogleLoginBody].
 */
class GoogleLoginBodyJsonAdapter(moshi: Moshi) : JsonAdapter<GoogleLoginBody>() {
    private val options = JsonReader.Options.of(
        "id_token",
        "privacy_accepted",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "idToken")
    /**
     * Uses the boxed Boolean class so the delegate can yield null for a JSON null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "privacyAccepted")

    @Volatile
    private var constructorRef: Constructor<GoogleLoginBody>? = null

    override fun toString(): String = "GeneratedJsonAdapter(GoogleLoginBody)"

    override fun fromJson(reader: JsonReader): GoogleLoginBody? {
        var idToken: String? = null
        var privacyAccepted: Boolean? = null
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    idToken = stringAdapter.fromJson(reader)
                    // A null id_token is rejected right away, while an absent one only surfaces
                    // later as a missing property.
                    if (idToken == null) throw Util.unexpectedNull("idToken", "id_token", reader)
                }
                1 -> {
                    privacyAccepted = nullableBooleanAdapter.fromJson(reader)
                    // clear bit 1 — privacyAccepted was read, even if null
                    mask = mask and 0b10.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Fast path: privacyAccepted was present
        if (mask == -3) {
            // For example, {"id_token":"x","privacy_accepted":null} leaves mask at -3 and builds
            // here with privacyAccepted null.
            return GoogleLoginBody(
                idToken = idToken ?: throw Util.missingProperty("idToken", "id_token", reader),
                privacyAccepted = privacyAccepted,
            )
        }

        // Slow path: privacyAccepted takes its default value
        val localConstructor = this.constructorRef ?: run {
            // The parameter types must match the Kotlin defaults constructor exactly (String,
            // boxed Boolean, int mask, marker); a mismatch makes getDeclaredConstructor throw
            // NoSuchMethodException.
            val ctor = GoogleLoginBody::class.java.getDeclaredConstructor(
                String::class.java,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            this.constructorRef = ctor
            ctor
        }
        // With the key absent, mask stays -1 and the constructor applies privacyAccepted's
        // declared default; idToken is checked first and throws if it was never read.
        return localConstructor.newInstance(
            idToken ?: throw Util.missingProperty("idToken", "id_token", reader),
            privacyAccepted,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: GoogleLoginBody?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id_token")
        stringAdapter.toJson(writer, value_.idToken)
        writer.name("privacy_accepted")
        // A null privacyAccepted is passed to the delegate as null; whether the pair is emitted
        // depends on the writer's null handling.
        nullableBooleanAdapter.toJson(writer, value_.privacyAccepted)
        writer.endObject()
    }
}
