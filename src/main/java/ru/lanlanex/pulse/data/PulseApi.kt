/*
 * Declares the server's HTTP endpoints for Retrofit. Each suspend function issues one request and
 * returns the response body decoded into the given type, and it throws when the request fails.
 * Most medicine and share calls take an optional familyId query, and passing null leaves that
 * parameter out of the URL. The admin calls and the family-list calls take no familyId.
 */
package ru.lanlanex.pulse.data

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface PulseApi {
    @POST("/api/mobile/login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    @POST("/api/register")
    suspend fun register(@Body body: RegisterRequest): RegisterResponse

    @GET("/api/mobile/bootstrap")
    suspend fun bootstrap(@Query("familyId") familyId: String? = null): BootstrapResponse

    @GET("/api/medicine/snapshot")
    suspend fun snapshot(@Query("familyId") familyId: String? = null): HmSnapshot

    @GET("/api/medicine/family")
    suspend fun familyMembers(): List<FamilyMemberDto>

    @POST("/api/medicine/family")
    suspend fun createFamilyMember(@Body body: CreateFamilyRequest): FamilyMemberDto

    @GET("/api/medicine/share")
    suspend fun shareLinks(@Query("familyId") familyId: String? = null): List<ShareLinkDto>

    /**
     * familyId travels in the query string, while the share settings go in the JSON body.
     */
    @POST("/api/medicine/share")
    suspend fun createShare(
        @Query("familyId") familyId: String? = null,
        @Body body: CreateShareRequest,
    ): ShareLinkDto

    /**
     * id is the ShareLinkDto.id of the link to revoke.
     */
    @DELETE("/api/medicine/share/{id}")
    suspend fun revokeShare(
        @Path("id") id: String,
        @Query("familyId") familyId: String? = null,
    ): OkResponse

    /**
     * Kotlin fills limit with 40 when the caller omits it, so the request always carries a limit.
     */
    @GET("/api/medicine/documents")
    suspend fun documents(
        @Query("familyId") familyId: String? = null,
        @Query("limit") limit: Int = 40,
    ): DocumentsResponse

    @POST("/api/medicine/chat")
    suspend fun chat(
        @Query("familyId") familyId: String? = null,
        @Body body: ChatRequest,
    ): ChatResponse

    /**
     * Omitting body sends a default-constructed VisitPrepRequest rather than no body.
     */
    @POST("/api/medicine/visit-prep")
    suspend fun visitPrep(
        @Query("familyId") familyId: String? = null,
        @Body body: VisitPrepRequest = VisitPrepRequest(),
    ): VisitPrepResponse

    @GET("/api/medicine/profile")
    suspend fun profile(@Query("familyId") familyId: String? = null): ProfileDto

    @PUT("/api/medicine/profile")
    suspend fun updateProfile(
        @Query("familyId") familyId: String? = null,
        @Body body: ProfileUpdateBody,
    ): OkResponse

    /**
     * Leaving ai null omits that query parameter entirely.
     */
    @GET("/api/medicine/insights")
    suspend fun insights(
        @Query("familyId") familyId: String? = null,
        @Query("ai") ai: String? = null,
    ): AgentReport

    @Multipart
    @POST("/api/medicine/upload")
    suspend fun upload(
        @Query("familyId") familyId: String? = null,
        @Part file: MultipartBody.Part,
    ): UploadResponse

    @POST("/api/medicine/labs/manual")
    suspend fun addManualLab(
        @Query("familyId") familyId: String? = null,
        @Body body: ManualLabRequest,
    ): ManualLabResponse

    @PUT("/api/medicine/state")
    suspend fun updateState(
        @Query("familyId") familyId: String? = null,
        @Body body: StateUpdateBody,
    ): OkResponse

    @GET("/api/admin/summary")
    suspend fun adminSummary(): AdminSummaryDto

    @GET("/api/admin/users")
    suspend fun adminUsers(): List<AdminUserDto>

    /**
     * Both admin patches address the user by id in the path and send only the patch object as the
     * body.
     */
    @PATCH("/api/admin/users/{id}/approval")
    suspend fun adminApproval(
        @Path("id") id: String,
        @Body body: ApprovalPatch,
    ): OkResponse

    @PATCH("/api/admin/users/{id}/password")
    suspend fun adminResetPassword(
        @Path("id") id: String,
        @Body body: AdminPasswordPatch,
    ): OkResponse

    /**
     * When not given, limit defaults to 30 audit rows.
     */
    @GET("/api/admin/audit")
    suspend fun adminAudit(@Query("limit") limit: Int = 30): List<AdminAuditRow>
}
