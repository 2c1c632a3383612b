/*
 * Builds one form element from a JSON entry and then draws it: parse reads the element's id,
 * caption, default value and binding and registers them with the controller, optionally adding
 * value-changed observers and help. createAndGetView must come after parse; it stores the
 * controller's context, then takes the controller's "base" renderer or falls back to the inner
 * BaseScreenElementRenderer. That renderer inflates a shared frame, fills the caption, asks the
 * subclass for its input view through getScreenElementView, and wires a ViewSwitcher that slides
 * between the element and its help text. The outer fields mContext, help and isHelpVisible are
 * shared state the renderer reads and flips; clean releases the renderer and observers.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.view.GestureDetectorCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.defination.Renderer;
import com.intuit.mobile.taxcaster.base.model.screenelements.help.Help;
import com.intuit.mobile.taxcaster.base.model.screenelements.observer.ValueChangedObserver;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;
import com.intuit.mobile.taxcaster.base.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * Base class for screen element used by JSON controller.
 */
public abstract class BaseScreenElement implements Renderer
{
    private String	id;
    private String	type;
    private String	enText;
    int	mTextId;
    private String	defaultValue;
    private Help	help;

    private String	textIdName;

    private String	jsBinding;

    private Renderer	mRenderer;
    private Context		mContext;
    private ArrayList<ValueChangedObserver>	valueChangedObservers;
    private boolean	isHelpVisible			= false;

    /**
     * Parse method to build the screen element.
     * 
     * @param jsonObject
     *            element from which the screen element has to be constructed.
     * @param controller
     *            controller interface.
     * @param isExpanded
     *            whether value changed observers and help are parsed as well.
     */
    public void parse(JsonObject jsonObject, ControllerInterface controller, boolean isExpanded)
    {
        id = JsonUtils.getAsPrimitiveString(jsonObject, "id");
        type = JsonUtils.getAsPrimitiveString(jsonObject, "type");

        enText = JsonUtils.getAsPrimitiveString(jsonObject, "enText");
        textIdName = JsonUtils.getAsPrimitiveString(jsonObject, "textId");
        defaultValue = JsonUtils.getAsPrimitiveString(jsonObject, "defaultValue");
        jsBinding = JsonUtils.getAsPrimitiveString(jsonObject, "jsBinding");
        // A zero id here is what later makes the renderer show enText instead of a string
        // resource.
        mTextId = ResourceUtils.getStringResourceIdByName(controller.getContext(), textIdName);

        // Without isExpanded neither observers nor help are read, so help stays null and the
        // renderer hides the help dog-ear.
        if (isExpanded)
        {
            parseValueChangedObservers(jsonObject, controller, this);
            help = parseHelp(jsonObject, controller, this);
        }

        if (!TextUtils.isEmpty(defaultValue))
        {
            controller.updateDefaultValuesList(id, defaultValue);
        }

        if (!TextUtils.isEmpty(jsBinding))
        {
            controller.updateJsBindingList(id, jsBinding);
        }

        // Every parsed element is registered by id, even one with no default value or binding.
        controller.updateElementKeyList(id);
    }

    /**
     * This function sets up all the value changed observers the screen element.
     * 
     * @param jsonObject
     *            screen element entry within the JSON file.
     * @param controller
     *            sub classes of controller interface
     * @param baseScreenElement
     *            screen element which needs to inspect values changes.
     */
    private void parseValueChangedObservers(JsonObject jsonObject, ControllerInterface controller, BaseScreenElement baseScreenElement)
    {
        // A missing key leaves valueChangedObservers null, which applyObservers and clean both
        // treat as having no observers.
        if (!jsonObject.has("valueChangedObservers"))
        {
            return;
        }

        // The list is created lazily and only appended to, so parsing the same element twice adds
        // each observer twice.
        if (valueChangedObservers == null)
        {
            valueChangedObservers = new ArrayList<ValueChangedObserver>();
        }

        JsonElement elementsArray = jsonObject.get("valueChangedObservers");
        if (JsonUtils.isNotNull(elementsArray))
        {
            // Gson's getAsJsonArray and getAsJsonObject throw if the value is not an array of
            // objects, so a malformed entry aborts the parse.
            for (int idx = 0; idx < elementsArray.getAsJsonArray().size(); idx++)
            {
                JsonElement jsonElement = elementsArray.getAsJsonArray().get(idx);
                JsonObject jsonElementObj = jsonElement.getAsJsonObject();
                ValueChangedObserver valueChangedOberver = new ValueChangedObserver();
                valueChangedOberver.parse(jsonElementObj, controller, baseScreenElement);
                valueChangedObservers.add(valueChangedOberver);
            }

        }
    }

    /**
     * This function sets all the help for the screen element.
     * 
     * @param jsonObject
     *            is a JSON entry of the screen element.
     * @param controller
     *            sub classes of controller interface.
     * @param baseScreenElement
     *            screen element whose help has to be setup.
     * @return Help instance ( null, if not needed).
     */
    private Help parseHelp(JsonObject jsonObject, ControllerInterface controller, BaseScreenElement baseScreenElement)
    {
        if (jsonObject.has("help"))
        {
            JsonElement helpJsonObject = jsonObject.get("help");
            if (JsonUtils.isNotNull(helpJsonObject))
            {
                // The caller gets whatever Help.parse returns, not necessarily the new instance.
                return (new Help()).parse(helpJsonObject.getAsJsonObject(), controller, baseScreenElement);
            }
        }
        return null;
    }

    /**
     * Inner, non-static renderer: it reads the enclosing element's id, textIdName, help, mContext
     * and isHelpVisible directly rather than through parameters.
     */
    public class BaseScreenElementRenderer implements Renderer
    {
        View							mScreenElement;
        ViewSwitcher					mScreenElementViewSwitcher;
        TextView						mScreenElementHelpText;
        ViewGroup						mScreenElementHelpArea;
        ViewGroup						mScreenElementArea;
        TextView						mTextView;
        FrameLayout						mScreenElementInputArea;
        FrameLayout						mScreenElementDogEar;
        FrameLayout						mScreenElementDogEarHelpArea;
        ViewGroup						mScreenElementMoreInfoArea;
        ImageView						mScreenElementMoreInfoIcon;
        ImageView						mHelpContentImageView;
        TextView						mScreenElementMoreInfoText;
        View							mInputAreaView;
        private GestureDetectorCompat	mDetector;


        @Override
        public View createAndGetView(Context context, LayoutInflater inflater, ControllerInterface controller)
        {
            // Setup basic structure for element
            mScreenElement = (ViewGroup) inflater.inflate(R.layout.sc_screen_element_view, null);
            mScreenElement.setTag(id);

            mScreenElementViewSwitcher = mScreenElement.findViewById(R.id.sc_screen_view_switcher);

            mScreenElementArea = mScreenElement.findViewById(R.id.sc_screen_element_area);
            mScreenElementHelpArea = mScreenElement.findViewById(R.id.sc_screen_element_help_area);
            mTextView = mScreenElementArea.findViewById(R.id.sc_screen_element_text);
            mTextView.setTag(textIdName);
            mScreenElementInputArea = mScreenElementArea.findViewById(R.id.sc_screen_element_input_area);
            mScreenElementMoreInfoArea = mScreenElementArea.findViewById(R.id.sc_screen_element_more_info_area);
            mScreenElementMoreInfoIcon = mScreenElementMoreInfoArea.findViewById(R.id.sc_screen_element_more_info_icon);
            mScreenElementMoreInfoText = mScreenElementMoreInfoArea.findViewById(R.id.sc_screen_element_more_info_text);
            mScreenElementHelpText = mScreenElementHelpArea.findViewById(R.id.sc_screen_element_help_text);
            mScreenElementDogEar = mScreenElement.findViewById(R.id.sc_screen_element_dogear);
            mScreenElementDogEarHelpArea = mScreenElement.findViewById(R.id.sc_screen_element_help_area_dogear);
            mHelpContentImageView = mScreenElement.findViewById(R.id.hide_help_content_view);

            // Set Caption Text view with enText or textId from resource.
            if (mTextId != 0)
            {
                mTextView.setText(mTextId);
            }
            else
            {
                mTextView.setText(enText);
            }

            // Create child input area view and add to input area framelayout
            mInputAreaView = BaseScreenElement.this.getScreenElementView(context, inflater, controller);
            if (mInputAreaView != null)
            {
                mScreenElementInputArea.addView(mInputAreaView);
            }

            // The more-info area is always hidden here and nothing in this renderer shows it
            // again.
            mScreenElementMoreInfoArea.setVisibility(View.GONE);

            // Add details regarding help.
            setupHelpContent();

            // This is the outer mContext, which the outer createAndGetView sets before calling
            // this method; created any other way, the detector gets a null context.
            Context mContext = BaseScreenElement.this.mContext;
            // Instantiate the gesture detector with the controller's context and an implementation of GestureDetector.OnGestureListener
            mDetector = new GestureDetectorCompat(mContext, new HelpGestureListener());

            // Forward touch events on the element to the gesture detector.
            mScreenElement.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return mDetector.onTouchEvent(event);
                }
            });

            return mScreenElement;
        }

        private void setupHelpContent()
        {
            // With no help, or help lacking content, the dog-ear is hidden and no help listeners
            // are attached.
            if (help == null || !help.hasHelpContent())
            {
                mScreenElementDogEar.setVisibility(View.GONE);
            }
            else
            {
                // Only the first help text is shown.
                mScreenElementHelpText.setText(help.getHelpText(0));
                mScreenElementDogEar.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent event)
                    {
                        // Acting on ACTION_DOWN alone means one tap toggles once; move and up
                        // events fall through unconsumed.
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            toggleHelpContent();
                            // Returning true indicates to subsequent layers of view hierarchy that we have handled this event
                            // and no further action is necessary.
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                });
                // The help-side dog-ear gets the same toggle, so the user can close help from the
                // help panel.
                mScreenElementDogEarHelpArea.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            toggleHelpContent();
                            // Returning true indicates to subsequent layers of view hierarchy that we have handled this event
                            // and no further action is necessary.
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                });

            }
        }

        /**
         * The four animations are loaded again on every toggle.
         */
        private void toggleHelpContent()
        {
            Context mContext = BaseScreenElement.this.mContext;
            Animation slideLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
            Animation slideLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_out);

            Animation slideRightIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in);
            Animation slideRightOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_out);
            
            
            // isHelpVisible is the only record of which switcher child is showing; both branches
            // call showNext, which on a two-child ViewSwitcher wraps around, so the flag must flip
            // on every call to stay in step.
            if (isHelpVisible)
            {
                // Show next screen and hide help.
                mScreenElementViewSwitcher.setInAnimation(slideLeftIn);
                mScreenElementViewSwitcher.setOutAnimation(slideRightOut);
                mScreenElementViewSwitcher.showNext();
                
                isHelpVisible = false;
            }
            else
            {
                mScreenElementViewSwitcher.setInAnimation(slideRightIn);
                mScreenElementViewSwitcher.setOutAnimation(slideLeftOut);
                mScreenElementViewSwitcher.showNext();
                /*
                 * Help content is different for each screen element So when help text is shown need to announce it for talkback users
                 */
                AccessibilityManager manager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
                // The announcement is sent only when the accessibility service is enabled; it
                // reads the help text followed by the help image's content description, joined by
                // two spaces.
                if (manager != null && manager.isEnabled())
                {
                    AccessibilityEvent event = AccessibilityEvent.obtain();
                    event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                    event.getText().add(mScreenElementHelpText.getText() + "  " + mHelpContentImageView.getContentDescription());
                    manager.sendAccessibilityEvent(event);
                }
                isHelpVisible = true;
            }
        }

        @Override
        public View getView()
        {
            // Null before createAndGetView and after clean.
            return mScreenElement;
        }

        @Override
        public void clean(ControllerInterface controller)
        {
            // Drops the renderer's view references; getView then returns null until the next
            // createAndGetView.
            mDetector = null;
            mScreenElementHelpText = null;
            mScreenElementHelpArea = null;
            mScreenElement = null;
            mInputAreaView = null;
            mScreenElementMoreInfoText = null;
            mScreenElementMoreInfoIcon = null;
            mScreenElementMoreInfoArea = null;
            mScreenElementInputArea = null;
            mTextView = null;
            mScreenElementArea = null;
        }

        private class HelpGestureListener extends GestureDetector.SimpleOnGestureListener
        {
            @Override
            public boolean onDown(MotionEvent event)
            {
                // Any touch on the element while help is open closes it; returning true keeps the
                // gesture stream coming so onFling can fire.
                if (help != null && help.hasHelpContent() && isHelpVisible)
                {
                    toggleHelpContent();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
            {
                // A fling toggles help in either direction, but only when there is help content.
                if (help != null && help.hasHelpContent())
                {
                    toggleHelpContent();
                }
                return true;
            }
        }
    }

    /**
     * Supplies the input widget placed inside the common frame; called from the renderer during
     * createAndGetView.
     */
    protected abstract View getScreenElementView(Context context, LayoutInflater inflater, ControllerInterface controller);

    public String getElementId()
    {
        return id;
    }

    /**
     * The match is exact and case-sensitive, "Hidden" included; null or any unknown type gives a
     * DummyInputScreenElement, so the result is never null.
     */
    public static BaseScreenElement getElementByType(String elementTypeString)
    {
        BaseScreenElement baseScreenElement = null;
        // Calling equals on the literal keeps a null type string from throwing.
        if ("dateInput".equals(elementTypeString))
        {
            baseScreenElement = new DateInputScreenElement();
        }
        else if ("yesNoInput".equals(elementTypeString))
        {
            baseScreenElement = new YesNoInputScreenElement();
        }
        else if ("groupElements".equals(elementTypeString))
        {
            baseScreenElement = new GroupScreenElement();
        }
        else if ("numberIncrementDecrement".equals(elementTypeString))
        {
            baseScreenElement = new IncrementDecrementInputScreenElement();
        }
        else if ("currencyInput".equals(elementTypeString))
        {
            baseScreenElement = new CurrencyInputScreenElement();
        }
        else if ("Hidden".equals(elementTypeString))
        {
            baseScreenElement = new Hidden();
        }
        if (baseScreenElement == null)
        {
            baseScreenElement = new DummyInputScreenElement();
        }

        return baseScreenElement;
    }

    @Override
    public View getView()
    {
        // Null until createAndGetView has run and again after clean.
        if (mRenderer == null)
        {
            return null;
        }

        return mRenderer.getView();
    }
    
    /**
     * Runs each parsed observer against the controller in the order they appeared in the JSON;
     * does nothing when none were parsed.
     */
    public void applyObservers( ControllerInterface controller)
    {
        if(valueChangedObservers != null)
        {
            for(int idx = 0; idx < valueChangedObservers.size(); idx++)
            {
                valueChangedObservers.get(idx).applyObservers(controller);
            }
        }
    }

    @Override
    public View createAndGetView(Context context, LayoutInflater inflater, ControllerInterface controller)
    {
        // The context comes from the controller, not the context argument; the default renderer's
        // gesture detector and help animations rely on it being set here first.
        mContext = controller.getContext();
        // The controller may supply its own renderer under the key "base"; only when it returns
        // null is the built-in renderer used.
        mRenderer = controller.getRenderer("base");
        // If the renderer was not obtained then use the default renderer
        if (mRenderer == null)
        {
            mRenderer = new BaseScreenElementRenderer();
        }

        return mRenderer.createAndGetView(context, inflater, controller);
    }

    @Override
    public void clean(ControllerInterface controller)
    {
        if(mRenderer != null)
        {
            // Nulling mRenderer after cleaning makes getView return null and lets a repeated clean
            // skip the renderer.
            mRenderer.clean(controller);
            mRenderer = null;
        }
        
        if(valueChangedObservers != null)
        {
            for(int idx = 0; idx < valueChangedObservers.size(); idx++)
            {
                valueChangedObservers.get(idx).clean(controller);
            }
            valueChangedObservers = null;
        }
        // After clean the element can be rendered again only through createAndGetView, which
        // restores the context and renderer and shows the element, not its help; observers are
        // dropped and stay null.
        mContext = null;
        isHelpVisible = false;
    }
}
