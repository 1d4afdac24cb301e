/*
 * Converts between JSON objects and ApiMember values for Moshi, using snake_case keys such as
 * avatar_color. fromJson reads each field into a local and records in mask0 which of the three
 * optional fields arrived. After the object closes, it calls the ApiMember constructor directly
 * when all three were present; otherwise it calls a reflective defaults constructor cached in
 * constructorRef. toJson writes the same seven keys back in a fixed order.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiMemberJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ApiMember>() {
  /**
   * selectName returns a position in this list, so key order must match the when branches in
   * fromJson, or values land in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "role", "status",
      "avatar_color", "avatar_emoji", "phone")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "avatarColor")

  @Volatile
  private var constructorRef: Constructor<ApiMember>? = null

  /**
   * The capacity 31 is the exact length of "GeneratedJsonAdapter(ApiMember)".
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("ApiMember").append(')') }

  override fun fromJson(reader: JsonReader): ApiMember {
    var id: Long? = null
    var name: String? = null
    var role: String? = null
    var status: String? = null
    var avatarColor: String? = null
    var avatarEmoji: String? = null
    var phone: String? = null
    // Starts with every bit set, and a set bit tells the defaults constructor to use that
    // parameter's default, so each optional field that is read clears its own bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for a required field throws here, but an absent required key is
        // only detected after the object ends.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> role = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role",
            reader)
        3 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "status", reader)
        4 -> {
          // An explicit JSON null still counts as present, so it clears the bit and null replaces
          // any declared default.
          avatarColor = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          avatarEmoji = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000040.inv()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFF8F is -1 with bits 0x10, 0x20 and 0x40 cleared. For example, JSON with only
    // avatar_color leaves mask0 at 0xFFFFFFEF, so the else branch runs and avatarEmoji and phone
    // take their defaults.
    if (mask0 == 0xFFFFFF8F.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ApiMember(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        role = role ?: throw Util.missingProperty("role", "role", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader),
        avatarColor = avatarColor,
        avatarEmoji = avatarEmoji,
        phone = phone
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ApiMember> = this.constructorRef ?:
          ApiMember::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // The trailing mask0 and null marker fill the synthetic constructor's two extra parameters.
      return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        name ?: throw Util.missingProperty("name", "name", reader),
        role ?: throw Util.missingProperty("role", "role", reader),
        status ?: throw Util.missingProperty("status", "status", reader),
        avatarColor,
        avatarEmoji,
        phone,
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Null optional values go through the nullable adapter, and whether they appear as JSON null
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: ApiMember?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("role")
    stringAdapter.toJson(writer, value.role)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.name("avatar_color")
    nullableStringAdapter.toJson(writer, value.avatarColor)
    writer.name("avatar_emoji")
    nullableStringAdapter.toJson(writer, value.avatarEmoji)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value.phone)
    writer.endObject()
  }
}
