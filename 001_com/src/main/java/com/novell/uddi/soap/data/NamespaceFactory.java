package com.novell.uddi.soap.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory class for representing namespaces
 * Ensures that there is only 1 copy of a datanamespace per uri
 *
 */
public class NamespaceFactory{


    /**
     * Created lazily inside the synchronized createNamespace, never eagerly.
     */
    private static NamespaceFactory factory = null;
    /**
     * These constants are registered in the map on first use, so createNamespace returns these
     * same instances for their URIs.
     */
    public static DataNamespace UDDIV2NAMESPACE = new DataNamespace("urn:uddi-org:api_v2");
    public static DataNamespace XML_NAMESPACE = new DataNamespace("http://www.w3.org/XML/1998/namespace");
    /**
     * The empty URI stands for no namespace; it is used by default for unqualified names and
     * attributes.
     */
    public static DataNamespace DEFAULT_NAMESPACE = new DataNamespace("");

    /**
     * Maps URI strings to the single DataNamespace kept for each.
     */
    private Map namespacelist = new HashMap();


    private NamespaceFactory(){
	namespacelist.put(UDDIV2NAMESPACE.getURI(),UDDIV2NAMESPACE);
	namespacelist.put(XML_NAMESPACE.getURI(),XML_NAMESPACE);
	namespacelist.put(DEFAULT_NAMESPACE.getURI(),DEFAULT_NAMESPACE);
    }

    /**
     * Creates a Namespace if it does not exist otherwise
     * returned existing namespace
     */
    public synchronized static DataNamespace createNamespace(String uri){
	if(factory == null) factory = new NamespaceFactory();
	// A null uri is not found here and then fails in the DataNamespace constructor with
	// IllegalArgumentException.
	if(factory.namespacelist.get(uri) == null){
	    DataNamespace newns = new DataNamespace(uri);
	    // Entries are never removed, so the map grows with each distinct URI seen.
	    factory.namespacelist.put(uri,newns);
	    return newns;
	}else{
	    return (DataNamespace)factory.namespacelist.get(uri);
	}
    }


}
