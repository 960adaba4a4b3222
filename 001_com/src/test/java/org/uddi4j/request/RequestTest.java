/*
 * Checks that uddi4j request types built from XML read through a SOAP body expose what the command
 * code reads: generic and namespace, maxRows as string and int, names, find qualifiers (unknown
 * ones kept for reporting), tModel bags, user credentials and tokens, and key lists that are
 * checked, lowercased and written back in that form.
 */
package org.uddi4j.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.uddi4j.UDDIElement;
import org.uddi4j.XmlTestSupport;
import org.uddi4j.datatype.MalformedUUIDException;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.TModelKey;

public class RequestTest {

	/**
	 * Single quotes keep it usable inside XML written with single-quoted attributes.
	 */
	private static final String NS = " generic='2.0' xmlns='urn:uddi-org:api_v2'";
	/**
	 * Upper case so that the lowercasing done on read can be checked.
	 */
	private static final String KEY = "C1ACF26D-9672-4404-9D70-39B756E62AB4";
	private static final String TK = "uuid:4064C064-6D14-4F35-8953-9652106476A9";

	@Test
	public void findBusinessIsReadAsTheCommandReadsIt() throws Exception {
		FindBusiness request = new FindBusiness(XmlTestSupport.read("<find_business" + NS + " maxRows='5'>"
			+ "<findQualifiers><findQualifier>sortByNameAsc</findQualifier>"
			+ "<findQualifier>orAllKeys</findQualifier></findQualifiers>"
			+ "<name xml:lang='en'>Acme</name><name>Ac%</name>"
			+ "<tModelBag><tModelKey>" + TK + "</tModelKey><tModelKey></tModelKey></tModelBag></find_business>"));
		// generic and namespace are read straight from the request element's attributes.
		assertEquals("2.0", request.generic);
		assertEquals(UDDIElement.DEFAULTNAMESPACE, request.namespace);
		assertEquals("5", request.getMaxRows());
		assertEquals(5, request.getMaxRowsInt());
		// Both names are kept in order, and the second one has no xml:lang.
		assertEquals(2, request.getNameList().size());
		assertEquals("en", ((Name) request.getNameList().get(0)).getXMLLang());
		assertEquals("Ac%", ((Name) request.getNameList().get(1)).getText());
		FindQualifiers qualifiers = request.getFindQualifiers();
		assertTrue(qualifiers.validate());
		assertTrue(qualifiers.containsSortByNameAsc() && qualifiers.containsOrAllKeys());
		assertFalse(qualifiers.containsSortByNameDesc() || qualifiers.containsAndAllKeys());
		assertEquals(2, request.getTModelBag().size());
		// The key is lowercased on read, and the empty second tModelKey still counts toward the
		// size of 2.
		assertEquals(TK.toLowerCase(), ((TModelKey) request.getTModelBag().getTModelKeyList().get(0)).getText());
		assertFalse(request.getTModelBag().containsOnlyEmptyKeys());
		assertNull(request.getCategoryBag());
		assertNull(request.getIdentifierBag());
		assertNull(request.getDiscoveryURLs());
		// The command lowers maxRows to the configured limit.
		request.setMaxRows(3);
		assertEquals("3", request.getMaxRows());
		assertEquals(3, request.getMaxRowsInt());

		// "0" asks for nothing; an absent maxRows is null and means no limit.
		assertEquals("0", new FindService(XmlTestSupport.read("<find_service" + NS + " maxRows='0'/>")).getMaxRows());
		// serviceKey='' reads back as an empty string, not null.
		FindBinding binding = new FindBinding(XmlTestSupport.read("<find_binding" + NS + " serviceKey=''>"
			+ "<tModelBag><tModelKey/></tModelBag></find_binding>"));
		assertNull(binding.getMaxRows());
		// An absent maxRows gives 0 as an int while the string form is null, so callers must test
		// the string to tell "no limit" from "0".
		assertEquals(0, binding.getMaxRowsInt());
		assertEquals("", binding.getServiceKey());
		assertTrue(binding.getTModelBag().containsOnlyEmptyKeys());
	}

	@Test
	public void unknownFindQualifierIsKeptForTheFault() throws Exception {
		FindTModel request = new FindTModel(XmlTestSupport.read("<find_tModel" + NS + "><findQualifiers>"
			+ "<findQualifier>exactNameMatch</findQualifier><findQualifier>ExactNameMatch</findQualifier>"
			+ "</findQualifiers><name>a</name></find_tModel>"));
		FindQualifiers qualifiers = request.getFindQualifiers();
		// The differently cased qualifier stays in the list, so validate fails and that entry
		// alone is listed as invalid; matching is case-sensitive.
		assertEquals(2, qualifiers.getFindQualifierList().size());
		assertFalse(qualifiers.validate());
		assertEquals(1, qualifiers.getInvalidQualifierList().size());
		assertEquals("ExactNameMatch", ((FindQualifier) qualifiers.getInvalidQualifierList().get(0)).getText());
		// The valid exactNameMatch is still recognised next to the invalid one.
		assertTrue(qualifiers.containsExactNameMatch());
		assertEquals("a", request.getName().getText());
	}

	@Test
	public void authTokenRequestsCarryUserCredentialsAndToken() throws Exception {
		GetAuthToken get = new GetAuthToken(XmlTestSupport.read("<get_authToken" + NS + " userID='admin' cred='secret'/>"));
		assertEquals("admin", get.getUserID());
		assertEquals("secret", get.getCred());
		// A missing cred attribute reads as null.
		assertNull(new GetAuthToken(XmlTestSupport.read("<get_authToken" + NS + " userID='admin'/>")).getCred());
		assertEquals("tok", new DiscardAuthToken(XmlTestSupport.read(
			"<discard_authToken" + NS + "><authInfo>tok</authInfo></discard_authToken>")).getAuthInfoText());
		// Without an authInfo child the token text is null.
		assertNull(new DiscardAuthToken(XmlTestSupport.read("<discard_authToken" + NS + "/>")).getAuthInfoText());
	}

	@Test
	public void keyListsHoldValidatedLowercasedStrings() throws Exception {
		GetBusinessDetail get = new GetBusinessDetail(XmlTestSupport.read("<get_businessDetail" + NS + ">"
			+ "<businessKey>" + KEY + "</businessKey></get_businessDetail>"));
		assertEquals(KEY.toLowerCase(), (String) get.getBusinessKeyList().get(0));
		assertEquals(TK.toLowerCase(), (String) new DeleteTModel(XmlTestSupport.read("<delete_tModel" + NS
			+ "><authInfo>t</authInfo><tModelKey>" + TK + "</tModelKey></delete_tModel>")).getTModelKeyList().get(0));
		// A blank key, and a tModel-form key where a bare UUID belongs, are refused.
		try {
			// A key of one space counts as blank.
			new DeleteBinding(XmlTestSupport.read("<delete_binding" + NS + "><bindingKey> </bindingKey></delete_binding>"));
			fail();
		} catch (MalformedUUIDException e) {
			assertEquals(10210, e.getErrorNo());
		}
		try {
			new GetServiceDetail(XmlTestSupport.read("<get_serviceDetail" + NS + "><serviceKey>" + TK
				+ "</serviceKey></get_serviceDetail>"));
			fail();
		} catch (MalformedUUIDException e) {
			assertEquals(10210, e.getErrorNo());
		}
	}

	@Test
	public void keysReadFromXmlAreReturnedAndWrittenBack() throws Exception {
		GetTModelDetail get = new GetTModelDetail(XmlTestSupport.read("<get_tModelDetail" + NS + ">"
			+ "<tModelKey>" + TK + "</tModelKey></get_tModelDetail>"));
		// The list, the array and the written element all give the same lowercased key.
		assertEquals(TK.toLowerCase(), get.getTModelKeyList().get(0));
		assertEquals(TK.toLowerCase(), get.getTModelKeys()[0]);
		assertEquals(TK.toLowerCase(), XmlTestSupport.write(get).getTextContent());
		GetBusinessDetailExt ext = new GetBusinessDetailExt(XmlTestSupport.read("<get_businessDetailExt" + NS + ">"
			+ "<businessKey>" + KEY + "</businessKey></get_businessDetailExt>"));
		assertEquals(KEY.toLowerCase(), ext.getBusinessKeyList().get(0));
		assertEquals(KEY.toLowerCase(), ext.getBusinessKeys()[0]);
		assertEquals(KEY.toLowerCase(), XmlTestSupport.write(ext).getTextContent());
	}
}
