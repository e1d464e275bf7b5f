/*
 * Builds and caches the HTTP stack for the server whose address and token come from the session
 * store. One OkHttp client is shared by every call. The Retrofit service is rebuilt whenever the
 * stored address changes. reset drops all cached objects so the next call rebuilds them. Uploads
 * go through Retrofit as multipart parts, while document downloads use the raw client and stream
 * the body to a file.
 */
package ru.lanlanex.pulse.data

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient(private val session: SessionStore) {

    private var retrofit: Retrofit? = null
    private var api: PulseApi? = null
    private var httpClient: OkHttpClient? = null

    /**
     * The interceptor reads the token for each request, so a new token needs no rebuild.
     */
    private fun client(): OkHttpClient {
        httpClient?.let { return it }
        // Adds a Bearer header only when a token exists; otherwise the request passes unchanged.
        val authInterceptor = Interceptor { chain ->
            val req = chain.request().newBuilder()
                .apply { session.token?.let { header("Authorization", "Bearer $it") } }
                .build()
            chain.proceed(req)
        }
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        return OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(180, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build()
            .also { httpClient = it }
    }

    fun api(): PulseApi {
        val base = session.serverUrl.trimEnd('/') + "/"
        // Retrofit пересоздаётся, если сменился адрес сервера.
        if (api == null || retrofit?.baseUrl()?.toString() != base) {
            retrofit = Retrofit.Builder()
                .baseUrl(base)
                .client(client())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            api = retrofit!!.create(PulseApi::class.java)
        }
        return api!!
    }

    /**
     * Clearing the client too makes the next call create a fresh OkHttpClient.
     */
    fun reset() {
        retrofit = null
        api = null
        httpClient = null
    }

    // ---- Загрузка файлов ----

    /** Заливает фото (image/jpeg). */
    suspend fun uploadPhoto(file: File, familyId: String? = session.familyId): UploadResponse =
        uploadFile(file, "image/jpeg", familyId)

    /** Универсальная загрузка любого типа с явным mime. */
    suspend fun uploadFile(
        file: File,
        mimeType: String,
        familyId: String? = session.familyId,
    ): UploadResponse {
        // The mime string must parse as a media type, or toMediaType throws.
        val part = MultipartBody.Part.createFormData(
            "file",
            file.name,
            file.asRequestBody(mimeType.toMediaType()),
        )
        // The default familyId is read from the session at call time and may be null.
        return api().upload(familyId, part)
    }

    // ---- Скачивание файлов документов ----

    /** The blocking call runs on the IO dispatcher, off the caller's (main) thread. */
    @Throws(IOException::class)
    suspend fun downloadDocument(docId: String, dest: File) = withContext(Dispatchers.IO) {
        val url = session.serverUrl.trimEnd('/') + "/api/medicine/documents/$docId/file"
        val req = Request.Builder().url(url).apply {
            session.token?.let { header("Authorization", "Bearer $it") }
        }.build()
        // use closes the response on every path; a non-2xx status throws before dest is touched.
        client().newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
            val body = resp.body!!
            // Streams the body into dest without holding it all in memory.
            FileOutputStream(dest).use { out -> body.byteStream().copyTo(out) }
        }
    }

}
