package com.example.data.remote

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The SpotFam backend API as a Retrofit service of suspend functions.
 */
interface SpotFamApi {

  // --- auth ---
  @POST("auth/login") suspend fun login(@Body body: LoginBody): AuthResponse
  @POST("auth/register") suspend fun register(@Body body: RegisterBody): AuthResponse
  // Google sign-in (POST /auth/google).
  @POST("auth/google") suspend fun googleLogin(@Body body: GoogleLoginBody): AuthResponse
  @POST("auth/logout") suspend fun logout(): OkResponse

  // --- account & family ---
  @GET("me") suspend fun me(): MeResponse
  /**
   * A non-2xx status makes these suspend calls throw retrofit2.HttpException instead of returning
   * a body.
   */
  @POST("family") suspend fun createFamily(@Body body: NameBody): FamilyResponse
  @POST("family/join") suspend fun join(@Body body: CodeBody): FamilyResponse
  @POST("family/members/{id}/approve") suspend fun approve(
    @Path("id") memberId: Long,
    @Body body: ApproveBody,
  ): OkResponse
  @DELETE("family/members/{id}") suspend fun removeMember(@Path("id") memberId: Long): OkResponse
  @GET("family") suspend fun family(): FamilyResponse
  @POST("family/invites") suspend fun createInvite(@Body body: InviteBody): InviteResponse

  // --- account: edit profile + change password.
  // PATCH /me updates the profile.
  @PATCH("me") suspend fun updateProfile(@Body body: ProfileBody): UserResponse
  // POST /me/password changes the password.
  @POST("me/password") suspend fun changePassword(@Body body: ChangePasswordBody): OkResponse
  // Deletes the signed-in account.
  // DELETE with a JSON body (Retrofit's plain @DELETE forbids bodies, hence @HTTP).
  @retrofit2.http.HTTP(method = "DELETE", path = "me", hasBody = true)
  suspend fun deleteMe(@Body body: DeleteMeBody): OkResponse

  // --- location ---
  @PUT("location") suspend fun putLocation(@Body body: LocationBody): OkResponse
  @GET("family/locations") suspend fun familyLocations(): LocationsResponse
  @PUT("location/sharing") suspend fun putSharing(@Body body: SharingBody): OkResponse

  // --- SOS ---
  @POST("sos") suspend fun sendSos(@Body body: SosBody): SosResponse
  /**
   * alertId is sent as a path segment, and the call returns OkResponse rather than the updated
   * alert.
   */
  @POST("sos/{id}/resolve") suspend fun resolveSos(@Path("id") alertId: Long): OkResponse
  /**
   * A response with no alerts field decodes to an empty list. An explicit null alerts throws
   * during parsing.
   */
  @GET("sos/active") suspend fun activeSos(): SosListResponse

  // --- chat (messages, incl. images) ---
  // /chat/messages and /chat/direct are both paged with after_id and limit.
  @GET("chat/messages") suspend fun chatMessages(
    @Query("after_id") afterId: Long? = null,
    @Query("limit") limit: Int? = null,
  ): ChatMessagesResponse

  /**
   * A null after_id or limit is left out of the query string entirely, so the first call can omit
   * both.
   */
  @GET("chat/direct") suspend fun directMessages(
    @Query("after_id") afterId: Long? = null,
    @Query("limit") limit: Int? = null,
  ): ChatMessagesResponse

  /**
   * Text messages go here as JSON, while images go through sendPhoto with a raw body.
   */
  @POST("chat/messages") suspend fun sendChat(@Body body: ChatBody): ChatMessageResponse
  // Send a photo: the raw image as the body, with its metadata in the X-Photo-Meta header.
  @POST("chat/photos") suspend fun sendPhoto(
    @Header("X-Photo-Meta") meta: String,
    @Body photo: RequestBody,
  ): ChatMessageResponse

  // GET /chat/photos/{id} streams one photo.
  @GET("chat/photos/{id}") suspend fun photo(@Path("id") id: String): okhttp3.ResponseBody
}
