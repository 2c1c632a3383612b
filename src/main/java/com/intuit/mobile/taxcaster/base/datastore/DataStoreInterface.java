/*
 * Abstract base for the key/value stores. It declares the value, type, default, key-set and
 * persistence operations that subclasses implement. It holds the one NotifyDataChange listener
 * given at construction. Subclasses call notifyDataChange after changing a value, and with a null
 * listener that call does nothing.
 */
package com.intuit.mobile.taxcaster.base.datastore;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class DataStoreInterface {

    public interface NotifyDataChange {

        /**
         * Notify corresponding object that there is a data change event
         *
         * @param key
         * @param oldValue
         * @param newValue
         */
        public void onDataChange(String key, String oldValue, String newValue);

    }

    NotifyDataChange mNotifyDataChange;

    /**
     * The context argument is not kept here; subclasses store their own.
     */
    public DataStoreInterface(Context context, NotifyDataChange notifyDataChange) {
        mNotifyDataChange = notifyDataChange;
    }

    public void notifyDataChange(String key, String oldValue, String newValue) {
        if (null != mNotifyDataChange) {
            mNotifyDataChange.onDataChange(key, oldValue, newValue);

        }
    }

    /**
     * The returned int is the store's result code; DataStore returns 0 on every call.
     */
    public abstract int setValue(String key, String value);

    public abstract String getValue(String key);

    public abstract void setType(String key, String type);

    public abstract String getType(String key);

    public abstract void cacheDefaultValue(String key, String value);

    public abstract Set<String> getKeySet();

    public abstract String getPersistedValue(Context context, String key);

    public abstract void setPersistedValue(Context context, String key, String value);

    public abstract HashMap<String, String> getAllPersistedValue(Context context, List<String> keys);

    public abstract void clearAllData(Context context);

}
