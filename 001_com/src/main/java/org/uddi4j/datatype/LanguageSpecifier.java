package org.uddi4j.datatype;

/**
 * The examples in this tech note use the xml:lang attribute, which is 
 * part of the base xml specification. LanguageSpecifier is used by several data 
 * types to enable data to be described in a given language. The name, description and overviewDoc data types inherit from the languageSpecifier.
 * Note that the xml namespace as defined in the namespaces appendix and the part 2 (structures) specification
 * used in the examples and conformance tests (and used for the data type names, "authInfo", "bindingKey",etc.) For additional information on 
 * using the xml:lang attribute, see the xml language specification (Section 2.12) at
 * http://www.w3.org/TR/REC-xml-names/#ns-using
 *
 */
public interface LanguageSpecifier
{

	/**
	 * Set the value of the language
	 */
	public void setXMLLang(String value);

	/**
	 * Get the value of the language
	 */
	public String getXMLLang();

	/**
	 * Set the value of the text
	 */
	public void setText(String value);

	/**
	 * Get the value of the text
	 */
	public String getText();

}
