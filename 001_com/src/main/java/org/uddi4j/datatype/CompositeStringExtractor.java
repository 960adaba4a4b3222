/*
 * Splits a string on '#' into a fixed number of trimmed tokens, the last of which keeps any
 * further separators; CompositeStringCreator builds strings in this form, and getTokenat and
 * isTokenBlank read the result by zero-based index.
 */
package org.uddi4j.datatype;

import java.util.NoSuchElementException;

public class CompositeStringExtractor extends java.lang.Object{

	public static final char TOKEN='#';
	
	private String data[]	=	null;
	private int len=0;;
	
	public CompositeStringExtractor (String source,int tokens)
		throws	IllegalArgumentException, NoSuchElementException
	{
		if (tokens <= 0)
		{
			throw (new IllegalArgumentException("Invalid Data"));
		}
		// With tokens equal to 1 the split loop never runs, and the whole trimmed source becomes
		// token 0.
		len=tokens;
		StringBuffer buf=new StringBuffer();
		int		i			=	0;
		int		tokenNo = 1;
		char chArray[] = source.toCharArray();
		int k=0;
		data=new String[len];
		// once the last token is reached, the rest of the source (separators included) belongs to it
		for (k =0; k < chArray.length && tokenNo != len; k++)
		{
			if (chArray[k]==TOKEN)
			{
				data[tokenNo-1]=buf.toString().trim();
				buf.delete(0,buf.capacity());
				tokenNo++;
			}
			else
			{
				buf.append(chArray[k]);
			}
			
		}
		for (i=k;i<chArray.length;i++)
		{
			buf.append(chArray[i]);
		}
		// For "en#hello#world" and 2 tokens, token 0 is "en" and token 1 is "hello#world"; "a#b"
		// with 3 tokens yields only two tokens and throws.
		if (tokenNo==len)
		{
			data[tokenNo-1]=buf.toString().trim();
		}
		else
			throw (new NoSuchElementException ("Incomplete number of tokens"));
	}
	
	public String getTokenat(int number)
	{
		if ( (number < 0) || (number >= len))
			throw(new IllegalArgumentException("illegal argument to getTokenat:" +number));
		else
		{
			return data[number];
		}
	}

	public boolean isTokenBlank(int number)
	{
		if ((number < 0)||(number >= len))
			throw(new IllegalArgumentException("illegal argument to getTokenat:" +number));
		else
		{
			if ((data[number] == null)||(data[number].equals("")))
				return true;
			else
				return false;
		}
	}
}
