/*
 * Boolean switch element that mirrors a "true" or "false" string stored in the controller under
 * the element id. getScreenElementView uses a renderer registered under "yesNoInput", or falls
 * back to the inner renderer, which inflates a SwitchCompat, sets its checked state from the
 * stored value and writes every toggle back. clean releases the renderer.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.defination.Renderer;

public class YesNoInputScreenElement extends BaseScreenElement {

    View mSwitchView;
    Renderer localRenderer;

    @Override public void parse(JsonObject data, ControllerInterface controller, boolean editMode) {
        super.parse(data, controller, editMode);
    }

    @Override
    public View getScreenElementView(final Context context, LayoutInflater inflater,
                                      ControllerInterface controller) {
        localRenderer = controller.getRenderer ("yesNoInput");
        if (localRenderer == null) {
            localRenderer = new YesNoInputScreenElementRenderer ();
        }
        return localRenderer.createAndGetView (context,inflater,controller);
    }

    @Override
    public void clean (ControllerInterface controller) {
        if (localRenderer != null) {
            localRenderer.clean (controller);
        }
        localRenderer = null;
    }

    public class YesNoInputScreenElementRenderer implements Renderer {
        ControllerInterface mController;
        @Override
        public View createAndGetView (Context context, LayoutInflater inflater, ControllerInterface controller) {
            mController = controller;
            SwitchCompat switchView = (SwitchCompat) inflater.inflate(R.layout.sc_switch, null);
            int mPadding = (int)context.getResources().getDimension(R.dimen.padding);
            // Vertical padding is twice the horizontal padding taken from the same dimension.
            switchView.setPadding(mPadding, 2 * mPadding, mPadding, 2 * mPadding);
            String value = mController.getValue (getElementId ());
            // Boolean.parseBoolean ignores case and returns false for anything other than "true",
            // so only a stored "true" checks the switch; a null value leaves the layout's default
            // state.
            if (value != null) {
                boolean modelData = Boolean.parseBoolean(value);
                switchView.setChecked(modelData);
            }
            // The listener is attached after setChecked, so loading the stored value does not
            // write it straight back.
            switchView.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Saved as the text "true" or "false", which the load step above parses.
                    mController.setValue (getElementId (), "" + isChecked);
                }
            });
            mSwitchView = switchView;
            return switchView;
        }

        @Override
        public View getView () {
            return mSwitchView;
        }

        @Override
        public void clean (ControllerInterface controller) {
            // Only the controller reference is dropped; mSwitchView and the switch's listener
            // remain.
            mController = null;
        }
    }
}
