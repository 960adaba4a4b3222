package org.uddi4j.datatype;

import com.novell.uddi.soap.data.UddiInputElement;
import com.novell.uddi.soap.data.UddiOutputElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;

/**
 *The discoveryURLs is contained by the businessEntity structure. 
 *If present, this structure contains multiple references to 
 *service instances or additional access information about a particular 
 *business. If present, this structure provides access to 
 *other services of the registered business. It can provide a pointer to 
 *another UDDI-enabled service registry, business-specific documents or 
 *catalogs, descriptions of a business's services as well as instructions on 
 *how to use those services. If discoveryURLs is not present, then there 
 *is no additional information for this business.
 *
 */
public final class DiscoveryURLs
    extends UDDIElement
{
    /**
     * Entries are expected to be DiscoveryURL because saveToXML and get cast each one. Null
     * entries are skipped on save.
     */
    private ArrayList discoveryUrlList		=	new ArrayList();
    public static final 	String UDDI_TAG = "discoveryURLs";
    
	/**
	 * Constructor
	 */
	public DiscoveryURLs()
	{	
	}
	
	
	/**
	 * Constructor with discoveryList
	 */
	public DiscoveryURLs(ArrayList discoveryList)
	{
		// Keeps the caller's list itself, not a copy, so later changes on either side are shared.
		discoveryUrlList	=	discoveryList;
	}
    
    
	/**
	 * Constructor used when creating the object from a element
	 */
	public DiscoveryURLs(UddiInputElement base) throws UDDIException
	{
		super(base);
		readFromXML(base);
	}		
     
     
	/**
	 * method to read the uddi data from the namespace;
	 * used when reading from String or an XML Element
	 */
	public void readFromXML(UddiInputElement base) throws UDDIException 
	{
		// Reads only discoveryURL children in the element's own namespace, appending to whatever
		// the list already holds.
		List nsXMLDUrlList	=	base.getChildren(DiscoveryURL.UDDI_TAG,base.getNamespace());
		int length			=	nsXMLDUrlList.size();
		
		for (int i = 0; i < length; i++)
		{
			UddiInputElement X = (UddiInputElement) nsXMLDUrlList.get(i);
			discoveryUrlList.add(new DiscoveryURL(X));
		}
	}
		
	
	/**
	 * Save to xml function
	 */
	public void saveToXML(UddiOutputElement base) throws UDDIException  
	{
		this.base =  base.createOutputElement(DiscoveryURLs.UDDI_TAG,namespace);
		// Counts the written URLs so that an empty or all-null list adds no discoveryURLs element
		// to the parent.
		int contentLevel = 0;
		DiscoveryURL	duRLObj			=	null;
        int length = discoveryUrlList.size();
        
        for (int i = 0; i < length; i++)
		{
            duRLObj =	(DiscoveryURL)discoveryUrlList.get(i);
			if (duRLObj != null)
			{
				contentLevel++;
				
				duRLObj.saveToXML(this.base);
			}
		}
        
        if (contentLevel > 0)
			base.addContent(this.base);	
	}
    
    
    /**
     * adds the specified discoveryURL to the complete list of discoveryURLs
     */
    public void addDiscoveryURL(DiscoveryURL obj)
    {
    	discoveryUrlList.add(obj);
    }
    
    /**
     * Get the discoveryURLs List
     */
    public List getDiscoveryUrlList()
    {
	    // Returns the live list; changes through it alter this object.
	    return discoveryUrlList;
    }
    
    
    /**
     * Set the discoveryURLs List
     */
    public void setDiscoveryURL(List newDiscoveryURLList)
    {
    	// Cleared first, so null or an empty list empties this object. New entries are copied in;
    	// when the constructor took a list, that shared list is the one cleared and refilled.
    	discoveryUrlList.clear();
		
		if (newDiscoveryURLList == null)
			return;
		
		if (newDiscoveryURLList.size() == 0)
			return;

		discoveryUrlList.addAll(newDiscoveryURLList);
   	}
   	
   	/**
   	 * Get The Object at the specified location
   	 * in the Vector
   	 */
   	public DiscoveryURL get(int location)
   	{
   		// An out-of-range location throws from ArrayList.get; an entry of another type fails the
   		// cast.
   		return (DiscoveryURL) this.discoveryUrlList.get(location);
   	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		// consider null not equals
		if (!(obj instanceof DiscoveryURLs))
		{
			return false;
		}
		if (obj == this)
		{
			return true;
		}

		// Order-sensitive pairwise comparison with DiscoveryURL.equals; null matches only null,
		// and lists of different lengths differ.
		Iterator itr1 = discoveryUrlList.iterator();
		Iterator itr2 = ((DiscoveryURLs) obj).getDiscoveryUrlList().iterator();
		
		Object o1 = null;
		Object o2 = null;
		
		while(itr1.hasNext() && itr2.hasNext())
		{
			o1 = itr1.next();
			o2 = itr2.next();
			
			if(o1 == null)
			{
				if(o2 != null)
					return false;
			}
			else if (!o1.equals(o2))
			{
				return false;
			}
		}
		
		if(itr1.hasNext() || itr2.hasNext())
			return false;
			
		return true;		
	}

	/**
	 * size method
	 */
	public int size()
	{
		// Counts null entries too, unlike saveToXML.
		return discoveryUrlList.size();
	}    
}
