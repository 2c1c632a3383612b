/*
 * Checks two edge cases of Message.processGetFieldsResult, with fields looked up by their TCS id.
 */
package com.intuit.mobile.taxcaster.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void answersWithAnEmptyValueOrUnreadableXml() {
        HashMap<String, FieldId> byName = new HashMap<>();
        byName.put(FieldId.TP_WAGES.getTcsId(), FieldId.TP_WAGES);
        // The group and resource templates carry the field's topic and TCS id, which is how the
        // answer is matched to TP_WAGES.
        String answer = "<TCML><group template=\"" + FieldId.TP_WAGES.getTopic() + "\"><resource template=\""
                + FieldId.TP_WAGES.getTcsId() + "\"><value></value></resource></group></TCML>";
        // An empty value element gives an empty string for the field, not null.
        assertEquals("", Message.processGetFieldsResult(answer, byName.values(), byName).get(FieldId.TP_WAGES));
        // XML that cannot be parsed makes the whole result null.
        assertNull(Message.processGetFieldsResult("<TCML><group>", byName.values(), byName));
    }
}
