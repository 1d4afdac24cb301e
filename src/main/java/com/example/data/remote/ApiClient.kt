/*
 * Builds the Retrofit SpotFamApi, sharing one Moshi instance between the response converter and
 * error-body parsing. Every request gets a Bearer header from tokenProvider, then passes the
 * optional extra interceptor. call turns HTTP and I/O failures into ApiException with a string
 * code, which messageFor maps to a Dutch message.
 */
package com.example.data.remote

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

// Geen verbinding of time-out; opgegooid door [ApiClient.call].
const val ERROR_NETWORK = "network"

const val ERROR_UNAUTHORIZED = "unauthorized"

const val ERROR_SHARING_DISABLED = "sharing_disabled"

/**
 * Bouwt de Retrofit-client voor de Spot Fam API. Het JWT-token uit
 * [tokenProvider] gaat, als het er is, als Bearer-header mee met elk verzoek.
 */
object ApiClient {
    /**
     * Kotlin reflection adapters go in with addLast, after any factories registered with add.
     */
    private val moshi: Moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    fun create(
        baseUrl: String,
        tokenProvider: () -> String?,
        extraInterceptor: Interceptor? = null,
    ): SpotFamApi {
        // A connect timeout (15 s) or read timeout (20 s) is thrown as an IOException, which call
        // maps to ERROR_NETWORK.
        val okhttp = OkHttpClient.Builder()
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder().apply {
                    // tokenProvider is called for each request, so a changed or cleared token
                    // applies without rebuilding; on null the Authorization header is left off.
                    tokenProvider()?.let { header("Authorization", "Bearer $it") }
                }.build()
                // Interceptors run in the order added, so extraInterceptor already sees the
                // Authorization header.
                chain.proceed(request)
            }
            .apply { extraInterceptor?.let { addInterceptor(it) } }
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okhttp)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(SpotFamApi::class.java)
    }

    /**
     * Voert een netwerk-aanroep uit en vertaalt iedere fout naar [ApiException]
     * (ook timeout/geen verbinding via een [IOException]).
     */
    suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: HttpException) {
        // Reading or parsing failures, a missing body or a null error field all fall back to
        // "server_error".
        val code = runCatching {
            e.response()?.errorBody()?.string()?.let { body ->
                moshi.adapter(ErrorResponse::class.java).fromJson(body)?.error
            }
        }.getOrNull() ?: "server_error"
        throw ApiException(e.code(), code)
    } catch (e: IOException) {
        // Status 0 means no HTTP response arrived; exceptions of any other type leave call
        // unchanged.
        throw ApiException(0, ERROR_NETWORK)
    }

    /** Vertaalt foutcode → Nederlandse boodschap. */
    fun messageFor(code: String): String = when (code) {
        "email_taken" -> "Dit e-mailadres is al in gebruik."
        "wrong_current_password" -> "Je huidige wachtwoord klopt niet."
        "invalid_credentials" -> "E-mailadres of wachtwoord klopt niet."
        "already_in_family" -> "Je zit al in een familie."
        "no_family" -> "Je zit nog niet in een familie."
        "family_full" -> "Deze familie zit vol (maximaal 30 leden)."
        "forbidden" -> "Alleen het familiehoofd mag dit doen."
        "not_approved" -> "Het familiehoofd moet je eerst goedkeuren."
        "invalid_code" -> "Deze code is ongeldig, verlopen of al gebruikt."
        "google_not_configured" -> "Inloggen met Google is op de server nog niet ingesteld."
        "invalid_google_token" -> "Inloggen met Google is niet gelukt. Probeer het opnieuw."
        // ERROR_NETWORK, produced by call, gets the connection message; "server_error" and unknown
        // codes fall to the generic else text.
        ERROR_NETWORK -> "Geen verbinding met de server. Controleer je internet en probeer het opnieuw."
        ERROR_UNAUTHORIZED -> "Je bent uitgelogd. Log opnieuw in."
        ERROR_SHARING_DISABLED -> "Locatie delen staat uit."
        "privacy_not_accepted" -> "Ga eerst akkoord met de privacyvoorwaarden."
        "guardian_consent_required" -> "Bevestig eerst de toestemming voor dit kind."
        "head_has_members" -> "Verwijder eerst de andere leden; het familiehoofd overdragen kan nog niet."
        "not_found" -> "Dit lid of verzoek bestaat niet meer."
        "rate_limited" -> "Te veel pogingen. Wacht even en probeer het later opnieuw."
        "invalid_input" -> "Controleer de ingevulde gegevens."
        "body_too_large" -> "De foto is te groot."
        else -> "Er ging iets mis op de server. Probeer het later opnieuw."
    }
}
