package com.intuit.mobile.taxcaster.filter;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An XML/resources filter definition parser. The parser allows to load the filter definitions
 * from an XML resource file, specifically support for parsing the filtering logic is provided.
 */
public class XmlFilterParser
{
	private static final String TAG = "XmlFilterParser";
	
	private static final String ROOT_ELEMENT = "Filters";
	
	private static final String FILTER_REF_ELEMENT = "Filter";
	private static final String BOOLEAN_FILTER_ELEMENT = "BooleanFilter";
	private static final String COMPARISON_FILTER_ELEMENT = "ComparisonFilter";
	private static final String OR_FILTER_ELEMENT = "OrFilter";
	private static final String AND_FILTER_ELEMENT = "AndFilter";
	private static final String NOT_FILTER_ELEMENT = "NotFilter";
	
	private static final String FIELD_VALUE_ELEMENT = "Field";
	private static final String LITERAL_VALUE_ELEMENT = "Literal";
	
	private static final String TYPE_ATTRIBUTE = "type";
	private static final String OPERATOR_ATTRIBUTE = "operator";
	private static final String REF_ATTRIBUTE = "ref";
	private static final String VALUE_ATTRIBUTE = "value";
	private static final String BINDING_ATTRIBUTE = "binding";
	
	/**
	 * Obtain a new instance of the parser.
	 * 
	 * @param resources The application resources to use
	 * @return The parser instance
	 */
	public static XmlFilterParser newInstance(Resources resources)
	{
		return new XmlFilterParser(resources);
	}
	
	private Resources resources;
	private Map<String, Filter> filters;
	private Map<String, Class> dataTypeMap;
	private Map<String, ComparisonFilter.Operator> comparisonOperatorMap;
	
	/**
	 * Constructs a filter parser instance with the given resources.
	 * 
	 * @param resources The app resources to use
	 */
	private XmlFilterParser(Resources resources)
	{
		this.resources = resources;
		this.dataTypeMap = buildDataTypeMap();
		this.comparisonOperatorMap = buildComparisonOperatorMap();
	}
	
	/**
	 * Executes the parser with the given resource and returns a map of the parsed filters.
	 * The keys in the returned map are the filter identifiers specified with the
	 * id attributes.
	 * 
	 * @param filterXmlResourceId The identifier of the filter definition resource file
	 * @return A map of filters
	 */
	public Map<String, Filter> parse(int filterXmlResourceId)
	{
		XmlResourceParser parser = resources.getXml(filterXmlResourceId);

		try
		{
			return parseFilters(parser);
		}
		catch(XmlPullParserException e)
		{
			DataCapture.trackError("XmlPullParserException");
			throw new RuntimeException("Caught parser exception", e);
		}
		catch(IOException e)
		{
			DataCapture.trackError("IOException");
			throw new RuntimeException("Caught IO exception", e);
		}
		finally
		{
			closeParser(parser);
		}
	}
	
	/**
	 * Parses the complete filter definition XML.
	 */
	private Map<String, Filter> parseFilters(XmlResourceParser parser)
		throws XmlPullParserException, IOException
	{
		// The map is a field rather than a local so that parseFilterRef can look up filters
		// defined earlier in the same document; a Filter reference only resolves to an element
		// that appears before it.
		filters = new HashMap<String, Filter>();
		
		int eventType = parser.getEventType();

		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			String name = parser.getName();

			// Both the start document event and the root element's start and end tags are skipped,
			// so every other event at this level must be a start tag of a top level filter.
			if (eventType == XmlPullParser.START_DOCUMENT || ROOT_ELEMENT.equals(parser.getName()))
			{
				// Ignore the root element
			}
			else if (eventType == XmlPullParser.START_TAG)
			{
				// The id is read before parseFilter moves the parser past the element. A missing
				// id gives a null key, and a repeated id replaces the earlier filter in the map.
				String id = parser.getIdAttribute();
				Filter filter = parseFilter(parser);

				filters.put(id, filter);
			}
			else
			{
				DataCapture.trackError("RuntimeException");
				throw new RuntimeException("Unhandled filter element: " + name + ", event type = " + eventType);
			}

			eventType = parser.next();
		}
		
		return filters;
	}
	
	/**
	 * Parses a single filter definition element.
	 */
	private Filter parseFilter(XmlResourceParser parser)
		throws XmlPullParserException, IOException
	{
		// Each parse method expects to be entered on its element's start tag and to leave the
		// parser on that element's content, so this method can check for the closing tag itself.
		verifyParserState(XmlPullParser.START_TAG, parser.getEventType());
		Filter filter;
		
		String name = parser.getName();
	
		if (BOOLEAN_FILTER_ELEMENT.equals(name))
		{
			filter = parseBooleanFilter(parser);
		}
		else if (COMPARISON_FILTER_ELEMENT.equals(name))
		{
			filter = parseComparisonFilter(parser);
		}
		else if (OR_FILTER_ELEMENT.equals(name))
		{
			filter = parseLogicFilter(parser, new OrFilter());
		}
		else if (AND_FILTER_ELEMENT.equals(name))
		{
			filter = parseLogicFilter(parser, new AndFilter());
		}
		else if (NOT_FILTER_ELEMENT.equals(name))
		{
			filter = parseNotFilter(parser);
		}
		else if (FILTER_REF_ELEMENT.equals(name))
		{
			filter = parseFilterRef(parser);
		}
		else
		{
			DataCapture.trackError("RuntimeException");
			throw new RuntimeException("Unknown filter element: " + name);
		}
		
		// The filter element must be closed right after its content
		verifyParserState(XmlPullParser.END_TAG, parser.next());
		return filter;
	}

	/**
	 * Parses a boolean filter.
	 */
	private BooleanFilter parseBooleanFilter(XmlResourceParser parser)
		throws IOException, XmlPullParserException
	{
		BooleanFilter filter = new BooleanFilter();
		// The single child must be a Field or Literal element; nextTag skips whitespace but fails
		// on other content.
		parser.nextTag();
		filter.setValue(parseValue(parser));

		return filter;
	}
	
	/**
	 * Parse a comparison filter.
	 */
	private ComparisonFilter parseComparisonFilter(XmlResourceParser parser)
		throws IOException, XmlPullParserException
	{
		ComparisonFilter filter = new ComparisonFilter();
		// The operator is matched without regard to case, so "GT" and "gt" both map to the GT
		// operator.
		String opString = parser.getAttributeValue(null, OPERATOR_ATTRIBUTE);
		
		if (opString == null)
		{
			DataCapture.trackError("RuntimeException");
			throw new RuntimeException("Missing comparison operator");
		}

		ComparisonFilter.Operator operator = comparisonOperatorMap.get(opString.toLowerCase());
		
		if (operator == null)
		{
			DataCapture.trackError("RuntimeException");
			throw new RuntimeException("Unknown comparison operator: " + opString);
		}
		
		filter.setOperator(operator);
		// The order of the two child values decides the left and right operands; for "lt" the
		// first child must be the smaller one.
		parser.nextTag();
		filter.setLeftValue(parseValue(parser));
		parser.nextTag();
		filter.setRightValue(parseValue(parser));
		
		return filter;
	}
	
	/**
	 * Parse a logic type filter (and, or).
	 */
	private AbstractLogicFilter parseLogicFilter(XmlResourceParser parser, AbstractLogicFilter filter)
		throws XmlPullParserException, IOException
	{
		// Exactly two child filters are read; a third child makes the closing tag check in
		// parseFilter fail.
		parser.nextTag();
		filter.setLeftFilter(parseFilter(parser));
		parser.nextTag();
		filter.setRightFilter(parseFilter(parser));
		
		return filter;
	}

	/**
	 * Parses a logical not filter.
	 */
	private NotFilter parseNotFilter(XmlResourceParser parser)
		throws IOException, XmlPullParserException
	{
		NotFilter filter = new NotFilter();
		parser.nextTag();
		filter.setFilter(parseFilter(parser));
		
		return filter;
	}
	
	/**
	 * Parses a filter reference.
	 */
	private Filter parseFilterRef(XmlResourceParser parser)
		throws IOException, XmlPullParserException
	{
		// References return the same Filter instance already stored, so one definition can be
		// shared by several composite filters.
		String ref = parser.getAttributeValue(null, REF_ATTRIBUTE);
		Filter filter = filters.get(ref);
		
		if (filter == null)
		{
			DataCapture.trackError("RuntimeException");
			throw new RuntimeException("Unknown filter reference: " + ref);
		}
		
		return filter;
	}
	
	/**
	 * Parses a value holder. Supported values include literal values and references to
	 * fields in the calculation service.
	 */
	private Value<Comparable> parseValue(XmlResourceParser parser)
		throws XmlPullParserException, IOException
	{
		verifyParserState(XmlPullParser.START_TAG, parser.getEventType());

		String name = parser.getName();
		Value<Comparable> value;
		
		if (LITERAL_VALUE_ELEMENT.equals(name))
		{
			value = parseLiteralValue(parser);
		}
		else if (FIELD_VALUE_ELEMENT.equals(name))
		{
			value = parseFieldValue(parser);
		}
		else
		{
			DataCapture.trackError("RuntimeException");
			throw new RuntimeException("Unknown value element: " + name);
		}
		
		// Ensure the state is correct, value definitions doesn't have child elements
		verifyParserState(XmlPullParser.END_TAG, parser.next());
		
		return value;
	}
	
	/**
	 * Parses a literal value.
	 */
	private LiteralValue<Comparable> parseLiteralValue(XmlResourceParser parser)
	{
		String data = parser.getAttributeValue(null, VALUE_ATTRIBUTE);
		// The type attribute is required for literals as well as fields; an unknown or missing
		// type throws before the value is parsed.
		Class classType = getDataType(parser);
		ValueParser valueParser = ValueParser.getInstance(classType);
		LiteralValue<Comparable> value = new LiteralValue<Comparable>();
		
		value.set((Comparable)valueParser.parse(data));
		
		return value;
	}
	
	/**
	 * Parses a field value. This references a field in the calculation service.
	 */
	private FieldValue parseFieldValue(XmlResourceParser parser)
	{
		String binding = parser.getAttributeValue(null, BINDING_ATTRIBUTE);
		// Enum valueOf throws IllegalArgumentException for an unknown name and
		// NullPointerException for a missing attribute, so those cases surface as those
		// exceptions.
		ICalcService.FieldId field = ICalcService.FieldId.valueOf(binding);
		
		if (field == null)
		{
			DataCapture.trackError("RuntimeException");
			throw new RuntimeException("Field not found: " + binding);
		}
		
		Class classType = getDataType(parser);
		FieldValue value = new FieldValue(classType);
		value.setField(field);
		
		return value;
	}
	
	private Class getDataType(XmlResourceParser parser)
	{
		String dataType = parser.getAttributeValue(null, TYPE_ATTRIBUTE);
		// Type names are matched exactly as written, unlike operators, so "Int" is rejected.
		Class classType = dataTypeMap.get(dataType);
		
		if (classType == null)
		{
			DataCapture.trackError("RuntimeException");
			throw new RuntimeException("Unknown data type: " + dataType);
		}
		
		return classType;
	}
	
	/**
	 * Verifies that the parser is in the expected state.
	 *
	 * @param expectedEventType The expected parser type
	 * @param actualEventType The actual parser type
	 * 
	 * @throws RuntimeException If the states does not match
	 */
	private void verifyParserState(int expectedEventType, int actualEventType)
	{
		if (expectedEventType != actualEventType)
		{
			DataCapture.trackError("RuntimeException");
			throw new RuntimeException("Invalid parser state, event type expected = " +
					expectedEventType + ", actual = " + actualEventType);
		}
	}
	
	/**
	 * Closes the given resource parser.
	 */
	private void closeParser(XmlResourceParser parser)
	{
		if (parser != null)
		{
			try
			{
				// Close failures are only logged so they cannot hide the exception or result of
				// the parse itself.
				parser.close();
			}
			catch(Exception e)
			{
				DataCapture.trackError("Exception");
				Log.w(TAG, "Error on closing XML resource parser", e);
			}
		}
	}
	
	/**
	 * Builds a map of supported data types. These type identifiers as used in the XML filter
	 * definition.
	 */
	private Map<String, Class> buildDataTypeMap()
	{
		Map<String, Class> map = new HashMap<String, Class>();
		
		map.put("string", String.class);
		map.put("boolean", Boolean.class);
		map.put("int", Integer.class);
		map.put("long", Long.class);
		map.put("double", Double.class);
		map.put("date", Date.class);
		
		return map;
	}
	
	/**
	 * Builds a map of supported comparison operators.
	 */
	private Map<String, ComparisonFilter.Operator> buildComparisonOperatorMap()
	{
		Map<String, ComparisonFilter.Operator> map = new HashMap<String, ComparisonFilter.Operator>();
		
		map.put("eq", ComparisonFilter.Operator.EQ);
		map.put("ne", ComparisonFilter.Operator.NE);
		map.put("gt", ComparisonFilter.Operator.GT);
		map.put("ge", ComparisonFilter.Operator.GE);
		map.put("lt", ComparisonFilter.Operator.LT);
		map.put("le", ComparisonFilter.Operator.LE);
		
		return map;
	}
}
