package com.example.data.remote

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Keeps the SpotFam bearer token. We hold it in [SharedPreferences], encrypted with an AES-GCM
 * key that lives in Android Keystore. So the value on disk is ciphertext and only this app (via
 * the Keystore) can decrypt it.
 *
 * A cached variable makes repeated [get] calls fast.
 */
class TokenStore(context: Context) {

  private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
  @Volatile private var cached: String? = null
  @Volatile private var loaded = false

  /** The current token, or null when signed out / unreadable. */
  fun get(): String? {
    // There is no lock here, so two first calls may both run load, and both see the same prefs
    // value.
    if (!loaded) {
      cached = load()
      // loaded is set even when load returns null, so an absent token is not re-read from prefs on
      // every call.
      loaded = true
    }
    return cached
  }

  fun save(token: String) {
    // The Keystore supplies a fresh random IV on each encrypt init, so none is passed in.
    val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, secretKey()) }
    // The stored blob is the 12-byte IV followed by the ciphertext and its 16-byte GCM tag, and
    // load splits it at IV_BYTES. Example: a 20-byte token gives 12 + 20 + 16 = 48 bytes before
    // Base64.
    val blob = cipher.iv + cipher.doFinal(token.toByteArray(Charsets.UTF_8))
    prefs.edit().putString(KEY_TOKEN, Base64.encodeToString(blob, Base64.NO_WRAP)).apply()
    cached = token
    loaded = true
  }

  fun clear() {
    // apply() writes asynchronously, so the cache is updated directly and get reflects the change
    // at once.
    prefs.edit().remove(KEY_TOKEN).apply()
    cached = null
    loaded = true
  }

  private fun load(): String? {
    val encoded = prefs.getString(KEY_TOKEN, null) ?: return null
    return try {
      val blob = Base64.decode(encoded, Base64.NO_WRAP)
      val cipher = Cipher.getInstance(TRANSFORMATION).apply {
        init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(TAG_BITS, blob, 0, IV_BYTES))
      }
      String(cipher.doFinal(blob, IV_BYTES, blob.size - IV_BYTES), Charsets.UTF_8)
    } catch (_: Exception) {
      // Key lost / data tampered → treat as signed-out rather than crash.
      prefs.edit().remove(KEY_TOKEN).apply()
      null
    }
  }

  // The Keystore-backed AES-256 key (created once, survives process restarts).
  private fun secretKey(): SecretKey {
    val ks = KeyStore.getInstance(KEYSTORE).apply { load(null) }
    (ks.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
    val gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
    gen.init(
      KeyGenParameterSpec.Builder(
        KEY_ALIAS,
        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
      )
        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
        .setKeySize(256)
        .build(),
    )
    // A new key is created only when the alias is absent. A token encrypted under a lost key then
    // fails in load and is removed.
    return gen.generateKey()
  }

  private companion object {
    const val PREFS_NAME = "spotfam_secure"
    const val KEY_TOKEN = "auth_token"
    const val KEY_ALIAS = "spotfam_auth_token_key"
    const val KEYSTORE = "AndroidKeyStore"
    const val TRANSFORMATION = "AES/GCM/NoPadding"
    const val IV_BYTES = 12
    const val TAG_BITS = 128
  }
}
