/*
 * Converts field text into Comparable values for one of six supported types, looked up by class
 * through getInstance. One shared parser per type is built when the class loads. Every parser
 * except the String one returns null for null or empty text and otherwise parses the text.
 */
package com.intuit.mobile.taxcaster.filter;

import com.intuit.mobile.analytics.datacapture.DataCapture;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class ValueParser
{
	public static final String DATE_FORMAT = "MM-dd-yyyy";
	
	private static Map<Class,ValueParser> parserMap = createParserMap();  
	
	public static ValueParser getInstance(Class classType)
	{
		// Lookup uses the exact class as the key, so a subclass or a primitive type such as
		// int.class is not found.
		ValueParser parser = parserMap.get(classType);
		if ( parser == null )
		{
			DataCapture.trackError("RuntimeException");
			throw new RuntimeException("Type is not supported: " + classType.toString());
		}
		return parser;
	}
	
	private static Map<Class,ValueParser> createParserMap()
	{
		Map<Class,ValueParser> map = new HashMap<Class,ValueParser>();
		
		map.put(String.class, new ValueParser()
		{
			@Override
			public String parse(String text)
			{
				return text;
			}
		});
		map.put(Boolean.class, new ValueParser()
		{
			@Override
			public Boolean parse(String text)
			{
				// Boolean.valueOf yields true only for "true" in any letter case. Any other
				// non-empty text, such as "yes", becomes false.
				return (text != null) && (text.length() != 0) ? Boolean.valueOf(text) : null;
			}
		});
		map.put(Integer.class, new ValueParser()
		{
			@Override
			public Integer parse(String text)
			{
				// Malformed numbers throw NumberFormatException to the caller instead of returning
				// null; the Long and Double parsers behave the same way.
				return (text != null) && (text.length() != 0) ? Integer.parseInt(text) : null;
			}
		});
		map.put(Long.class, new ValueParser()
		{
			@Override
			public Long parse(String text)
			{
				return (text != null) && (text.length() != 0) ? Long.parseLong(text) : null;
			}
		});
		map.put(Double.class, new ValueParser()
		{
			@Override
			public Double parse(String text)
			{
				return (text != null) && (text.length() != 0) ? Double.parseDouble(text) : null;
			}
		});
		map.put(Date.class, new ValueParser()
		{
			// This single formatter is shared by every caller of the Date parser. SimpleDateFormat
			// is lenient by default, so an out-of-range part such as month 13 rolls over instead
			// of failing.
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
			
			@Override
			public Date parse(String text)
			{
				try
				{
					return (text != null) && (text.length() != 0) ? dateFormat.parse(text) : null;
				}
				catch ( ParseException e )
				{
					// Malformed date text is reported to DataCapture, then rethrown unchecked with
					// the ParseException as its cause.
					DataCapture.trackError("ParseException");
					throw new RuntimeException("Invalid date format", e);
				}
			}
		});
		
		return map;
	}
	
	public abstract Comparable parse(String text);
}
