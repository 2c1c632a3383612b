/*
 * Action that hides the more-info area inside its element's view, and does nothing when the view
 * or that area is absent.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.actions;

import android.view.View;

import com.intuit.mobile.taxcaster.R;

public class HideMoreInfo extends Action {

    @Override
    public void apply(){

        View view = mBaseScreenElement.getView();

        if( view != null ){

            View moreInfo = view.findViewById( R.id.sc_screen_element_more_info_area );

            if( moreInfo != null ) {
                moreInfo.setVisibility(View.GONE);
            }
        }

    }

}
