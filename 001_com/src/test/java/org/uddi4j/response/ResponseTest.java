/*
 * Tests that uddi4j response objects write out as schema-valid XML and carry the expected
 * attributes and contents. Each test builds a response in memory, passes it through writeValid,
 * and inspects the resulting DOM element. Lookups use the UDDI v2 namespace or the "*" wildcard.
 * The last test checks the ErrCode number-to-name table directly, without writing any XML.
 */
package org.uddi4j.response;

import static org.junit.Assert.assertEquals;

import com.novell.uddi.backend.DateComparatorDesc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.uddi4j.UDDIElement;
import org.uddi4j.XmlTestSupport;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.business.BusinessEntity;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResponseTest {

	/**
	 * Upper-case on purpose, so the businessKey assertion can show that the written key comes out
	 * lower-cased.
	 */
	private static final String KEY = "C1ACF26D-9672-4404-9D70-39B756E62AB4";

	/** The response as the router writes it, validated against uddi_v2.xsd. */
	private static Element writeValid(UDDIElement response) throws Exception {
		Element element = XmlTestSupport.write(response);
		XmlTestSupport.validate(element);
		return element;
	}

	/**
	 * Builds a minimal BusinessInfo that shares KEY, with one Name, a lower-cased first name for
	 * sorting, and the given modification time.
	 */
	private static BusinessInfo businessInfo(String name, long mts) throws Exception {
		BusinessInfo info = new BusinessInfo();
		info.setBusinessKey(KEY);
		List names = new ArrayList();
		names.add(new Name(name));
		info.setNameList(names);
		info.setFirstName(name.toLowerCase());
		info.setMTS(mts);
		return info;
	}

	private static List texts(Element e, String tag) {
		List texts = new ArrayList();
		// Matching on the UDDI v2 namespace picks up only UDDI name elements, in document order,
		// so the list shows the written order.
		NodeList nodes = e.getElementsByTagNameNS("urn:uddi-org:api_v2", tag);
		for (int i = 0; i < nodes.getLength(); i++)
			texts.add(nodes.item(i).getTextContent());
		return texts;
	}

	@Test
	public void businessListSortedByDateIsValidUddiV2() throws Exception {
		BusinessList list = new BusinessList();
		BusinessInfos infos = new BusinessInfos();
		// The backend adds entries after handing the container over, then sorts its live list.
		list.setBusinessInfos(infos);
		list.setOperator("op");
		list.setTruncated(true);
		infos.add(businessInfo("Beta", 100));
		infos.add(businessInfo("Gamma", 200));
		BusinessInfo alpha = businessInfo("Alpha", 200);
		ServiceInfos services = new ServiceInfos();
		ServiceInfo service = new ServiceInfo();
		service.setServiceKey("c1acf26d-9672-4404-9d70-39b756e62ab5");
		service.setBusinessKey(KEY);
		services.add(service);
		alpha.setServiceInfos(services);
		infos.add(alpha);
		Collections.sort(list.getBusinessInfos().getBusinessInfoList(), new DateComparatorDesc());

		Element e = writeValid(list);
		assertEquals("true", e.getAttribute("truncated"));
		// Collections.sort is stable, and Alpha and Gamma both have MTS 200 with Gamma added
		// first, so Alpha coming first means the comparator itself separates equal dates.
		assertEquals("[Alpha, Gamma, Beta]", texts(e, "name").toString());
		assertEquals(KEY.toLowerCase(), ((Element) e.getElementsByTagNameNS("*", "businessInfo").item(0))
				.getAttribute("businessKey"));
		// Only Alpha was given services, yet three serviceInfos elements are expected, so each
		// written businessInfo gets one, even when it has no services.
		assertEquals(3, e.getElementsByTagNameNS("*", "serviceInfos").getLength());
	}

	@Test
	public void businessDetailIsValidUddiV2() throws Exception {
		BusinessEntity entity = new BusinessEntity();
		entity.setBusinessKey(KEY);
		List names = new ArrayList();
		names.add(new Name("Acme"));
		entity.setNameList(names);
		BusinessDetail detail = new BusinessDetail();
		detail.add(entity);
		detail.setOperator("op");

		Element e = writeValid(detail);
		assertEquals("op", e.getAttribute("operator"));
		// BusinessDetail never sets truncated, and DOM getAttribute returns "" for an absent
		// attribute.
		assertEquals("", e.getAttribute("truncated"));
		assertEquals("[Acme]", texts(e, "name").toString());
	}

	@Test
	public void dispositionReportSharesItsOperator() throws Exception {
		DispositionReport report = new DispositionReport();
		report.setResult(new Result(0));
		// setOperator is static and called after the report exists, yet the written report carries
		// "op", so all reports share this operator.
		DispositionReport.setOperator("op");

		Element e = writeValid(report);
		assertEquals("op", e.getAttribute("operator"));
		assertEquals("E_success",
				((Element) e.getElementsByTagNameNS("*", "errInfo").item(0)).getAttribute("errCode"));
	}

	@Test
	public void errCodeMapsKnownAndUnknownNumbers() {
		assertEquals("E_invalidKeyPassed", ErrCode.getErrCode(10210));
		assertEquals("A key passed does not match a known key.", ErrCode.getText(10210));
		assertEquals("E_messageTooLarge", ErrCode.getErrCode(30110));
		// 101 stands for the unknown-number case named by this test and falls back to
		// E_fatalError.
		assertEquals("E_fatalError", ErrCode.getErrCode(101));
	}
}
