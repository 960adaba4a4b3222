/*
 * Tree node created with entry type 4 and no attribute names; it adds an alias DN and a
 * placeholder key, which stay null until their setters run.
 */
package com.novell.uddi.backend;

public class BackendProjectionNode extends BackendNode
{

	String aliasDN = null;
	String placeHolderBEKey = null;

	public BackendProjectionNode(String dname)
	{
		super(dname, null, 4);
	}

	public String getPlaceHolderBEKey()
	{
		return placeHolderBEKey;
	}

	public void setAliasDN(String aliasDN)
	{
		this.aliasDN = aliasDN;
	}

	public void setPlaceHolderBEKey(String placeHolderBEKey)
	{
		this.placeHolderBEKey = placeHolderBEKey;
	}

	public String getAliasDN()
	{
		return aliasDN;
	}

}
