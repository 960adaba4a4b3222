package org.uddi4j.response;

/**
 * Sort keys of an entry of a find result, read by the name and date comparators of the backend.
 * The keys are set by the backend while it collects the entries and are never written to XML.
 */
public interface UDDISortInfo {

	/**
	 * Returns the lowercased first name of the entry; it must be set before a sort by name.
	 */
	public String getFirstName();

	/**
	 * Returns the modify time stamp of the entry in milliseconds, 0 when it was not set.
	 */
	public long getMTS();
}
