/*
 * Reads single values by key from another app's shared-data content provider. A companion holds
 * one process-wide instance, made by init from the application context. The provider client is
 * acquired lazily, and only inside hasData, so hasData must be called before the typed getters.
 * Until then getCursor returns null and every getter yields null, except getBoolean, which yields
 * false. Each getter queries with the key passed as the selection, reads column 0 of the first row
 * and closes the cursor.
 */
package com.intuit.mobile.taxcaster.datashare

import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri

class DataShareContentProviderClient(private val appContext: Context) {

    private var providerClient: ContentProviderClient? = null

    companion object {
        @JvmStatic
        val ttmTaxCasterUri: Uri by lazy { Uri.parse("content://com.intuit.sharedData.ttm.TaxCaster/") }
        private var instance: DataShareContentProviderClient? = null

        @JvmStatic
        fun getInstance(): DataShareContentProviderClient? {
            return instance
        }

        @JvmStatic
        fun init(context: Context): DataShareContentProviderClient {
            // The application context is kept so that the singleton does not hold on to an
            // activity.
            val client = DataShareContentProviderClient(context.applicationContext)
            instance = client
            return client
        }
    }

    private fun acquireContentProviderClient() {
        if (providerClient == null) {
            providerClient = appContext.contentResolver.acquireContentProviderClient(ttmTaxCasterUri)
        }
    }

    fun getCursor(key : String): Cursor? {
        return providerClient?.query(
            ttmTaxCasterUri,
            null,
            key,
            null,
            null
        )
    }

    /**
     * Only the first column of the first row is read, and the cursor is closed after it; an empty
     * cursor makes moveToFirst fail and the read throw.
     */
    fun getString(key : String): String? {
        val cursor = getCursor(key)
        cursor?.moveToFirst()
        return cursor?.use { it.getString(0) }
    }

    fun getDouble(key : String): Double? {
        val cursor = getCursor(key)
        cursor?.moveToFirst()
        return cursor?.use { it.getDouble(0) }
    }

    fun getInt(key : String): Int? {
        val cursor = getCursor(key)
        cursor?.moveToFirst()
        return cursor?.use { it.getInt(0) }
    }

    private fun getLong(key : String): Long? {
        val cursor = getCursor(key)
        cursor?.moveToFirst()
        return cursor?.use { it.getLong(0) }
    }

    fun getBoolean(key : String): Boolean? {
        // A null string gives false rather than null; toBoolean is true only for "true" in any
        // case, so "yes" gives false.
        return getString(key)?.toBoolean() ?: false
    }

    fun hasData() : Boolean {
        if (providerClient == null) {
            acquireContentProviderClient()
        }
        return providerClient != null
    }

    fun closeProviderClient() {
        providerClient?.close()
        // The field is cleared so that a later hasData acquires a fresh client.
        providerClient = null
    }
}
