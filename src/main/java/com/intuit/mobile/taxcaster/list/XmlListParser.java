/*
 * Turns an XML resource into a flat list of list items. parse opens the resource's pull parser and
 * hands it to parseList. parseList walks every start tag in document order, skips the List root,
 * and passes each other tag to the handler registered for that element name. Each handler builds
 * the item for its type, fills in the shared attributes through prepareBaseItem, and then adds any
 * attributes of its own. Parse failures are recorded and rethrown unchecked, and the parser is
 * closed in every case.
 */
package com.intuit.mobile.taxcaster.list;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.filter.FilterRegistry;
import com.intuit.mobile.taxcaster.util.Log;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser class for list hierarchies declared in XML.
 */
public class XmlListParser {

    /**
     * Log tag used for warnings about unknown elements and close failures.
     */
    private static final String TAG = "XmlListParser";

    /**
     * The root element yields no item; the other names below are the keys of the handler map and
     * must match the XML tag names exactly.
     */
    private static final String ROOT_ELEMENT = "List";
    private static final String NAVIGATION_ELEMENT = "Navigation";
    private static final String BOOLEAN_ELEMENT = "Boolean";
    private static final String SLIDER_ELEMENT = "Slider";
    private static final String IRA_ELEMENT = "IRA";
    private static final String SEGMENTED_CONTROL_ELEMENT = "SegmentedControl";
    private static final String INFO_ELEMENT = "Info";
    private static final String INPUT_ELEMENT = "Input";
    private static final String CUSTOM_ELEMENT = "Custom";
    private static final String BUTTON_ELEMENT = "Button";

    /**
     * Passed to every handler, which uses it to construct items and decode icons.
     */
    private Resources resources;

    private FilterRegistry filterRegistry;

    /**
     * Built once per parser instance and reused across parse calls; the handlers keep no per-parse
     * state.
     */
    private Map<String, ItemHandler> itemHandlerMap;

    /**
     * Builds a new instance of the parser.
     *
     * @param resources      the resources needed to load items
     * @param filterRegistry the filter registry needed to check visibility of items
     * @return a new instance of the parser
     */
    public static XmlListParser newInstance(Resources resources, FilterRegistry filterRegistry) {
        return new XmlListParser(resources, filterRegistry);
    }

    private XmlListParser(Resources resources, FilterRegistry filterRegistry) {
        this.resources = resources;
        this.filterRegistry = filterRegistry;
        // Must run after both fields are assigned, because every handler is constructed with them
        // and would otherwise receive null.
        itemHandlerMap = buildItemHandlerMap();
    }

    /**
     * Parses the list hierarchy declared in XML.
     *
     * @param listXmlResourceId the XML resource that contains the list hierarchy
     * @return the list items declared in the hierarchy
     * @throws RuntimeException to encapsulate any parsing errors
     */
    public List<ListItem> parse(int listXmlResourceId) {
        XmlResourceParser xmlParser = resources.getXml(listXmlResourceId);
        try {
            // Any RuntimeException thrown by a handler, such as a bad class name or enum name, is
            // not caught here and passes straight out, but the finally block still closes the
            // parser.
            return parseList(xmlParser);
        } catch (XmlPullParserException e) {
            DataCapture.trackError("XmlPullParserException");
            throw new RuntimeException(e);
        } catch (IOException e) {
            DataCapture.trackError("IOException");
            throw new RuntimeException(e);
        } finally {
            // Runs on success and on every exception path, so the resource parser is released
            // exactly once per parse call.
            closeParser(xmlParser);
        }
    }

    private List<ListItem> parseList(XmlResourceParser xmlParser) throws XmlPullParserException,
            IOException {
        List<ListItem> listItems = new ArrayList<ListItem>();
        // Starts from the parser's current event, so a freshly opened parser is read from the
        // beginning of the document.
        int eventType = xmlParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String elementName = xmlParser.getName();
                // Nesting is not tracked, so the result is flat. For example,
                // <List><Boolean/><Navigation/></List> yields [BooleanListItem,
                // NavigationListItem], and a List tag at any depth is skipped.
                if (!ROOT_ELEMENT.equals(elementName)) {
                    ItemHandler itemHandler = itemHandlerMap.get(elementName);
                    if (itemHandler == null) {
                        // Only the unknown tag itself is skipped; its children are still visited
                        // and can produce items.
                        Log.w(TAG, "Unknown element name: " + elementName);
                    } else {
                        listItems.add(itemHandler.buildListItem(xmlParser));
                    }
                }
            }
            // End tags, text and other events also pass through here and are ignored.
            eventType = xmlParser.next();
        }
        return listItems;
    }

    private void closeParser(XmlResourceParser xmlParser) {
        if (xmlParser != null) {
            try {
                xmlParser.close();
            } catch (Exception e) {
                DataCapture.trackError("Exception");
                Log.w(TAG, "Error on closing XML resource parser", e);
            }
        }
    }

    /**
     * Adding a new element type needs both a name constant and an entry here; otherwise the tag is
     * only logged as unknown.
     */
    private Map<String, ItemHandler> buildItemHandlerMap() {
        Map<String, ItemHandler> itemHandlerMap = new HashMap<String, ItemHandler>();
        itemHandlerMap.put(NAVIGATION_ELEMENT, new NavigationItemHandler(resources, filterRegistry));
        itemHandlerMap.put(BOOLEAN_ELEMENT, new BooleanItemHandler(resources, filterRegistry));
        itemHandlerMap.put(SLIDER_ELEMENT, new SliderItemHandler(resources, filterRegistry));
        itemHandlerMap.put(IRA_ELEMENT, new IRAItemHandler(resources, filterRegistry));
        itemHandlerMap.put(SEGMENTED_CONTROL_ELEMENT, new SegmentedControlItemHandler(resources,
                filterRegistry));
        itemHandlerMap.put(INFO_ELEMENT, new InfoItemHandler(resources, filterRegistry));
        itemHandlerMap.put(INPUT_ELEMENT, new InputItemHandler(resources, filterRegistry));
        itemHandlerMap.put(CUSTOM_ELEMENT, new CustomItemHandler(resources, filterRegistry));
        itemHandlerMap.put(BUTTON_ELEMENT, new ButtonItemHandler(resources, filterRegistry));
        return itemHandlerMap;
    }

    /**
     * Called while the parser sits on the element's start tag, so attribute reads refer to that
     * element; handlers read attributes only and never advance the parser.
     */
    private interface ItemHandler {
        public ListItem buildListItem(XmlResourceParser xmlParser);
    }

    private static abstract class AbstractItemHandler implements ItemHandler {

        protected Resources resources;

        private FilterRegistry filterRegistry;

        protected AbstractItemHandler(Resources resources, FilterRegistry filterRegistry) {
            this.resources = resources;
            this.filterRegistry = filterRegistry;
        }

        /**
         * Reads the attributes common to every item type. A missing string attribute arrives as
         * null and is passed on unchanged.
         */
        protected void prepareBaseItem(AbstractListItem listItem, XmlResourceParser xmlParser) {
            listItem.setLabel(xmlParser.getAttributeValue(null, "label"));
            listItem.setHelp(xmlParser.getAttributeValue(null, "helpTitle"), xmlParser
                    .getAttributeValue(null, "helpHint"), xmlParser.getAttributeValue(null,
                    "helpText"));
            // The default is 0 when the attribute is absent, and only positive resource ids are
            // decoded into a bitmap.
            int iconId = xmlParser.getAttributeResourceValue(null, "icon", 0);
            if (iconId > 0) {
                listItem.setIcon(BitmapFactory.decodeResource(resources, iconId));
            }
            listItem.setHelpTag(xmlParser.getAttributeValue(null, "helptag"));
            String bindingElement = xmlParser.getAttributeValue(null, "binding");
            if (bindingElement != null) {
                // The value must equal a FieldId constant name exactly; otherwise valueOf throws
                // IllegalArgumentException, which escapes parse unwrapped.
                listItem.setBinding(ICalcService.FieldId.valueOf(bindingElement));
            }
            String visibleFilterId = xmlParser.getAttributeValue(null, "visible");
            if (visibleFilterId != null) {
                // The lookup result is stored as returned, with no check here.
                listItem.setVisibleFilter(filterRegistry.findFilter(visibleFilterId));
            }
            String inputActivityId = xmlParser.getAttributeValue(null, "activity");
            if (inputActivityId != null) {
                try {
                    // Expects a fully qualified class name; an unknown name aborts the whole
                    // parse.
                    listItem.setInputActivity(Class.forName(inputActivityId));
                } catch (ClassNotFoundException e) {
                    DataCapture.trackError("ClassNotFoundException");
                    throw new RuntimeException("Invalid activity class", e);
                }
            }
            listItem.setBackground(xmlParser.getAttributeValue(null, "background"));
            listItem.setOnclick(xmlParser.getAttributeValue(null, "onclick"));
        }
    }

    private static class NavigationItemHandler extends AbstractItemHandler {

        public NavigationItemHandler(Resources resources, FilterRegistry filterRegistry) {
            super(resources, filterRegistry);
        }

        @Override
        public ListItem buildListItem(XmlResourceParser xmlParser) {
            NavigationListItem listItem = new NavigationListItem(resources);
            prepareBaseItem(listItem, xmlParser);
            // Resolves the navigate attribute to a resource id, or 0 when it is absent, and passes
            // it on without validation.
            int resId = xmlParser.getAttributeResourceValue(null, "navigate", 0);
            listItem.setNavigationListId(resId);
            return listItem;
        }
    }

    private static class BooleanItemHandler extends AbstractItemHandler {

        public BooleanItemHandler(Resources resources, FilterRegistry filterRegistry) {
            super(resources, filterRegistry);
        }

        @Override
        public ListItem buildListItem(XmlResourceParser xmlParser) {
            BooleanListItem listItem = new BooleanListItem(resources);
            prepareBaseItem(listItem, xmlParser);
            return listItem;
        }
    }

    private static class SliderItemHandler extends AbstractItemHandler {

        public SliderItemHandler(Resources resources, FilterRegistry filterRegistry) {
            super(resources, filterRegistry);
        }

        @Override
        public ListItem buildListItem(XmlResourceParser xmlParser) {
            // Read before construction because the slider constructor takes the format id.
            String formatId = xmlParser.getAttributeValue(null, "format");
            SliderListItem listItem = new SliderListItem(resources, formatId);
            prepareBaseItem(listItem, xmlParser);
            // max and min default to 0 and incrementsOf defaults to 1000. For example, <Slider
            // min="0" max="5000"/> gets steps of 1000.
            listItem.setMaxValue(xmlParser.getAttributeIntValue(null, "max", 0));
            listItem.setMinValue(xmlParser.getAttributeIntValue(null, "min", 0));
            listItem.setIncrementsOf(xmlParser.getAttributeIntValue(null, "incrementsOf",
                    1000));
            return listItem;
        }
    }

    /**
     * Overrides buildListItem completely, so none of the slider-specific attributes (format, max,
     * min, incrementsOf) are read for IRA elements; only the base attributes are applied.
     */
    private static class IRAItemHandler extends SliderItemHandler {

        public IRAItemHandler(Resources resources, FilterRegistry filterRegistry) {
            super(resources, filterRegistry);
        }

        @Override
        public ListItem buildListItem(XmlResourceParser xmlParser) {
            IRAContributionListItem listItem = new IRAContributionListItem(resources);
            prepareBaseItem(listItem, xmlParser);
            return listItem;
        }
    }

    private static class SegmentedControlItemHandler extends AbstractItemHandler {

        public SegmentedControlItemHandler(Resources resources, FilterRegistry filterRegistry) {
            super(resources, filterRegistry);
        }

        @Override
        public ListItem buildListItem(XmlResourceParser xmlParser) {
            SegmentedControlListItem listItem = new SegmentedControlListItem(resources);
            prepareBaseItem(listItem, xmlParser);
            return listItem;
        }
    }

    private static class InfoItemHandler extends AbstractItemHandler {

        public InfoItemHandler(Resources resources, FilterRegistry filterRegistry) {
            super(resources, filterRegistry);
        }

        @Override
        public ListItem buildListItem(XmlResourceParser xmlParser) {
            InfoListItem listItem = new InfoListItem(resources);
            prepareBaseItem(listItem, xmlParser);
            return listItem;
        }
    }

    private static class InputItemHandler extends AbstractItemHandler {

        public InputItemHandler(Resources resources, FilterRegistry filterRegistry) {
            super(resources, filterRegistry);
        }

        @Override
        public ListItem buildListItem(XmlResourceParser xmlParser) {
            // The format is needed by the constructor, so it is read before the shared attributes.
            String formatId = xmlParser.getAttributeValue(null, "format");
            InputListItem listItem = new InputListItem(resources, formatId);
            prepareBaseItem(listItem, xmlParser);
            return listItem;
        }
    }

    private static class CustomItemHandler extends AbstractItemHandler {

        public CustomItemHandler(Resources resources, FilterRegistry filterRegistry) {
            super(resources, filterRegistry);
        }

        @Override
        public ListItem buildListItem(XmlResourceParser xmlParser) {
            AbstractListItem listItem;
            try {
                // The class must be an AbstractListItem with a public constructor taking
                // Resources. A missing attribute (Class.forName(null) throws
                // NullPointerException), a missing constructor or a wrong type all land in the
                // catch below.
                String className = xmlParser.getAttributeValue(null, "class");
                Class<?> customClass = Class.forName(className);
                Constructor<?> constructor = customClass.getConstructor(Resources.class);
                listItem = (AbstractListItem) constructor.newInstance(resources);
            } catch (Exception e) {
                DataCapture.trackError("Exception");
                throw new RuntimeException("Unable to instantiate class for custom list item", e);
            }
            // Kept outside the try so that failures in the shared attributes keep their own
            // exception instead of being reported as an instantiation error.
            prepareBaseItem(listItem, xmlParser);
            return listItem;
        }
    }

    private static class ButtonItemHandler extends AbstractItemHandler {

        public ButtonItemHandler(Resources resources, FilterRegistry filterRegistry) {
            super(resources, filterRegistry);
        }

        @Override
        public ListItem buildListItem(XmlResourceParser xmlParser) {
            // Button items carry only the shared attributes.
            ButtonListItem listItem = new ButtonListItem(resources);
            prepareBaseItem(listItem, xmlParser);
            return listItem;
        }
    }
}
