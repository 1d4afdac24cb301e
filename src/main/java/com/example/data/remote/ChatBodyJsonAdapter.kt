/*
 * Reads and writes ChatBody, whose text is required and whose to is a nullable Long with a
 * default. fromJson tracks in a bit mask whether to appeared. It calls the plain constructor when
 * to appeared and otherwise calls a cached reflective constructor that takes the mask, so the
 * default applies. toJson writes both keys.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ChatBodyJsonAdapter(moshi: Moshi) : JsonAdapter<ChatBody>() {
  public override fun toString(): String  = buildString(30) {
      append("GeneratedJsonAdapter(").append("ChatBody").append(')')
    }


  private val options: JsonReader.Options = JsonReader.Options.of("text", "to")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "text")

  /**
   * Long::class.javaObjectType requests the boxed Long adapter, which can return null for a JSON
   * null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "to")

  @Volatile
  private var constructorRef: Constructor<ChatBody>? = null

  public override fun fromJson(reader: JsonReader): ChatBody {
    var text: String? = null
    var to: Long? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
              reader)
        }
        1 -> {
          to = nullableLongAdapter.fromJson(reader)
          // Bit 1 belongs to to, the second parameter, and clearing it turns -1 into -3.
          mask0 = mask0 and (1 shl 1).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -3 means to was present, possibly as an explicit null, so its value replaces the default and
    // no reflection is needed.
    return if (mask0 == -3) {
      @Suppress("UNCHECKED_CAST")
      ChatBody(
          text = text ?: throw Util.missingProperty("text", "text", reader),
          to = to
      )
    } else {
      // The signature is String, boxed Long, the int mask and the marker type, and the result is
      // kept in constructorRef for later calls.
      val localConstructor: Constructor<ChatBody> = this.constructorRef ?:
          ChatBody::class.java.getDeclaredConstructor(String::class.java, Long::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          text ?: throw Util.missingProperty("text", "text", reader),
          to,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ChatBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("to")
    nullableLongAdapter.toJson(writer, value_.to)
    writer.endObject()
  }
}
