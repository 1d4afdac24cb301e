/*
 * Converts ApiChatMessage to and from JSON with Moshi. Each known key is read by its index in a
 * fixed name list, and its value goes to one of the per-type adapters created once in the
 * constructor. While reading, a bit mask records which properties that have defaults were present.
 * If all were present, the normal constructor is used; otherwise Kotlin's defaults constructor,
 * found by reflection and cached, fills in the missing ones.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ApiChatMessageJsonAdapter(moshi: Moshi) : JsonAdapter<ApiChatMessage>() {
    /**
     * selectName returns the position of a name in this list, so the order must match the numbered
     * branches in fromJson; moving a name means renumbering them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "user_id",
        "recipient_id",
        "sender_name",
        "avatar_color",
        "avatar_emoji",
        "text",
        "created_at",
        "photo",
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "id")
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "userId")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "senderName")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "text")
    private val nullableApiPhotoAdapter: JsonAdapter<ApiPhoto?> = moshi.adapter(ApiPhoto::class.java, emptySet(), "photo")

    /**
     * Holds the reflective constructor after its first lookup; two threads racing here may each
     * look it up and store an equal constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ApiChatMessage>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ApiChatMessage)"

    override fun fromJson(reader: JsonReader): ApiChatMessage {
        var id: Long? = null
        var userId: Long? = null
        var recipientId: Long? = null
        var senderName: String? = null
        var avatarColor: String? = null
        var avatarEmoji: String? = null
        var text: String? = null
        var createdAt: String? = null
        var photo: ApiPhoto? = null
        // Each bit stands for one constructor parameter by position. All bits start set, meaning
        // "use the default", and reading a defaulted property clears its bit, e.g. recipient_id at
        // position 2 clears 0x4.
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped together with their values, so extra server
            // fields are ignored.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // An explicit JSON null for id or text throws at once, while a missing key is only
                // reported after the whole object is read.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                // user_id and sender_name have no default, so they clear no bit; absent or null,
                // they stay null.
                1 -> userId = nullableLongAdapter.fromJson(reader)
                2 -> { recipientId = nullableLongAdapter.fromJson(reader); mask = mask and 0x4.inv() }
                3 -> senderName = nullableStringAdapter.fromJson(reader)
                4 -> { avatarColor = nullableStringAdapter.fromJson(reader); mask = mask and 0x10.inv() }
                5 -> { avatarEmoji = nullableStringAdapter.fromJson(reader); mask = mask and 0x20.inv() }
                6 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
                7 -> { createdAt = nullableStringAdapter.fromJson(reader); mask = mask and 0x80.inv() }
                // The five cleared bits 0x4, 0x10, 0x20, 0x80 and 0x100 sum to 0x1B4, whose
                // complement is the value checked after the loop.
                8 -> { photo = nullableApiPhotoAdapter.fromJson(reader); mask = mask and 0x100.inv() }
            }
        }
        reader.endObject()

        // Alle velden met een standaardwaarde zijn gelezen: gewone constructor.
        if (mask == 0xfffffe4b.toInt()) {
            // Example: without created_at, bit 0x80 stays set, the mask is 0xfffffecb, and the
            // defaults constructor below is used instead.
            return ApiChatMessage(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                userId = userId,
                recipientId = recipientId,
                senderName = senderName,
                avatarColor = avatarColor,
                avatarEmoji = avatarEmoji,
                text = text ?: throw Util.missingProperty("text", "text", reader),
                createdAt = createdAt,
                photo = photo,
            )
        }

        var constructor = constructorRef
        if (constructor == null) {
            // Nine properties, with id as primitive long, then the Int mask and Kotlin's
            // DefaultConstructorMarker: the signature Kotlin gives constructors with default
            // arguments.
            constructor = ApiChatMessage::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType!!,
                Long::class.javaObjectType,
                Long::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                ApiPhoto::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            constructorRef = constructor
        }
        // The mask selects which arguments are replaced by defaults; the trailing null fills the
        // marker.
        return constructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            userId,
            recipientId,
            senderName,
            avatarColor,
            avatarEmoji,
            text ?: throw Util.missingProperty("text", "text", reader),
            createdAt,
            photo,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: ApiChatMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id"); longAdapter.toJson(writer, value_.id)
        writer.name("user_id"); nullableLongAdapter.toJson(writer, value_.userId)
        writer.name("recipient_id"); nullableLongAdapter.toJson(writer, value_.recipientId)
        writer.name("sender_name"); nullableStringAdapter.toJson(writer, value_.senderName)
        writer.name("avatar_color"); nullableStringAdapter.toJson(writer, value_.avatarColor)
        writer.name("avatar_emoji"); nullableStringAdapter.toJson(writer, value_.avatarEmoji)
        writer.name("text"); stringAdapter.toJson(writer, value_.text)
        writer.name("created_at"); nullableStringAdapter.toJson(writer, value_.createdAt)
        writer.name("photo"); nullableApiPhotoAdapter.toJson(writer, value_.photo)
        writer.endObject()
    }
}
