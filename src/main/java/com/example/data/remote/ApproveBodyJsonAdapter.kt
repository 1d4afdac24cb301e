/*
 * Reads and writes ApproveBody as a JSON object with one key, guardian_consent, whose boolean
 * value goes through the Boolean adapter taken from the Moshi instance at construction. fromJson
 * matches keys against the prebuilt options, skips all other keys and requires the value to be
 * present and non-null; toJson always writes that one key.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ApproveBodyJsonAdapter(moshi: Moshi) : JsonAdapter<ApproveBody>() {
  public override fun toString(): String  = buildString(33) {
      append("GeneratedJsonAdapter(").append("ApproveBody").append(')')
    }


  /**
   * selectName returns index 0 of these options for guardian_consent and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("guardian_consent")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "guardianConsent")

  public override fun fromJson(reader: JsonReader): ApproveBody {
    var guardianConsent: Boolean? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          guardianConsent = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("guardianConsent", "guardian_consent", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves the local null, and that is reported here as a missing
    // property rather than as an unexpected null.
    return ApproveBody(
        guardianConsent = guardianConsent ?: throw Util.missingProperty("guardianConsent", "guardian_consent", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ApproveBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("guardian_consent")
    booleanAdapter.toJson(writer, value_.guardianConsent)
    writer.endObject()
  }
}
