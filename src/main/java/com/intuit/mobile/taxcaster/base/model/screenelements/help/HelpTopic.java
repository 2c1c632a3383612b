/*
 * One help entry: an id, a string-resource name and literal text. The display text is resolved
 * once at parse time, using the localized resource when found and the literal text otherwise.
 * Equality compares ids alone, which is what Help relies on to drop duplicates.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.help;

import android.content.Context;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;
import com.intuit.mobile.taxcaster.base.utils.ResourceUtils;

public class HelpTopic {

    private String id;
    private String textId;
    private String enText;

    private String mText;

    public HelpTopic(){}

    public HelpTopic( String id, String textId, String enText ){
        this.id = id;
        this.textId = textId;
        this.enText = enText;
    }

   public HelpTopic parse( JsonObject jo, ControllerInterface ci , BaseScreenElement screenElement ){

        // For a JSON null the fields keep their previous values.
        if( JsonUtils.isNotNull( jo ) ) {
            this.id = JsonUtils.getAsPrimitiveString( jo, "id" );
            this.textId = JsonUtils.getAsPrimitiveString( jo, "textId" );
            this.enText = JsonUtils.getAsPrimitiveString( jo, "enText" );

            Context context = ci.getContext();
            int resourceId = ResourceUtils.getStringResourceIdByName( context, textId );

            // A resource id of zero is treated as no matching resource, so mText takes enText.
            if( resourceId != 0 ){
                mText = context.getString( resourceId );
            } else {
                mText = enText;
            }

        }

       return this;
    }


    public String getId(){
       return id;
    }

    public String getEnText(){
       return enText;
    }

    /**
     * Only parse sets mText, so this is null for topics built with the three-argument constructor.
     */
    public String getText(){
        return mText;
    }


    @Override
    public boolean equals( Object obj ){

        if( !( obj instanceof HelpTopic ) ){
            return false;
        }

        HelpTopic help = (HelpTopic) obj;

        return getId().equals( help.getId() );

    }

}
