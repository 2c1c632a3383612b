package com.intuit.mobile.taxcaster.base.controller;

import android.content.Context;

import com.intuit.mobile.taxcaster.base.defination.Renderer;
import com.intuit.mobile.taxcaster.base.model.screenelements.observer.Observer;

import java.util.ArrayList;
import java.util.HashMap;

public interface ControllerInterface {

    public Context getContext();

    /**
     * Save onValueChange Callback Listener from caller class for corresponding filter Key
     * It is used for communication between elements
     * @param filterKey
     * @param callback
     */
    public void addValueChangeObserver(String filterKey, Observer.OnValueChanged callback);

    /**
     * Notification when any value in Engine or DataStore is changing
     * Notify data change event to all subscribers if key matches the subscriber key
     * @param key
     * @param oldValue
     * @param newValue
     */
    public void onDataChange(String key, String oldValue, String newValue);


    /**
     * Pass  key and value to dataStoreInterface for setValue operation
     * @param key
     * @param value
     * @return result of the data store, 0 if there is no data store
     */
    public int setValue(String key, String value);

    /**
     * Pass  key to dataStoreInterface for getValue operation
     * @param key
     * @return value as String for success and null for failure
     */
    public String getValue(String key);

    /**
     * Record a default value for the given key
     */
    public void updateDefaultValuesList(String key, String value);

    /**
     * Record the JS binding for the given key
     */
    public void updateJsBindingList(String key, String value);


    /**
     * Return default value list linked with JS rules
     *
     */
    public ArrayList<String> getDefaultValueList();

    /**
     * Return default map containing key value pair for default value
     *
     */
    public HashMap<String, String> getDefaultValueMap();

    /**
     * Remove onValueChange Callback Listener of caller class for corresponding filter Key
     * @param filterKey
     * @param callback
     */
    public void removeValueChangeObserver(String filterKey, Observer.OnValueChanged callback);

    /**
     * Return jsBinding corresponding to the key parameter
     * @param key:Corresponding key for which JsBinding is requested
     */
    public String getJsBinding(String key);

    /**
     * add key for each UI element
     * @param key
     */
    void updateElementKeyList(String key);

    /**
* Updating visibilityMap of elements
     * @param key
     * @param isVisible
     */
    void updateVisibilityMap (String key, boolean isVisible);

    /**
     * Returns the visibility state of the requested field. Default is visible
     * @param key
     * @return
     */
     boolean getVisibility(String key);

    /**
     * Request to get the renderer factory for a given element class name
     * @param elementClassName name of element class
     * @return renderer
     */
    Renderer getRenderer(String elementClassName);
}
