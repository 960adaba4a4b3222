/*
 * Checks how the uddi4j business types move to and from XML. A full businessEntity is read from a
 * SOAP body through XmlTestSupport, written back, validated against the v2 schema and compared in
 * canonical form. Malformed keys and languages that default into a repeat are refused with UDDI
 * error numbers. Over-long text is trimmed and cut, and the '#'-joined stored forms of address
 * lines, phones, emails and access points are read back into the same values.
 */
package org.uddi4j.datatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.uddi4j.UDDIException;
import org.uddi4j.XmlTestSupport;
import org.uddi4j.datatype.binding.AccessPoint;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.business.AddressLine;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.business.Contact;
import org.uddi4j.datatype.business.Email;
import org.uddi4j.datatype.business.Phone;
import org.uddi4j.datatype.service.BusinessService;
import org.w3c.dom.Element;

public class BusinessEntityTest {

	/**
	 * BK and SK are bare UUIDs, as business, service and binding keys must be, while TK carries
	 * the uuid: prefix that a tModel key needs.
	 */
	private static final String BK = "c1acf26d-9672-4404-9d70-39b756e62ab4";
	private static final String SK = "d2bd037e-a783-5515-ae81-4ac867f73bc5";
	private static final String TK = "uuid:4064c064-6d14-4f35-8953-9652106476a9";

	/**
	 * Covers most optional parts at once: a second name in another language, a contact with phone,
	 * email and an address with tModelKey and keyed address lines, and a second binding that uses
	 * a hostingRedirector in place of an accessPoint.
	 */
	private static final String ENTITY = "<businessEntity xmlns='urn:uddi-org:api_v2' businessKey='" + BK
		+ "' operator='op' authorizedName='me'>"
		+ "<discoveryURLs><discoveryURL useType='businessEntity'>http://localhost/d</discoveryURL></discoveryURLs>"
		+ "<name xml:lang='en'>Acme</name><name xml:lang='de'>Acme AG</name>"
		+ "<description xml:lang='en'>Tools</description>"
		+ "<contacts><contact useType='sales'><description>desk</description><personName>Jane Doe</personName>"
		+ "<phone useType='fax'>+1 555 0100</phone><email>jane@localhost</email>"
		+ "<address useType='hq' sortCode='01' tModelKey='" + TK + "'>"
		+ "<addressLine keyName='street' keyValue='s'>1 Main St</addressLine><addressLine>Provo</addressLine>"
		+ "</address></contact></contacts>"
		+ "<businessServices><businessService serviceKey='" + SK + "' businessKey='" + BK + "'>"
		+ "<name>Orders</name><bindingTemplates>"
		+ "<bindingTemplate bindingKey='" + SK + "' serviceKey='" + SK + "'><description>soap</description>"
		+ "<accessPoint URLType='http'>http://localhost/orders</accessPoint><tModelInstanceDetails>"
		+ "<tModelInstanceInfo tModelKey='" + TK + "'><description>wsdl</description><instanceDetails>"
		+ "<description>how</description><overviewDoc><description>doc</description>"
		+ "<overviewURL>http://localhost/o.wsdl</overviewURL></overviewDoc><instanceParms>p=1</instanceParms>"
		+ "</instanceDetails></tModelInstanceInfo></tModelInstanceDetails></bindingTemplate>"
		+ "<bindingTemplate bindingKey='" + BK + "'><hostingRedirector bindingKey='" + SK + "'/>"
		+ "<tModelInstanceDetails/></bindingTemplate>"
		+ "</bindingTemplates><categoryBag><keyedReference tModelKey='" + TK + "' keyValue='1'/></categoryBag>"
		+ "</businessService></businessServices>"
		+ "<identifierBag><keyedReference tModelKey='" + TK + "' keyName='duns' keyValue='42'/></identifierBag>"
		+ "<categoryBag><keyedReference tModelKey='" + TK + "' keyName='naics' keyValue='3332'/></categoryBag>"
		+ "</businessEntity>";

	@Test
	public void businessEntityReadFromXmlIsWrittenBackEqualAndValid() throws Exception {
		BusinessEntity be = new BusinessEntity(XmlTestSupport.read(ENTITY));
		Element written = XmlTestSupport.write(be);
		XmlTestSupport.validate(written);
		// Canonical forms leave out prefixes, attribute order and surrounding whitespace, so only
		// a real difference in content fails the comparison.
		assertEquals(XmlTestSupport.canonical(ENTITY), XmlTestSupport.canonical(written));
	}

	@Test
	public void malformedKeysAreRefused() throws Exception {
		// A businessKey is a bare UUID, a tModelKey needs the "uuid:" prefix.
		String[] bad = {
			ENTITY.replace("businessKey='" + BK + "' operator", "businessKey='uuid:" + BK + "' operator"),
			ENTITY.replace("<address useType='hq' sortCode='01' tModelKey='uuid:", "<address tModelKey='")};
		// Each variant must throw; one that is accepted reaches fail, which names its index.
		for (int i = 0; i < bad.length; i++) {
			try {
				new BusinessEntity(XmlTestSupport.read(bad[i]));
				fail("accepted " + i);
			} catch (MalformedUUIDException e) {
				// 10210 is the errno the server reports as E_invalidKeyPassed.
				assertEquals(10210, e.getErrorNo());
			}
		}
	}

	@Test
	public void overLongTextIsTrimmedAndCut() throws Exception {
		StringBuffer longText = new StringBuffer();
		// 300 characters, longer than both limits checked below.
		for (int i = 0; i < 30; i++)
			longText.append("0123456789");
		Contact contact = new Contact(XmlTestSupport.read("<contact xmlns='urn:uddi-org:api_v2'><personName>  "
			+ longText + "</personName><phone>" + longText + "</phone></contact>"));
		// The leading spaces are trimmed first, then the name is cut to 255 characters.
		assertEquals(longText.substring(0, 255), contact.getPersonName().getText());
		// A phone number is cut at 50; its stored form is useType#text, here without a useType.
		assertEquals("#" + longText.substring(0, 50), ((Phone) contact.getPhoneList().get(0)).getStringInstance());
	}

	@Test
	public void storedFormsAreReadBack() throws Exception {
		// The fields are keyName, keyValue and text; only the first two # characters split, so a #
		// inside the text stays part of it.
		AddressLine line = AddressLine.createObjectInstance("street#s#1 Main St #5");
		assertEquals("street", line.getKeyName());
		assertEquals("s", line.getKeyValue());
		assertEquals("1 Main St #5", line.getText());
		// Empty keyName and keyValue fields still parse.
		line = AddressLine.createObjectInstance("##Provo");
		assertEquals("", line.getKeyName());
		assertEquals("Provo", line.getText());
		// An empty text, or a string with no separators at all, gives null.
		assertNull(AddressLine.createObjectInstance("street#s#"));
		assertNull(AddressLine.createObjectInstance("Provo"));

		BusinessEntity be = new BusinessEntity(XmlTestSupport.read(ENTITY));
		Contact contact = (Contact) be.getContacts().getContactList().get(0);
		String phone = ((Phone) contact.getPhoneList().get(0)).getStringInstance();
		String email = ((Email) contact.getEmailList().get(0)).getStringInstance();
		BusinessService service = (BusinessService) be.getBusinessServices().getBusinessServiceList().get(0);
		String ap = ((BindingTemplate) service.getBindingTemplates().getbindingTemplateList().get(0))
			.getAccessPoint().getStringInstance();
		// The stored form is useType#text; the email has no useType, so it starts with #.
		assertEquals("fax#+1 555 0100", phone);
		assertEquals(phone, ((Phone) Phone.createObjectInstance(phone)).getStringInstance());
		assertEquals("#jane@localhost", email);
		assertEquals(email, ((Email) Email.createObjectInstance(email)).getStringInstance());
		assertEquals("http#http://localhost/orders", ap);
		assertEquals(ap, ((AccessPoint) AccessPoint.createObjectInstance(ap)).getStringInstance());
		// An empty text part gives null here as well.
		assertNull(Phone.createObjectInstance("fax#"));
	}

	@Test
	public void languagesDefaultAndMustNotRepeat() throws Exception {
		// The German name loses its xml:lang, so one name now has no language.
		BusinessEntity be = new BusinessEntity(XmlTestSupport.read(ENTITY.replace("<name xml:lang='de'>", "<name>")));
		// validateLanguage gives the name without a language the default it is passed.
		be.validateLanguage("de");
		assertEquals("de", ((Name) be.getNameList().get(1)).getXMLLang());
		be = new BusinessEntity(XmlTestSupport.read(ENTITY.replace("<name xml:lang='de'>", "<name>")));
		try {
			// Defaulting to en would repeat the first name's en, so it is refused with 10060.
			be.validateLanguage("en");
			fail();
		} catch (UDDIException e) {
			assertEquals(10060, e.getErrorNo());
		}
	}
}
