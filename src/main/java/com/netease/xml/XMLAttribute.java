/*
 * Holds one name/value pair and offers typed reads, XML output and equality. Numeric getters parse
 * the value and fall back to the caller's default on null or unparsable text. writeAttribute and
 * toString both render the pair as two spaces, the name, an equals sign and the quoted, escaped
 * value.
 */
package com.netease.xml;

import java.io.IOException;
import java.io.OutputStream;

public class XMLAttribute
{

	protected String name;
	protected String value;

	public XMLAttribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * get Int value
	 */
	public int getIntValue(int defaultValue)
	{
		String value = getValue();
		try
		{
			if (value != null)
			{
				// Any parse failure, such as "12a" or a number beyond int range, is swallowed and
				// the passed default comes back.
				defaultValue = Integer.parseInt(value);
			}
		} catch (Exception e)
		{
		}
		return defaultValue;
	}

	/**
	 * Try to get long value
	 */
	public long getLongValue(long defaultValue)
	{
		String value = getValue();
		try
		{
			if (value != null)
			{
				defaultValue = Long.parseLong(value);
			}
		} catch (Exception e)
		{
		}
		return defaultValue;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Package-private. It writes nothing when either name or value is null, so such pairs are left
	 * out of the output. Bytes use the platform default charset, and the name is written
	 * unescaped.
	 */
	void writeAttribute(OutputStream stream) throws IOException
	{
		if (value != null && name != null)
		{
			XMLTagConstant.writeString(stream, "  ");
			stream.write(name.getBytes());
			XMLTagConstant.writeString(stream, "=\"");
			stream.write(escape(value).getBytes());
			XMLTagConstant.writeString(stream, "\"");
		}
	}

	/**
	 * Escapes the five XML special characters, e.g. a<b&c becomes a&lt;b&amp;c. value must not be
	 * null.
	 */
	public static String escape(String value)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++)
		{
			char ch = value.charAt(i);
			switch (ch)
			{
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '\"':
				sb.append("&quot;");
				break;
			default:
				sb.append(value.charAt(i));
			}
		}
		return sb.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof XMLAttribute) {
			XMLAttribute attribute = (XMLAttribute) o;
			// Both fields are compared null-safely, so two attributes with null names can still be
			// equal.
			boolean nameEquals = name == null ? attribute.getName() == null : name.equals(attribute.getName());
			boolean valueEquals = value == null ? attribute.getValue() == null : value.equals(attribute.getValue());
			return nameEquals && valueEquals;
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		// Unlike writeAttribute, a null value is not skipped. Appending a null String puts the
		// text null between the quotes.
		String valuesString = value == null ? null : escape(value);
		StringBuilder sb = new StringBuilder("  ");
		sb.append(name);
		sb.append("=\"");
		sb.append(valuesString);
		sb.append("\"");
		return sb.toString();
	}
}
