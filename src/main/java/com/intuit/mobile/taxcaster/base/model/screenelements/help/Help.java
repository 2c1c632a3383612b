/*
 * Holds an element's help content parsed from JSON: a help type and a list of topics with
 * duplicate ids dropped. parse builds a fresh list on each call and replaces the old one. The
 * getters read that list, so they must be called after parse.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.help;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

import java.util.ArrayList;

public class Help {


    private String mHelpType;
    private ArrayList<HelpTopic> mHelpTopics;

    public Help parse( JsonObject jo, ControllerInterface ci , BaseScreenElement screenElement ){


        ArrayList<HelpTopic> topics = new ArrayList<>();

        mHelpType = JsonUtils.getAsPrimitiveString( jo, "type" );


        JsonArray ja = jo.getAsJsonArray( "helpTopics" );

        if( JsonUtils.isNotNull( ja ) ) {

            for (JsonElement je : ja) {

                JsonObject joTopic = je.getAsJsonObject();

                HelpTopic topic = new HelpTopic();
                topic.parse(joTopic, ci, screenElement);

                // Keeps the first topic for each id; topics with ids a, b, a end up as the list a,
                // b.
                if( !helpTopicsContains(topic,topics) ){
                    topics.add( topic );
                }
            }
        }

        mHelpTopics = topics;

        return this;
    }

    public String getHelpType(){
        return mHelpType;
    }

    public ArrayList<HelpTopic> getHelpTopics(){
        return mHelpTopics;
    }

    /**
     * False both before parse and when no topics were read.
     */
    public boolean hasHelpContent(){
        return( mHelpTopics != null && !mHelpTopics.isEmpty() );
    }

    public String getHelpText( int index ){

        // Any index past the last topic gives an empty string; with two topics, index 2 returns
        // "". The list is null until parse runs.
        if( index > mHelpTopics.size() - 1 ){
            return "";
        }

        return mHelpTopics.get( index ).getText();
    }

    /**
     * Linear scan using HelpTopic.equals, which compares ids only.
     */
    public boolean helpTopicsContains( HelpTopic tp, ArrayList<HelpTopic> list ){
        boolean ret = false;

        if( list.isEmpty() ){
            return false;
        }

        for( HelpTopic topic : list ){
            if( topic.equals( tp ) ){
                ret = true;
                break;
            }
        }

        return ret;
    }
}
