package com.intuit.mobile.taxcaster.base.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.defination.Renderer;
import com.intuit.mobile.taxcaster.base.model.constants.Schema;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;
import com.intuit.mobile.taxcaster.base.utils.ResourceUtils;

/**
 * ScreenDetails class maintains all the screen details data including title, subTitle and Icons
 *
 */
public class ScreenDetails implements Renderer {

    /** Integer mTitleTextId sets the TextId of the title */
    private int mTitleTextId = -1;
    /** Integer mSubTitleTextId  sets the TextId of the SubTitle */
    private int mSubTitleTextId = -1;
    /** Integer mIconId sets the id of the Icon */
    private int mIconId = -1;

    /** String id sets the id of the current screen */
    private String id;
    /** String titleTextIdName sets the textid name of the current screen title */
    private String titleTextIdName;
    /** String enTitleText sets the text for the English language for title */
    private String enTitleText;
    /** String subTitleTextIdName sets textid name of the current screen SubTitle */
    private String subTitleTextIdName;
    /** String enSubTitleText sets the text for the English language for SubTitle */
    private String enSubTitleText;
    /** String iconName sets the name of the Icon*/
    private String iconName;

    /** Renderer object mRenderer */
    Renderer mRenderer;

    /**
     * Method parse() parses the screen details data
     */
    public void parse(JsonObject screenDetailsObject, ControllerInterface controller) {

        // Fields stay at their defaults (-1 ids, null strings) if the object is null.
        if (JsonUtils.isNotNull(screenDetailsObject)) {
            id = JsonUtils.getAsPrimitiveString(screenDetailsObject, Schema.ScreenDetails.ID);
            titleTextIdName = JsonUtils.getAsPrimitiveString(screenDetailsObject, Schema.ScreenDetails.TITLE_TEXT_ID);
            enTitleText = JsonUtils.getAsPrimitiveString(screenDetailsObject, Schema.ScreenDetails.EN_TITLE_TEXT);
            subTitleTextIdName = JsonUtils.getAsPrimitiveString(screenDetailsObject,
                    Schema.ScreenDetails.SUBTITLE_TEXT_ID);
            enSubTitleText = JsonUtils.getAsPrimitiveString(screenDetailsObject, Schema.ScreenDetails.EN_SUBTITLE_TEXT);
            iconName = JsonUtils.getAsPrimitiveString(screenDetailsObject, Schema.ScreenDetails.ICON);

            // resolve the resource names into resource ids
            Context context = controller.getContext();
            // The resolved ids are later tested against 0 to decide between the resource and the
            // English fallback text.
            mTitleTextId = ResourceUtils.getStringResourceIdByName(context, titleTextIdName);
            mSubTitleTextId = ResourceUtils.getStringResourceIdByName(context, subTitleTextIdName);

            mIconId = ResourceUtils.getDrawableResourceIdByName(context, iconName);

        }
    }

    @Override
    public View getView() {
        // Throws NullPointerException unless createAndGetView() has run since the last clean().
        return mRenderer.getView();
    }

    @Override
    public View createAndGetView(Context context, LayoutInflater inflater, ControllerInterface controllerInterface) {

        // A renderer registered with the controller under the screenDetails key replaces the
        // default layout.
        mRenderer = controllerInterface.getRenderer(Schema.SCREEN_DETAILS);
        if (mRenderer == null) {
            // create default renderer
            mRenderer = new BaseScreenDetailsRenderer();
        }
        return mRenderer.createAndGetView(context, inflater, controllerInterface);
    }

    @Override
    public void clean(ControllerInterface controllerInterface) {
        if (mRenderer != null) {
            mRenderer.clean(controllerInterface);
        }
        // Cleared so the next createAndGetView() looks up the renderer again.
        mRenderer = null;
    }

    /**
     * class BaseScreenDetailsRenderer maintains the View of current screen
     *
     */
    public class BaseScreenDetailsRenderer implements Renderer {

        /** View contains the ViewGroup for View */
        View mViewGroup;
        /** TextView contains TitleTextView */
        TextView mTitleTextView;
        /** TextView contains SubTitleTextView */
        TextView mSubTitleTextView;
        /** ImageView contains the View of imageView */
        ImageView mIcon;

        @Override
        public View getView() {
            return mViewGroup;
        }

        @Override
        public View createAndGetView(Context context, LayoutInflater inflater, ControllerInterface controllerInterface) {

            mViewGroup = inflater.inflate(R.layout.sc_screen_details, null);
            if (mViewGroup != null) {
                mTitleTextView = mViewGroup.findViewById(R.id.sc_screen_detail_title);
                // An id of 0 means the resource name did not resolve, so the English text from the
                // JSON is shown instead.
                if (mTitleTextId != 0) {
                    mTitleTextView.setText(mTitleTextId);
                } else {
                    mTitleTextView.setText(enTitleText);
                }

                mSubTitleTextView = mViewGroup.findViewById(R.id.sc_screen_detail_subtitle);
                if (mSubTitleTextId != 0) {
                    mSubTitleTextView.setText(mSubTitleTextId);
                } else {
                    mSubTitleTextView.setText(enSubTitleText);
                }

                mIcon = mViewGroup.findViewById(R.id.sc_screen_detail_icon);
                // With no resolved icon, the image view keeps whatever the layout sets.
                if(mIconId !=0){
                    mIcon.setImageResource(mIconId);
                }
            }
            return mViewGroup;
        }

        @Override
        public void clean(ControllerInterface controllerInterface) {
            // Drops view references so the inflated hierarchy is not held after the screen goes
            // away.
            mViewGroup = null;
            mTitleTextView = null;
            mSubTitleTextView = null;
            mIcon = null;
        }

    }

}
