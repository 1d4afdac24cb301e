/*
 * Reads and writes ChangePasswordBody, whose password is required, whose current_password may be
 * null or absent, and whose id_token has a default. fromJson records in a bit mask whether
 * id_token appeared. If it did, the normal constructor is called. If not, a reflective constructor
 * that takes the mask is used so the declared default applies, and that constructor is looked up
 * once and cached in constructorRef.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ChangePasswordBodyJsonAdapter(moshi: Moshi) : JsonAdapter<ChangePasswordBody>() {
  public override fun toString(): String  = buildString(40) {
      append("GeneratedJsonAdapter(").append("ChangePasswordBody").append(')')
    }


  private val options: JsonReader.Options = JsonReader.Options.of("current_password", "password",
      "id_token")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "currentPassword")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "password")

  @Volatile
  private var constructorRef: Constructor<ChangePasswordBody>? = null

  public override fun fromJson(reader: JsonReader): ChangePasswordBody {
    var currentPassword: String? = null
    var password: String? = null
    var idToken: String? = null
    // All bits start set, and each defaulted parameter whose key appears has its bit cleared; bit
    // 2 is the third parameter, idToken.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // No null check here, so an explicit null and an absent key both leave currentPassword
          // null.
          currentPassword = nullableStringAdapter.fromJson(reader)
        }

        1 -> {
          password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
              "password", reader)
        }

        2 -> {
          idToken = nullableStringAdapter.fromJson(reader)
          // Clear the bit of a defaulted property once it is present,
          // so only the missing ones keep their bit set.
          mask0 = mask0 and (1 shl 2).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With id_token present the mask is -1 with the value 4 cleared, which is -5, so every value
    // is known and the plain constructor suffices.
    return if (mask0 == -5) {
      @Suppress("UNCHECKED_CAST")
      ChangePasswordBody(
          currentPassword = currentPassword,
          password = password ?: throw Util.missingProperty("password", "password", reader),
          idToken = idToken
      )
    } else {
      // The looked-up signature is three Strings, the int mask and the marker type; two concurrent
      // first calls may each do this lookup, and either result is stored.
      val localConstructor: Constructor<ChangePasswordBody> = this.constructorRef ?:
          ChangePasswordBody::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker slot, and the mask, still -1 here, makes the
      // constructor substitute idToken's default.
      localConstructor.newInstance(
          currentPassword,
          password ?: throw Util.missingProperty("password", "password", reader),
          idToken,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ChangePasswordBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("current_password")
    // Whether a null value here is written or dropped depends on the writer's serializeNulls
    // setting.
    nullableStringAdapter.toJson(writer, value_.currentPassword)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.name("id_token")
    nullableStringAdapter.toJson(writer, value_.idToken)
    writer.endObject()
  }
}
