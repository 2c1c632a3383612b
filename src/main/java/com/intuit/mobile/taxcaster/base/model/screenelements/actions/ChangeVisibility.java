/*
 * Action that shows or hides its screen element, recording the new state in the controller's
 * visibility map and, when a view exists, on the view itself.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.actions;

import android.view.View;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

public class ChangeVisibility extends Action {

    private String of;
    private String visibility;

    @Override
    public void parse(JsonObject jo, ControllerInterface ci , BaseScreenElement sc ){
        super.parse(jo,ci,sc);

        of = JsonUtils.getAsPrimitiveString( jo, "of" );
        visibility = JsonUtils.getAsPrimitiveString( jo, "visibility" );
    }

    @Override
    public void apply(){

        View view = mBaseScreenElement.getView();

        // Only "visible" and "invisible" have any effect; any other or missing value leaves both
        // the map and the view untouched. The map is updated even when the view is null, so the
        // state is recorded before a view exists.
        if( "visible".equals( visibility ) ) {

            mController.updateVisibilityMap(mBaseScreenElement.getElementId(), true);

            if( view != null ){
                view.setVisibility( View.VISIBLE );
            }

        } else if( "invisible".equals( visibility ) ){

            mController.updateVisibilityMap(mBaseScreenElement.getElementId(),false);

            if( view != null ){
                // GONE rather than INVISIBLE, so the hidden element also gives up its layout
                // space.
                view.setVisibility( View.GONE );
            }

        }
    }

}
