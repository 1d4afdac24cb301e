/*
 * Converts a FamilyResponse to and from a JSON object with "family" and "members" keys, handing
 * each value to a delegate adapter taken from Moshi at construction. fromJson reads the names in
 * any order and records in a bitmask whether members was supplied. When it was supplied, fromJson
 * calls the normal constructor; otherwise it calls a reflected Kotlin defaults constructor, cached
 * in constructorRef. toJson writes family first, then members.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi [JsonAdapter] for [FamilyResponse].
 */
class FamilyResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FamilyResponse>() {
    /**
     * Option order fixes what selectName returns: 0 for "family", 1 for "members" and -1 for any
     * other name.
     */
    private val options = JsonReader.Options.of("family", "members")

    private val apiFamilyAdapter: JsonAdapter<ApiFamily> = moshi.adapter(ApiFamily::class.java, emptySet(), "family")
    private val listOfApiMemberAdapter = moshi.adapter<List<ApiMember>>(
        Types.newParameterizedType(List::class.java, ApiMember::class.java),
        emptySet(),
        "members",
    )

    @Volatile
    private var constructorRef: Constructor<FamilyResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(FamilyResponse)"

    override fun fromJson(reader: JsonReader): FamilyResponse? {
        var family: ApiFamily? = null
        var members: List<ApiMember>? = null
        var mask = -1  // set bits mark parameters left at their defaults

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    family = apiFamilyAdapter.fromJson(reader)
                    // A JSON null for family fails here at once, while an absent family is only
                    // reported after the whole object has been read.
                    if (family == null) throw Util.unexpectedNull("family", "family", reader)
                }
                1 -> {
                    members = listOfApiMemberAdapter.fromJson(reader)
                    if (members == null) throw Util.unexpectedNull("members", "members", reader)
                    mask = mask and 0b10.inv()  // clear bit 1 — members present
                }
                -1 -> {
                    // Unknown keys are dropped together with their whole value, nested or not.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Fast path when the defaulted field was read
        if (mask == -3) {
            // Mask -1 is all one bits, and clearing bit 1 gives binary ...11111101, which is -3.
            // So this branch runs only when members was read and non-null, which is what keeps the
            // !! from failing.
            return FamilyResponse(
                family = family ?: throw Util.missingProperty("family", "family", reader),
                members = members!!,
            )
        }

        // Slow path — use reflection constructor so missing fields get their defaults
        val localConstructor = constructorRef ?: run {
            val ctor = FamilyResponse::class.java.getDeclaredConstructor(
                ApiFamily::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            constructorRef = ctor
            ctor
        }
        // Here members is still null and bit 1 of mask is still set, which tells the defaults
        // constructor to use the declared default; the trailing null fills the marker slot.
        return localConstructor.newInstance(
            family ?: throw Util.missingProperty("family", "family", reader),
            members,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: FamilyResponse?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("family")
        apiFamilyAdapter.toJson(writer, value_.family)
        writer.name("members")
        listOfApiMemberAdapter.toJson(writer, value_.members)
        writer.endObject()
    }
}
