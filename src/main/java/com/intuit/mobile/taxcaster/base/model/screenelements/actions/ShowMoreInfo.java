/*
 * Action that fills the more-info area of its element's view with text and then makes the area
 * visible. parse reads the text both as a string-resource name and as literal text, and resolves
 * the name to an id once. apply then only has to choose between the two.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.actions;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;
import com.intuit.mobile.taxcaster.base.utils.ResourceUtils;

public class ShowMoreInfo extends Action {

    String infoType;

    String infoIcon;

    String enText;
    String textIdName;
    int mTextId;

    int mIconId;


    boolean autoHide;
    long autoHideTime;


    @Override
    public void parse(JsonObject jo, ControllerInterface ci , BaseScreenElement screenElement ){
        super.parse( jo,ci,screenElement );

        infoType = JsonUtils.getAsPrimitiveString( jo, "infoType" );
        infoIcon = JsonUtils.getAsPrimitiveString( jo, "infoIcon" );
        enText = JsonUtils.getAsPrimitiveString( jo, "enText" );
        textIdName = JsonUtils.getAsPrimitiveString( jo, "textId" );

        autoHide = JsonUtils.getAsPrimitiveBoolean( jo,"autoHide",false );
        autoHideTime = JsonUtils.getAsPrimitiveLong( jo,"autoHideTime",3L );

        // The id is resolved at parse time and reused by every apply; this needs ci to be
        // non-null. apply treats an id of 0 as no matching resource.
        mTextId = ResourceUtils.getStringResourceIdByName( ci.getContext(), textIdName );
    }

    @Override
    public void apply(){

        View view = mBaseScreenElement.getView();

        if( view != null ){

            View moreInfo = view.findViewById( R.id.sc_screen_element_more_info_area );

            if( moreInfo != null ) {

                TextView text = moreInfo.findViewById(R.id.sc_screen_element_more_info_text);

                // A non-zero resource id wins over the literal text; when mTextId is 0, the
                // literal enText is shown instead.
                if( mTextId != 0 ){
                    text.setText( mTextId );
                } else {
                    text.setText( enText );
                }

                moreInfo.setVisibility(View.VISIBLE);
            }

        }
    }

}
