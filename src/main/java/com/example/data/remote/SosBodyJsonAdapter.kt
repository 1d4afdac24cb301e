/*
 * Converts SosBody to and from a JSON object with lat and lng, both nullable doubles. Unlike the
 * other body adapters it never throws for null or missing members; an absent key simply leaves its
 * local at null. One adapter for boxed Double is shared by both coordinates.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class SosBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SosBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "lat",
        "lng",
    )

    /**
     * javaObjectType requests boxed Double, so JSON null can be read and written.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

    public override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("SosBody").append(')')
    }

    public override fun fromJson(reader: JsonReader): SosBody {
        var lat: Double? = null
        var lng: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    lat = nullableDoubleAdapter.fromJson(reader)
                }
                1 -> {
                    lng = nullableDoubleAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // {"lat": 1.5} yields SosBody(lat = 1.5, lng = null).
        return SosBody(
            lat = lat,
            lng = lng,
        )
    }

    public override fun toJson(writer: JsonWriter, value_: SosBody?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lat")
        // With Moshi's default of serializeNulls off, a null coordinate drops its name from the
        // output.
        nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lng")
        nullableDoubleAdapter.toJson(writer, value_.lng)
        writer.endObject()
    }
}
