/*
 * Joins tokens with CompositeStringExtractor.TOKEN between them; a null token adds nothing, so it
 * reads back as blank.
 */
package org.uddi4j.datatype;

public class CompositeStringCreator {
	
	private StringBuffer buf=new StringBuffer();
	
	public void addToken(String token,boolean lastToken)
	{
		if (token!= null) buf.append(token);
		if (!lastToken)
		{
			buf.append(CompositeStringExtractor.TOKEN);
		}
	}
	
	public String getString()
	{
		return buf.toString();
	}
}
