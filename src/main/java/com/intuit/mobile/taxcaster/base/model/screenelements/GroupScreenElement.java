/*
 * Container element that holds child elements parsed from a "groupElements" JSON array and shows
 * their views inside a LinearLayout inflated from a layout resource. parse builds each child
 * through getElementByType and the child's own parse; createAndGetView inflates the layout, and
 * addScreenElementViews appends the view of each child that is not Hidden, padded by its position.
 * applyObservers and clean are passed to every child in list order. parse does not call
 * super.parse, and getScreenElementView returns null because createAndGetView is overridden.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

import java.util.ArrayList;

public class GroupScreenElement extends BaseScreenElement {

    /**
     * Created on the first parse and only appended to, so parsing twice adds the children again.
     */
    ArrayList<BaseScreenElement> mGroupElements;

    @Override public void parse(JsonObject data, ControllerInterface controller, boolean editMode) {
        if (mGroupElements == null) {
            mGroupElements = new ArrayList<BaseScreenElement>();
        }
        // When the array is absent the loop is skipped and the group stays empty.
        JsonArray groupElements = data.getAsJsonArray("groupElements");

        if (JsonUtils.isNotNull(groupElements)) {
            for (int index = 0; index < groupElements.size(); index++) {
                JsonObject elementData = groupElements.get(index).getAsJsonObject();
                // The child's type string selects the subclass, and each child parses its own
                // object with the same controller and edit mode.
                BaseScreenElement element = getElementByType(JsonUtils.getAsPrimitiveString(elementData, "type"));
                element.parse(elementData, controller,editMode);
                if(element != null) {
                    mGroupElements.add(element);
                }
            }
        }
    }

    @Override public View createAndGetView(Context context, LayoutInflater inflater, ControllerInterface controller) {
        LinearLayout mMainLayout = (LinearLayout) inflater.inflate(R.layout.screen_content_interview,null);
        addScreenElementViews(context,mMainLayout, inflater, controller);
        return  mMainLayout;
    }

    public void addScreenElementViews(Context context, ViewGroup viewGroup, LayoutInflater inflater, ControllerInterface controller) {
        // Dimension resources come back as pixel floats; the casts truncate them.
        int mPadding = (int)context.getResources().getDimension(R.dimen.padding);
        int mVertPadding = (int)context.getResources().getDimension(R.dimen.group_vertical_padding);
        int elementsCount = mGroupElements.size();
        for(int index =0;index < elementsCount; index ++) {
            BaseScreenElement element = mGroupElements.get(index);
            // Skipped Hidden elements still advance index, so padding follows position in the full
            // child list.
            if(element instanceof Hidden) {
                continue;
            }
            View mSubView = element.createAndGetView(context, inflater, controller);
            if (element != null) {
                viewGroup.addView(mSubView);
                // The first child gets full padding above and group padding below, the last gets
                // the reverse, and the rest get group padding on both sides; with three children
                // where the middle one is Hidden, the first gets the top padding and the third the
                // bottom. A lone child is index 0 and gets only the first-child padding.
                if(index == 0) {
                    mSubView.setPadding(mPadding, mPadding, mPadding, mVertPadding);
                } else if(index == elementsCount - 1){
                    mSubView.setPadding(mPadding, mVertPadding, mPadding, mPadding);
                }else{
                    mSubView.setPadding(mPadding, mVertPadding, mPadding, mVertPadding);
                }
            }
        }
    }

    @Override
    public View getScreenElementView (Context context, LayoutInflater inflater,
                                      ControllerInterface controller) {
        return null;
    }

    /**
     * The group registers nothing itself; each child registers its own observers.
     */
    @Override public void applyObservers(ControllerInterface controller) {
        if(mGroupElements != null) {
            for (int index = 0; index < mGroupElements.size(); index++) {
                BaseScreenElement groupElement = mGroupElements.get(index);
                groupElement.applyObservers(controller);
            }
        }
    }

    @Override public void clean(ControllerInterface controller) {
        if(mGroupElements != null) {
            for (int index = 0; index < mGroupElements.size(); index++) {
                BaseScreenElement groupElement = mGroupElements.get(index);
                groupElement.clean(controller);
            }
        }
    }
}
