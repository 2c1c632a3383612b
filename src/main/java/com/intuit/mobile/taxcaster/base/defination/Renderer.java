package com.intuit.mobile.taxcaster.base.defination;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;

/**
 * Interface to act as an base Renderer type
 */
public interface Renderer {

    /**
     * Create and return a view
     * the view is already inflated in this method
     *
     * @param context  , of interest
     * @param inflater , to be used if required
     * @param mController , controller driving the flow
     * @return View that is inflated and ready to use
     */
    View createAndGetView(Context context, LayoutInflater inflater, ControllerInterface mController);


    /**
     * Getter for the view inflated by {@link #createAndGetView}.
     *
     * @return view
     */
    View getView();


    /**
     * This method is called of the Renderer when flow is not playing it anymore
     * and needs to remove the listeners and other resources that may hold reference to the view
     *
     * @param mController , controller driving the flow
     */
    void clean(ControllerInterface mController);

}
