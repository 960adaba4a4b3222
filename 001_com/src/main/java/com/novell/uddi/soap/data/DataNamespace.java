package com.novell.uddi.soap.data;

/**
 * Represents a namespace of an xml element. Thi literally represents
 * a universally unique resource identifer (URI). Two DataNamesspaces
 * are equal if their URI's are equal
 *
 */

public class DataNamespace{

    /**
     * Never null after construction; equals and hashCode depend on it.
     */
    private String universalResourceIdentifier;

    public DataNamespace(String universalResourceIdentifier){
	// A null URI is rejected here, so the null branches in equals and hashCode never run for
	// instances built by this constructor.
	if(universalResourceIdentifier == null)
	    throw new IllegalArgumentException();
	this.universalResourceIdentifier = universalResourceIdentifier;
    }

    /**
     * @return String representation of this uri
     */
    public String getURI(){
	return universalResourceIdentifier;
    }

    /**
     * Two datanamespaces are considered equal if they have the
     * same uri
     */
    public boolean equals(Object obj){
	//the same reference implies equality
	if(obj == this)return true;
	//two datanamespaces are equal if they have the same uri
	if(obj instanceof DataNamespace){
	    DataNamespace other = (DataNamespace)obj;
	    // The URI is never null here, so this branch always decides equality by string comparison.
	    if(getURI() != null)
		return getURI().equals(other.getURI());
	    else
		return other.getURI() == null;
	}else{
	    // Object.equals is identity, and identity was already checked, so this is always false.
	    return super.equals(obj);
	}
    }

    public int hashCode(){
	// Hash follows the URI string, keeping it consistent with equals.
	if(getURI() != null) return getURI().hashCode();
	else{
	    return super.hashCode();
	}
    }

}
