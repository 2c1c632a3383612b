/*
 * Robolectric tests that parse screen JSON into a Screen, build its view and attach observers.
 * They use an Activity and a Controller over a DataStore, both created fresh for each test
 * instance.
 */
package com.intuit.mobile.taxcaster.base.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.controller.Controller;
import com.intuit.mobile.taxcaster.base.datastore.DataStore;
import com.intuit.mobile.taxcaster.base.model.screenelements.values.ValueOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenModelTest {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final Controller controller = new Controller(activity, new DataStore(activity, null));

    /**
     * Runs parse, createAndGetView and applyObservers in that order and returns the built view.
     */
    View render(String json) {
        Screen screen = new Screen(controller);
        screen.parse(json, controller, true);
        View view = screen.createAndGetView(activity, LayoutInflater.from(activity), controller);
        screen.applyObservers(controller);
        return view;
    }

    @Test
    public void optionalSectionsMayBeMissingOrNull() {
        // Only screenDetails with an id, and no elements.
        assertNotNull(render("{\"screenDetails\": {\"id\": \"empty\"}}"));
        // null help and valueChangedObservers must be accepted, and a Hidden element's observer
        // may set a value by expression.
        assertNotNull(render("{\"screenElements\": [{\"type\": \"yesNoInput\", \"id\": \"isMarried\","
                + " \"help\": null, \"valueChangedObservers\": null}, {\"type\": \"Hidden\", \"id\": \"hoh\","
                + " \"valueChangedObservers\": [{\"setValueActions\": [{\"element\": \"hoh\","
                + " \"expression\": \"0\"}]}]}]}"));
        ValueOf sum = ValueOf.getValueOfByType("expression");
        // An expression value parses with a null third argument and evaluates "2+3" to "5".
        sum.parse(new JsonParser().parse("{\"expression\": \"2+3\"}").getAsJsonObject(), controller, null);
        assertEquals("5", sum.getValue());
    }

    @Test
    public void aStoredPositiveAmountShowsWithoutASignAfterAMinusWasTyped() {
        String json = "{\"screenElements\": [{\"type\": \"currencyInput\", \"id\": \"wages\"}]}";
        Screen screen = new Screen(controller);
        screen.parse(json, controller, true);
        View view = screen.createAndGetView(activity, LayoutInflater.from(activity), controller);
        ((EditText) view.findViewWithTag("wages").findViewById(R.id.value)).setText("-");
        controller.setValue("wages", "5");
        // A second createAndGetView on the same screen must show the stored value.
        view = screen.createAndGetView(activity, LayoutInflater.from(activity), controller);
        assertEquals("5", ((EditText) view.findViewWithTag("wages").findViewById(R.id.value)).getText().toString());
    }
}
