/*
 * Holds the main screen's JSON asset text and moves values from the shared-data provider into the
 * local data store. initContentProviderClient and initJsonFiles must run before the other methods,
 * because the lateinit fields throw if they are read first. When checking, provider data is
 * imported only if its lastDataUpdated stamp is newer than the one saved in preferences; otherwise
 * the store loads its own saved data.
 */
package com.intuit.mobile.taxcaster.viewModel

import android.content.Context
import androidx.lifecycle.ViewModel
import com.intuit.mobile.taxcaster.base.controller.Controller
import com.intuit.mobile.taxcaster.base.datastore.DataStore
import com.intuit.mobile.taxcaster.base.utils.Constants
import com.intuit.mobile.taxcaster.base.utils.FileIO
import com.intuit.mobile.taxcaster.datashare.DataShareContentProviderClient
import java.util.HashMap

class MainActivityViewModel: ViewModel() {

    private lateinit var ttmTaxCasterContentProviderClient: DataShareContentProviderClient
    lateinit var myInfoJson: String
    lateinit var incomeJson: String
    lateinit var taxBreakJson: String

    fun initContentProviderClient(context: Context) {
        // An existing process-wide client is reused, and init runs only when none exists yet.
        ttmTaxCasterContentProviderClient = DataShareContentProviderClient.getInstance() ?: DataShareContentProviderClient.init(context)
    }

    fun initJsonFiles(context: Context) {
        myInfoJson = FileIO.readFileFromAsset(Constants.MY_INFO_JSON_FILENAME, context)
        incomeJson = FileIO.readFileFromAsset(Constants.INCOME_JSON_FILENAME, context)
        taxBreakJson = FileIO.readFileFromAsset(Constants.TAX_BREAK_JSON_FILENAME, context)
    }

    /**
     * Any name other than the first two, including an unknown one, returns the tax-break JSON.
     */
    fun getJsonForFile(fileName: String) = when(fileName) {
        Constants.MY_INFO_JSON_FILENAME -> myInfoJson
        Constants.INCOME_JSON_FILENAME -> incomeJson
        else -> taxBreakJson
    }

    fun checkForNewDataToImport(context: Context, controller: Controller, datastore: DataStore) {
        if (hasNewDataToImport(context)) {

            val dataMap = HashMap<String, String>()
            for (elementKey in controller.elementKeyList) {
                // Null keys, null values and empty strings are left out of the map.
                elementKey?.let {
                    val value = ttmTaxCasterContentProviderClient.getString(elementKey)
                    value?.let {
                        if (it.isNotEmpty()) {
                            dataMap[elementKey] = it
                        }
                    }
                }
            }
            datastore.clearAllData(context)
            datastore.setValueData(dataMap, controller.getDefaultValueMap())
            // Remembers which provider data was imported, so the same data is not imported again;
            // kept outside the input file so that clearing the inputs does not reset it
            importStamps(context).edit().putString("lastDataUpdated", ttmTaxCasterContentProviderClient.getString("lastDataUpdated")).apply()
        } else {
            datastore.loadData(context, controller.elementKeyList, controller.getDefaultValueMap())
        }
    }

    private fun importStamps(context: Context) =
        context.getSharedPreferences(Constants.USER_PREFERENCE, Context.MODE_PRIVATE)

    // New data is available when the shared provider's last update is newer than the locally persisted one
    private fun hasNewDataToImport(context: Context): Boolean {
        var result = false
        // hasData also acquires the provider client, which the getString calls below need.
        if (ttmTaxCasterContentProviderClient.hasData()) {
            val providerLastUpdated =
                ttmTaxCasterContentProviderClient.getString("lastDataUpdated") ?: ""
            val importedLastUpdated =
                importStamps(context).getString("lastDataUpdated", null) ?: ""

            // Both stamps go through convertToLong, so a missing or non-numeric stamp counts as 0.
            // A provider stamp of "5" against a saved "" gives 5 > 0 and triggers an import. A
            // provider stamp that cannot be parsed counts as 0, so it imports nothing once a
            // non-negative stamp has been saved.
            if (providerLastUpdated.convertToLong() > importedLastUpdated.convertToLong()) {
                result = true
            }
        }
        return result
    }

}
