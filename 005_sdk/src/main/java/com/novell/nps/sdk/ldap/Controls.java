/*
 * Holds the list of controls attached to a message and converts it to and from BER, handing each
 * entry to Control.
 */
package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.util.Vector;

public class Controls extends ldapBase
{
	/**
	 * Holds Control objects; addControl and parse append to it.
	 */
	private Vector controls = new Vector();

	public Controls()
	{
	}

    public void setControls( Vector v )
	{
		controls = v;
	}

	public Vector getControls()
	{
	    return controls;
	}

	public void addControl( Control c )
	{
		controls.addElement(c);
	}

    public void parse(BerDecoder berd) throws Exception
	{
		int[] len = new int[1];
        
        try
        {
			berd.parseSeq(len);
		}
		catch(Exception e)
		{
			// When no sequence can be read, parse returns without adding controls.
			return;
		}
  	
        int startpos = berd.getParsePosition();
        int currpos = startpos;
        
        // Reads controls until the bytes consumed since the sequence header reach its length.
        while ((currpos - startpos) < len[0])
        {
        	Control control = new Control();
        	control.parse(berd);
        	controls.addElement(control);
        	currpos = berd.getParsePosition();
        }
	}

	public void encode(BerEncoder bere) throws Exception
	{
		// An empty list writes nothing, not even the 0xA0 context-constructed wrapper.
		if(controls.size() > 0)
		{
		    bere.beginSeq(0xA0);
		    
		    for(int i = 0; i < controls.size(); i++)
		    {
		    	Control control = (Control)controls.elementAt(i);
		    	control.encode(bere);
		    }
		    bere.endSeq();
		}
	}

    public void process()
    {
    }

    public String toString()
    {
    	String output = "";
		for(int i = 0; i < controls.size(); i++)
		{
			output += "\n  "+((Control)controls.elementAt(i)).toString();
		}
		return output;
    }
}
