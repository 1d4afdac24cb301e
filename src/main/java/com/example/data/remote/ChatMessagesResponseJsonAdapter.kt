/*
 * Reads and writes ChatMessagesResponse as a JSON object with a "messages" array, using a Moshi
 * adapter for List<ApiChatMessage> for the list. Because the property has a default, reading
 * tracks in a bitmask whether the key was seen. It then picks either the plain constructor or,
 * through cached reflection, Kotlin's default-argument constructor.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatMessagesResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ChatMessagesResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("messages")

  private val listOfApiChatMessageAdapter: JsonAdapter<List<ApiChatMessage>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApiChatMessage::class.java),
      emptySet(), "messages")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ChatMessagesResponse").append(')')
  }

  public override fun fromJson(reader: JsonReader): ChatMessagesResponse {
    var messages: List<ApiChatMessage>? = null
    // All bits start set, and bit 0 is cleared once "messages" is read, so a set bit means the
    // default should be used.
    var _mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // messages was declared non-null so we expect it to be present
          messages = listOfApiChatMessageAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("messages", "messages", reader)
          _mask0 = _mask0 and 0x1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe is -1 with bit 0 cleared, meaning the key was present and messages is non-null,
    // so the ordinary constructor needs no defaults.
    return if (_mask0 == 0xfffffffe.toInt()) {
      ChatMessagesResponse(
        messages = messages as List<ApiChatMessage>,
      )
    } else {
      // For a body like {} the mask stays -1, and passing it with a null list makes the
      // constructor substitute emptyList(); the trailing null fills the marker parameter.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ChatMessagesResponse> = this.constructorRef ?:
          ChatMessagesResponse::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
        messages,
        _mask0,
        null,
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ChatMessagesResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("messages")
    listOfApiChatMessageAdapter.toJson(writer, value_.messages)
    writer.endObject()
  }

  @Volatile
  private var constructorRef: Constructor<ChatMessagesResponse>? = null
}
