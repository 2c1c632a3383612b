/*
 * Ties a screen element's observers to its actions. parse builds the observers, conditional
 * actions and set-value actions from JSON, and each observer reports changes back to this object
 * as its callback. On any change, or when applyObservers is called, it reads the current value of
 * every observed element from the controller and maps each alias to that value. It passes the map
 * to every conditional action and then to every set-value action, in JSON order. clean unregisters
 * the observers and releases the actions.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.observer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ValueChangedObserver implements Observer.OnValueChanged {

    /**
     * Created eagerly, so performAction and clean can loop over it even when no observers were
     * parsed. The two action lists stay null until their JSON key is present.
     */
    private ArrayList<Observer> observers = new ArrayList<>();

    private ArrayList<ConditionalAction> conditionalActions;

    private ArrayList<SetValueAction> mSetValueActions;

    private ControllerInterface mControllerInterface;

    /**
     * The stored controller is the one performAction later reads every observed value from.
     */
    public void parse( JsonObject jo, ControllerInterface ci, BaseScreenElement screenElement ){

        mControllerInterface = ci;

        parseObservers( jo, ci, screenElement );

        parseConditionalAction(jo,ci,screenElement);


        parseSetValueAction( jo, ci, screenElement );
    }

    private void parseObservers( JsonObject jo, ControllerInterface ci, BaseScreenElement screenElement ){

        if( jo.has("observers") ) {

            JsonArray ja = jo.getAsJsonArray("observers");
            if (JsonUtils.isNotNull(ja)) {
                for (int i = 0; i < ja.size(); i++) {
                    JsonObject joOtr = ja.get(i).getAsJsonObject();
                    String type = JsonUtils.getAsPrimitiveString(joOtr, "type");
                    // Entries with an unknown type give a null observer and are skipped rather
                    // than failing the parse.
                    Observer observer = Observer.getObserverByType(type);

                    if (observer != null) {
                        // Passing this as the callback routes every observer's change notification
                        // into performAction.
                        observer.parse(joOtr, ci, screenElement, this);
                        observers.add(observer);
                    }
                }
            }
        }
    }


    private void parseConditionalAction(JsonObject jo, ControllerInterface ci, BaseScreenElement screenElement ){

        if( jo.has("conditionalActions") ) {

            // A repeated parse appends to the existing list instead of replacing it.
            if (conditionalActions == null) {
                conditionalActions = new ArrayList<>();
            }

            JsonArray ja = jo.getAsJsonArray("conditionalActions");
            if (JsonUtils.isNotNull(ja)) {

                for (int i = 0; i < ja.size(); i++) {

                    JsonObject joOtr = ja.get(i).getAsJsonObject();

                    ConditionalAction action = new ConditionalAction();
                    action.parse(joOtr, ci, screenElement);
                    conditionalActions.add( action );
                }
            }
        }
    }

    private void parseSetValueAction( JsonObject jo, ControllerInterface ci, BaseScreenElement screenElement  ){

       if( jo.has("setValueActions")) {

           if (mSetValueActions == null) {
               mSetValueActions = new ArrayList<>();
           }

           JsonArray ja = jo.getAsJsonArray("setValueActions");
           if (JsonUtils.isNotNull(ja)) {

               for (int i = 0; i < ja.size(); i++) {

                   JsonObject joOtr = ja.get(i).getAsJsonObject();

                   SetValueAction action = new SetValueAction();
                   action.parse(joOtr, ci, screenElement);
                   mSetValueActions.add(action);
               }
           }
       }
    }


    @Override
    public void onValueChanged(String elementKey, String oldValue, String newValue) {
        // The changed key and values are not used; every change re-reads all observed values, so
        // one element's change also refreshes the other entries.
        performAction();
    }

    /**
     * observers is empty when the JSON had no "observers" key; the actions then see no aliases.
     * That applies to both onValueChanged and applyObservers.
     */
    private void performAction(){

        HashMap<String,String> observerAliasPairs = new HashMap<>(); //alias to value pair

        for( int i = 0; i < observers.size(); i++ ) {
            Observer obs = observers.get(i);
            // Two observers sharing an alias leave only the later one's value in the map.
            String ovalue = mControllerInterface.getValue( obs.getElementKey() );
            observerAliasPairs.put( obs.getAlias(), ovalue );
        }

        // Both kinds of action see the same map built above, so values written by one action in
        // this pass are not reflected in it.
        if( conditionalActions != null ){
            for( int i = 0; i < conditionalActions.size(); i++ ){
                ConditionalAction action = conditionalActions.get( i );
                action.applyAction( observerAliasPairs );
            }
        }

        if( mSetValueActions != null ){
            for( int i = 0; i < mSetValueActions.size(); i++ ){
                SetValueAction action = mSetValueActions.get( i );
                action.applyAction( observerAliasPairs );
            }
        }
    }


    /**
     * Runs the same pass as a change notification, reading values through the controller stored at
     * parse rather than through ci.
     */
    public void applyObservers( ControllerInterface ci ){
        performAction();
    }

    /**
     * Observers are cleaned first so the controller stops calling back into this object.
     */
    public void clean( ControllerInterface ci ){
       for( int i = 0; i < observers.size(); i++ ) {
           observers.get(i).clean( ci );
       }

       if( conditionalActions != null ){
           for( int i = 0; i < conditionalActions.size(); i++ ) {
               conditionalActions.get(i).clean( ci );
           }
       }

        if( mSetValueActions != null ){
            for( int i = 0; i < mSetValueActions.size(); i++ ) {
                mSetValueActions.get(i).clean( ci );
            }
        }

    }
}
