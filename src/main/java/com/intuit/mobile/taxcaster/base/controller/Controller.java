/*
 * Mediates between screen elements and a data store. Reads and writes pass through to the
 * DataStoreInterface when one is set. onDataChange fans each change out to the observers
 * registered for that key. It also records, per key, default values, JS binding strings, element
 * keys and visibility flags that other components read back. Observers are held per key in
 * registration order, with no duplicates.
 */
package com.intuit.mobile.taxcaster.base.controller;

import android.content.Context;

import com.intuit.mobile.taxcaster.base.datastore.DataStoreInterface;
import com.intuit.mobile.taxcaster.base.defination.Renderer;
import com.intuit.mobile.taxcaster.base.model.screenelements.observer.Observer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mediator class for communication for interface components
 */
public class Controller implements ControllerInterface {

    /**
     * Keys in call order, repeats included; the matching map keeps only the last value per key.
     */
    private ArrayList<String> defaultValuesList = new ArrayList<>();
    private HashMap<String, String> defaultValuesMap = new HashMap<>();

    private ArrayList<String> jsBindingKeyList = new ArrayList<>();
    private HashMap<String, String> jsBindingsMap = new HashMap<>();

    /**
     * Each element key once, in first-seen order.
     */
    private ArrayList<String> elementKeyList= new ArrayList<>();

    /**
     * Keys absent here count as visible.
     */
    private HashMap<String, Boolean> mVisibilityMap = new HashMap<>();


    Context mContext;
    DataStoreInterface mDataStore;

    /**
     * Created on the first observer registration. While it is null, onDataChange and
     * removeValueChangeObserver act as if there are no observers.
     */
    private HashMap<String, ArrayList<Observer.OnValueChanged>> mapOnValueChange;

    public Controller(Context context, DataStoreInterface dataStore) {
        mContext = context;
        mDataStore = dataStore;
    }


    public Context getContext() {
        return mContext;
    }

    @Override
    public void addValueChangeObserver(String key, Observer.OnValueChanged observer) {
        // The lock covers only the lazy creation of the map.
        synchronized (this) {
            if (null == mapOnValueChange) {
                mapOnValueChange = new HashMap<>();
            }
        }
        ArrayList<Observer.OnValueChanged> arrList = mapOnValueChange.get(key);
        if (arrList == null) {
            arrList = new ArrayList<>();
        }
        // An observer already registered for this key, compared with equals, is not added a second
        // time.
        if (!arrList.contains(observer)) {
            arrList.add(observer);
        }
        // Needed when the list was just created. For an existing list it stores the same reference
        // again.
        mapOnValueChange.put(key, arrList);
    }

    @Override
    public void onDataChange(String key, String oldValue, String newValue) {
        if(null != mapOnValueChange) {
            ArrayList<Observer.OnValueChanged> arrList = mapOnValueChange.get(key);
            if(null != arrList) {
                // Observers run in registration order on the thread that reported the change.
                for(int i = 0; i < arrList.size(); i++) {
                    arrList.get(i).onValueChanged(key, oldValue, newValue);
                }
            }
        }
    }

    @Override
    public int setValue(String key, String value) {
        // 0 is returned when no data store was given.
        int result = 0;
        if(null != mDataStore) {
            result= mDataStore.setValue(key, value);
        }

        return result;
    }

    @Override
    public String getValue(String key) {
        String result = null;
        if (null != mDataStore) {
            result = mDataStore.getValue(key);
        }

        return result;
    }

    @Override
    public void updateDefaultValuesList(String key, String value) {
        // For example, ("a","1") then ("a","2") leaves the list [a, a] and the map {a=2}.
        defaultValuesList.add(key);
        defaultValuesMap.put(key,value);
    }

    @Override
    public void updateJsBindingList(String key, String jsBinding) {
        jsBindingKeyList.add(key);
        jsBindingsMap.put(key,jsBinding);
    }

    @Override
    public ArrayList<String> getDefaultValueList() {
        return defaultValuesList;
    }

    @Override
    public HashMap<String, String> getDefaultValueMap() {
        return defaultValuesMap;
    }


    public void removeValueChangeObserver(String key, Observer.OnValueChanged observer) {
        if (null != mapOnValueChange) {
            ArrayList<Observer.OnValueChanged> arrList = mapOnValueChange.get(key);
            // Removes the first equal occurrence; an emptied list stays in the map.
            if (arrList != null && arrList.contains(observer)) {
                arrList.remove(observer);
            }
        }
    }

    @Override
    public String getJsBinding(String key) {
        return jsBindingsMap.get(key);
    }

    @Override
    public void updateElementKeyList(String key){
        if(!elementKeyList.contains(key)) {
            elementKeyList.add(key);
        }
    }

    public ArrayList<String> getElementKeyList (){
        return elementKeyList;
    }

    @Override
    public void updateVisibilityMap(String key,boolean isVisible) {
        mVisibilityMap.put(key,isVisible);
    }

    @Override
    public boolean getVisibility(String key) {
        Boolean value = mVisibilityMap.get(key);

        // Boxing true in updateVisibilityMap yields the Boolean.TRUE instance, so the identity
        // check matches stored true. A missing key gives true and a stored false gives false.
        return value == null? true : value == Boolean.TRUE;
    }

    @Override
    public Renderer getRenderer(String key) {
        // Returns null for every key.
        return null;
    }
}
