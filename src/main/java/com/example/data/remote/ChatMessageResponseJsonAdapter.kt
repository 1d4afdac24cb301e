/*
 * Reads and writes ChatMessageResponse as a JSON object with a single "message" key, and hands the
 * nested value to the ApiChatMessage adapter obtained from Moshi. Reading walks every name in the
 * object and requires that key to be present and non-null. Writing always emits exactly that one
 * key.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChatMessageResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ChatMessageResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message")

  private val apiChatMessageAdapter: JsonAdapter<ApiChatMessage> =
      moshi.adapter(ApiChatMessage::class.java, emptySet(), "message")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ChatMessageResponse").append(')')
  }

  public override fun fromJson(reader: JsonReader): ChatMessageResponse {
    var message: ApiChatMessage? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives 0 for "message" and -1 for any other name; if the key appears twice, the
      // last value wins.
      when (reader.selectName(options)) {
        0 -> {
          // message was declared non-null so we expect it to be present
          message = apiChatMessageAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("message", "message", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching here with message still null means the key never appeared, so a missing-property
    // error is thrown instead of building the object.
    return ChatMessageResponse(
      message = message ?: throw Util.missingProperty("message", "message", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ChatMessageResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    apiChatMessageAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
