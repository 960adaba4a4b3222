/*
 * Swing tree node that carries a directory DN, a list of attribute names and an integer entry
 * type, all set by the constructor; DN and names can be replaced later, while the type cannot.
 */
package com.novell.uddi.backend;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class BackendNode extends DefaultMutableTreeNode
{
	private String dN = null;
	private List attributeNames = null;
	private int entryType = 0;

	public BackendNode(String dn, List attributes, int type)
	{
		this.dN =dn;
		this.entryType = type;
		this.attributeNames= attributes;
	}

	public List
	getAttributeNames()
	{
		return attributeNames;
	}

	public String
	getDN()
	{
		return dN;
	}

	public void
	setAttributeNames(List list)
	{
		attributeNames = list;
	}

	public void
	setDN(String string)
	{
		dN = string;
	}

	public int
	getEntryType()
	{
		return entryType;
	}

	public boolean getIsMoved() {
		return false;
	}

}
