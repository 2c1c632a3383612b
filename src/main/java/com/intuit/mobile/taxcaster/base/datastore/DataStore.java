/*
 * Keeps user input strings in memory, writes each changed value through to preferences and reports
 * it to the NotifyDataChange listener. Values come either from a caller's map (setValueData) or
 * from preferences by key list (loadData). Both send every entry through setValue, so each one is
 * persisted and notified. Both then copy the entries into the value map and replace the
 * default-value map with the one passed in. Types and cached defaults keep the first value given
 * for each key.
 */
package com.intuit.mobile.taxcaster.base.datastore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.intuit.mobile.taxcaster.base.utils.Constants;
import com.intuit.mobile.taxcaster.base.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataStore extends DataStoreInterface {
    private Context mContext;
    /**
     * The only source for getValue and getKeySet.
     */
    private HashMap<String, String> mValueMap = new HashMap();
    private HashMap<String, String> mTypeMap = new HashMap();
    /**
     * Replaced by the caller's map itself in loadDataIntoMemory, so defaults cached earlier
     * through cacheDefaultValue are dropped at that point.
     */
    private HashMap<String, String> mDefaultValueMap = new HashMap();
    /**
     * Never changed in this class, so every write in setValueActual is persisted.
     */
    private boolean mPersistData = true;

    public DataStore(Context context, NotifyDataChange notifyDataChange) {
        super(context, notifyDataChange);
        mContext = context;
    }

    public void setValueData(HashMap<String,String> valueData,HashMap<String,String> defaultDataMap) {
        valueData.forEach((key,value) -> setValue(key, value));
        // setValue has already put these entries into mValueMap. This call stores them again and
        // swaps the default map.
        loadDataIntoMemory(valueData, defaultDataMap);
    }

    public void loadData(Context context, List<String> keyList, HashMap<String,String> defaultDataMap) {
        HashMap<String, String> persistedMap = getAllPersistedValue(context, keyList);
        // Reloaded values pass through setValue, so each is written back to preferences and
        // notified, with a null old value for keys not yet in memory.
        persistedMap.forEach((k, v) -> setValue(k, v));
        loadDataIntoMemory(persistedMap, defaultDataMap);
    }

    private void loadDataIntoMemory(HashMap<String,String> map, HashMap<String,String> defaultDataMap){
        mDefaultValueMap = defaultDataMap;
        for (Map.Entry<String,String> entry : map.entrySet()) {
            mValueMap.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public int setValue(String key, String value) {
        if (mValueMap.containsKey(key)) {
            String oldValue = getValue(key);
            // Examples: "5" to "5" is skipped by equals, and null to null is skipped by the
            // reference check. "5" to "6" and "5" to null are both written.
            if((null == oldValue || !oldValue.equals(value)) && oldValue != value) {
                setValueActual(key, oldValue, value);
            }
        }
        else {
            // A key seen for the first time is always written and notified with a null old value,
            // even when the value is null.
            setValueActual(key, null, value);
        }
        return 0;
    }

    private void setValueActual(String key, String oldValue, String newValue) {
        mValueMap.put(key, newValue);
        if(mPersistData) {
            setPersistedValue(mContext, key, newValue);
        }
        // Notification comes after the map update, so a listener that calls getValue sees the new
        // value.
        notifyDataChange(key, oldValue, newValue);
    }

    @Override
    public String getValue(String key) {
        return mValueMap.get(key);
    }

    @Override
    public void setType(String key, String type) {
        // The first type given for a key wins; later calls are ignored.
        if(!mTypeMap.containsKey(key)) {
            mTypeMap.put(key, type);
        }
    }

    @Override
    public String getType(String key) {
        return mTypeMap.get(key);
    }

    @Override
    public void cacheDefaultValue(String key, String value) {
        if(!mDefaultValueMap.containsKey(key)) {
            mDefaultValueMap.put(key, value);
        }
    }

    @Override
    public Set<String> getKeySet() {
        // A live view of the map's keys, so later writes and clearAllData show through it.
        return mValueMap.keySet();
    }

    @Override
    public String getPersistedValue(Context context, String key) {
        return PreferenceUtils.getPersistedValue(context, key);
    }

    @Override
    public void setPersistedValue(Context context, String key, String value) {
        PreferenceUtils.setPersistedValue(context, key, value);
    }

    @Override
    public HashMap<String,String> getAllPersistedValue(Context context, List<String> keys) {
        HashMap<String, String> dataMap = new HashMap<>();
        for (String key : keys) {
            String value = this.getPersistedValue(context, key);
            // Null and empty persisted values are skipped, so those keys are not loaded.
            if (!TextUtils.isEmpty(value)) {
                dataMap.put(key, value);
            }
        }
        return dataMap;
    }


    @Override
    public void clearAllData(Context context){
        // Types and defaults are kept, and no change notifications are sent. The preferences file
        // is cleared through mContext, not the context argument, and commit writes it
        // synchronously.
        mValueMap.clear();
        SharedPreferences preference = mContext.getSharedPreferences(Constants.USER_INPUT_DATA_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.clear();
        editor.commit();
    }

    public HashMap<String, String> getDefaultValueMap() {
        return mDefaultValueMap;
    }
}
