/*
 * Holds one LDAP attribute value as raw bytes and converts it to and from a display string chosen
 * by the attribute's syntax OID. getTranslatedValue and setTranslatedValue look up a method name
 * in the syntax table, may override it by attribute name when checkTranslate is set, and call that
 * method by reflection with one String argument. Each typeN method works both ways: a null
 * argument turns the stored bytes into a string, and a non-null one parses the string into bytes
 * and returns null. The "p5" variants treat the bytes as an ObjectConfigRecord.
 */
package com.novell.nps.sdk.ldap;

import com.novell.nps.configManager.ObjectConfigRecord;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

public class pTreeValue implements Serializable
{
	/**
	 * Attribute names, compared ignoring case, whose values get the "p5" record conversion when
	 * checkTranslate is true.
	 */
	public static String[] TRANSLATE_NAME = { "bhConfig", "bhConfigRW"};
	/**
	 * Attribute names, compared ignoring case, exempt from the forced type3 conversion when
	 * checkTranslate is true.
	 */
	public static String[] TRANSLATE_NEVER = { "bhConfigSecretStore"};
	/**
	 * Shared by all instances; while false, only the syntax OID picks the conversion.
	 */
	public static boolean checkTranslate = false;
	
	private byte[] value = null;
	// Maps a syntax OID to the name of the conversion method invoked by reflection
	private static String syntax[][] = {
		{ "1.3.6.1.4.1.1466.115.121.1.3", "Attribute Type Description", "type3" },
		{ "1.3.6.1.4.1.1466.115.121.1.40", "Octet String", "type9" }
	};

	public pTreeValue()
	{
		value = null;
	}
	
	public pTreeValue(byte[] v)
	{
		value = v;
	}
	
	public pTreeValue(String type, String v, String attribute)
	{
		setTranslatedValue(type, v, attribute);
	}
	
	public void setValue(byte[] v)
	{
		value = v;
	}
	
	public byte[] getValue()
	{
		return value;
	}
	
	private boolean translate(String attr)
	{
		for (int i = 0; i < TRANSLATE_NAME.length; i++)
		{
			if (attr.equalsIgnoreCase(TRANSLATE_NAME[i]))
			{
				return true;
			}
		}
		
		return false;
	}	
	
	private boolean nevertranslate(String attr)
	{
		for (int i = 0; i < TRANSLATE_NEVER.length; i++)
		{
			if (attr.equalsIgnoreCase(TRANSLATE_NEVER[i]))
			{
				return true;
			}
		}
		
		return false;
	}	
	
	/**
	 * Returns null when no bytes are stored; any lookup or conversion failure is printed and also
	 * yields null.
	 */
	public String getTranslatedValue(String type, String attribute)
	{
		if (value == null)
		{
			return null;
		}
		
		try
		{
			int tMapIndex = -1;
			for (int i = 0; i < syntax.length; i++)
			{
				if (syntax[i][0].equals(type))
				{
					tMapIndex = i;
					break;
				}
			}
			// An OID missing from the table falls back to the first row, that is type3's UTF-8
			// handling.
			if (tMapIndex == -1)
			{
				tMapIndex = 0;
			}
			
			Class[] params = new Class[1];
			params[0] = Class.forName("java.lang.String");
			String methodName = syntax[tMapIndex][2];
			// With checkTranslate on, every attribute not in TRANSLATE_NEVER is handled as type3;
			// a TRANSLATE_NAME match then replaces that with the row's method plus "p5", so Octet
			// String on bhConfig becomes type9p5.
			if (checkTranslate)
			{
				if (!nevertranslate(attribute))
				{
					methodName = "type3";
				}
			}
			if (translate(attribute) && checkTranslate)
			{
				methodName = new StringBuffer(String.valueOf(syntax[tMapIndex][2])).append("p5").toString();
			}
			// getMethod finds only public methods, so each conversion method must stay public and
			// take exactly one String.
			Method setterMethod = getClass().getMethod(methodName, params);
			
			// A null argument makes the conversion method return the value as a string
			Object[] args = new Object[1];
			args[0] = null;
			
			return (String) setterMethod.invoke(this, args);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public void setTranslatedValue(String type, String v, String attribute)
	{
		// Saved so that a failed lookup or conversion leaves the previous bytes in place.
		byte[] oldValue = value;
		try
		{
			int tMapIndex = -1;
			for (int i = 0; i < syntax.length; i++)
			{
				if (syntax[i][0].equals(type))
				{
					tMapIndex = i;
					break;
				}
			}
			if (tMapIndex == -1)
			{
				tMapIndex = 0;
			}
			
			Class[] params = new Class[1];
			params[0] = Class.forName("java.lang.String");
			String methodName = syntax[tMapIndex][2];
			if (checkTranslate)
			{
				if (!nevertranslate(attribute))
				{
					methodName = "type3";
				}
			}
			if (translate(attribute) && checkTranslate)
			{
				methodName = new StringBuffer(String.valueOf(syntax[tMapIndex][2])).append("p5").toString();
			}
			Method setterMethod = getClass().getMethod(methodName, params);
			
			Object[] args = new Object[1];
			// A non-null string sends the conversion method into its parsing branch, which
			// replaces value.
			args[0] = v;
			
			setterMethod.invoke(this, args);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			value = oldValue;
		}
	}
	
	public String type3(String v)
	{
		if (v == null)
		{
			// Decoded as UTF-8, as the setter below encodes.
			return new String(value, java.nio.charset.StandardCharsets.UTF_8);
		} else
		{
			try
			{
				value = v.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}
	
	public String type9(String v)
	{
		if (v == null)
		{
			String svalue = "";
			// Each byte is written as two uppercase hex digits, padding values under 16 with a
			// leading zero, so bytes {0x0A, 0xFF} give "0AFF".
			for (int b = 0; b < value.length; b++)
			{
				if (((0xff & value[b]) < 16))
				{
					svalue = new StringBuffer(String.valueOf(svalue)).append("0").append(Integer.toHexString(0xff & value[b]).toUpperCase()).toString();
				}else
				{
					svalue = new StringBuffer(String.valueOf(svalue)).append(Integer.toHexString(0xff & value[b]).toUpperCase()).toString();
				}
			}
		
			return svalue;
		} else
		{
			int len = v.length();
			// Two hex characters make one byte, so "0AFF" gives {0x0A, 0xFF}.
			value = new byte[len / 2];
			int bIndex = 0;
			for (int i = 0; i < len; i+=2)
			{
				int i1 = Character.digit(v.charAt(i), 16);
				int i2 = Character.digit(v.charAt(i+1), 16);
				value[bIndex++] = (byte) ((i1 << 4) + i2);
			}
			return null;
		}		
	}
	
	public String type9p5(String v)
	{
		if (v == null)
		{
			String svalue = "";
			ByteArrayInputStream sbis = new ByteArrayInputStream(value);
			ObjectConfigRecord ocr = new ObjectConfigRecord();
			ocr.read(new BufferedInputStream(sbis));
			// Fields are joined with "|" in the same order the parsing branch splits them, so a
			// string read here can be written back.
			svalue = new StringBuffer(String.valueOf(ocr.getType())).append("|").append(ocr.getPCO()).append("|").append(ocr.getObjectGUID()).append("|").append(ocr.getSchemeID()).append("|").append(ocr.getGadgetID()).append("|").append(new String(ocr.getRecordData())).toString();
			return svalue;
		}
		else
		{
			// Expected format: type|pco|objectGUID|schemeID|gadgetID|data
			int index = v.indexOf("|");
			String type = v.substring(0, index);
			v = v.substring(index + 1);		
			index = v.indexOf("|");
			String pguid = v.substring(0, index);
			v = v.substring(index + 1);		
			index = v.indexOf("|");
			String oguid = v.substring(0, index);
			v = v.substring(index + 1);		
			index = v.indexOf("|");
			String sid = v.substring(0, index);
			v = v.substring(index + 1);		
			index = v.indexOf("|");
			String gid = v.substring(0, index);
			v = v.substring(index + 1);		
			// Everything after the fifth "|" is kept as data, so the data part may itself contain
			// "|".
			String data = v;
			
			ObjectConfigRecord ocr = new ObjectConfigRecord();
			// Type, scheme ID and gadget ID must be decimal integers; otherwise Integer.valueOf
			// throws, and setTranslatedValue catches that and restores the old bytes.
			ocr.setType(Integer.valueOf(type));
			ocr.setPCO(pguid);
			ocr.setObjectGUID(oguid);
			ocr.setSchemeID(Integer.valueOf(sid));
			ocr.setGadgetID(Integer.valueOf(gid));
			ocr.setRecordData(data.getBytes());
			ocr.convertDOMtoXML();
			
			try
			{
				value = ocr.write();
			} 
			catch (Exception e)
			{
				// A failed write stores an empty array rather than keeping the old value.
				value = new byte[0];
			}
			
			return null;
		}		
	}

	/**
	 * A bhConfig value whose syntax is not Octet String (or unknown) is the same configuration
	 * record.
	 */
	public String type3p5(String v)
	{
		return type9p5(v);
	}
}
