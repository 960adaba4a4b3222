/*
 * Part of the stand-in for the production directory server (see StandInDirectory): its grouping
 * ("LDAP transaction") extended operations and control, carried out by the in-memory server's own
 * RFC 5805 transactions. A group is bound to the connection that created it, as such a
 * transaction is.
 */
package standin.directory;

import com.unboundid.asn1.ASN1Element;
import com.unboundid.asn1.ASN1Exception;
import com.unboundid.asn1.ASN1Integer;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.asn1.ASN1Sequence;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedCompareRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedDeleteRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedExtendedRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedExtendedResult;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyDNRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchEntry;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.ExtendedRequest;
import com.unboundid.ldap.sdk.ExtendedResult;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ReadOnlyLDAPRequest;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.controls.TransactionSpecificationRequestControl;
import com.unboundid.ldap.sdk.extensions.EndTransactionExtendedRequest;
import com.unboundid.ldap.sdk.extensions.StartTransactionExtendedRequest;
import com.unboundid.ldap.sdk.extensions.StartTransactionExtendedResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Create grouping (OID .103.1, value SEQUENCE { type OCTET STRING, value OCTET STRING OPTIONAL },
 * type .103.7) becomes Start Transaction; its answer SEQUENCE { cookie INTEGER } carries a cookie
 * standing for the transaction. An add, modify, delete or modify-DN request with the grouping
 * control (.103.7, value SEQUENCE { cookie INTEGER, value OCTET STRING OPTIONAL }) joins that
 * transaction. End grouping (.103.2, value SEQUENCE { cookie INTEGER, value OCTET STRING OPTIONAL })
 * becomes End Transaction: commit, or abort when the value is present and empty. Other requests
 * carrying the grouping control run outside the group. The root DSE lists the control.
 */
final class GroupingInterceptor extends InMemoryOperationInterceptor {

    static final String CREATE_GROUPING = "2.16.840.1.113719.1.27.103.1";
    static final String END_GROUPING = "2.16.840.1.113719.1.27.103.2";
    static final String TRANSACTION_GROUPING = "2.16.840.1.113719.1.27.103.7";

    private static final String STEP = "grouping";

    private final AtomicInteger lastCookie = new AtomicInteger();
    private final Map<Integer, ASN1OctetString> transactions = new ConcurrentHashMap<>();

    @Override
    public void processExtendedRequest(InMemoryInterceptedExtendedRequest r) throws LDAPException {
        ExtendedRequest request = r.getRequest();
        Control[] controls = ungrouped(request.getControls());
        if (CREATE_GROUPING.equals(request.getOID())) {
            String type = new ASN1OctetString(elements(request.getValue())[0].getValue()).stringValue();
            if (!TRANSACTION_GROUPING.equals(type)) {
                throw new LDAPException(ResultCode.UNWILLING_TO_PERFORM, "unsupported grouping type " + type);
            }
            r.setProperty(STEP, CREATE_GROUPING);
            r.setRequest(new StartTransactionExtendedRequest(controls));
        } else if (END_GROUPING.equals(request.getOID())) {
            ASN1Element[] value = elements(request.getValue());
            ASN1OctetString txn = transactions.remove(cookie(value[0]));
            if (txn == null) {
                throw new LDAPException(ResultCode.PROTOCOL_ERROR, "no such grouping cookie");
            }
            boolean commit = value.length < 2 || value[1].getValueLength() > 0;
            r.setProperty(STEP, END_GROUPING);
            r.setRequest(new EndTransactionExtendedRequest(txn, commit, controls));
        } else if (controls.length != request.getControls().length) {
            r.setRequest(request.duplicate(controls));
        }
    }

    @Override
    public void processExtendedResult(InMemoryInterceptedExtendedResult r) {
        Object step = r.getProperty(STEP);
        if (step == null) {
            return;
        }
        ExtendedResult result = r.getResult();
        ASN1OctetString value = null;
        if (step.equals(CREATE_GROUPING) && result.getResultCode() == ResultCode.SUCCESS) {
            int cookie = lastCookie.incrementAndGet();
            transactions.put(cookie, new StartTransactionExtendedResult(result).getTransactionID());
            value = new ASN1OctetString(new ASN1Sequence(new ASN1Integer(cookie)).encode());
        }
        r.setResult(new ExtendedResult(result.getMessageID(), result.getResultCode(),
            result.getDiagnosticMessage(), result.getMatchedDN(), result.getReferralURLs(), null, value, null));
    }

    @Override
    public void processAddRequest(InMemoryInterceptedAddRequest r) throws LDAPException {
        if (r.getRequest().hasControl(TRANSACTION_GROUPING)) {
            r.setRequest(r.getRequest().duplicate(grouped(r.getRequest())));
        }
    }

    @Override
    public void processModifyRequest(InMemoryInterceptedModifyRequest r) throws LDAPException {
        if (r.getRequest().hasControl(TRANSACTION_GROUPING)) {
            r.setRequest(r.getRequest().duplicate(grouped(r.getRequest())));
        }
    }

    @Override
    public void processDeleteRequest(InMemoryInterceptedDeleteRequest r) throws LDAPException {
        if (r.getRequest().hasControl(TRANSACTION_GROUPING)) {
            r.setRequest(r.getRequest().duplicate(grouped(r.getRequest())));
        }
    }

    @Override
    public void processModifyDNRequest(InMemoryInterceptedModifyDNRequest r) throws LDAPException {
        if (r.getRequest().hasControl(TRANSACTION_GROUPING)) {
            r.setRequest(r.getRequest().duplicate(grouped(r.getRequest())));
        }
    }

    @Override
    public void processSearchRequest(InMemoryInterceptedSearchRequest r) {
        if (r.getRequest().hasControl(TRANSACTION_GROUPING)) {
            r.setRequest(r.getRequest().duplicate(ungrouped(r.getRequest().getControls())));
        }
    }

    @Override
    public void processCompareRequest(InMemoryInterceptedCompareRequest r) {
        if (r.getRequest().hasControl(TRANSACTION_GROUPING)) {
            r.setRequest(r.getRequest().duplicate(ungrouped(r.getRequest().getControls())));
        }
    }

    @Override
    public void processSearchEntry(InMemoryInterceptedSearchEntry r) {
        SearchResultEntry entry = r.getSearchEntry();
        if (entry.getDN().isEmpty() && entry.hasAttribute("supportedControl")) {
            Entry copy = entry.duplicate();
            copy.addAttribute("supportedControl", TRANSACTION_GROUPING);
            r.setSearchEntry(copy);
        }
    }

    /** The request's controls with the grouping control replaced by the transaction's own. */
    private Control[] grouped(ReadOnlyLDAPRequest request) throws LDAPException {
        ASN1OctetString txn = transactions.get(cookie(elements(request.getControl(TRANSACTION_GROUPING).getValue())[0]));
        if (txn == null) {
            throw new LDAPException(ResultCode.PROTOCOL_ERROR, "no such grouping cookie");
        }
        Control[] controls = ungrouped(request.getControls());
        Control[] result = new Control[controls.length + 1];
        System.arraycopy(controls, 0, result, 0, controls.length);
        result[controls.length] = new TransactionSpecificationRequestControl(txn);
        return result;
    }

    private static Control[] ungrouped(Control[] controls) {
        List<Control> result = new ArrayList<>();
        for (Control control : controls) {
            if (!TRANSACTION_GROUPING.equals(control.getOID())) {
                result.add(control);
            }
        }
        return result.toArray(new Control[0]);
    }

    private static int cookie(ASN1Element element) throws LDAPException {
        try {
            return ASN1Integer.decodeAsInteger(element).intValue();
        } catch (ASN1Exception e) {
            throw new LDAPException(ResultCode.PROTOCOL_ERROR, "malformed cookie", e);
        }
    }

    private static ASN1Element[] elements(ASN1OctetString value) throws LDAPException {
        if (value == null) {
            throw new LDAPException(ResultCode.PROTOCOL_ERROR, "value missing");
        }
        try {
            return ASN1Sequence.decodeAsSequence(value.getValue()).elements();
        } catch (ASN1Exception e) {
            throw new LDAPException(ResultCode.PROTOCOL_ERROR, "malformed value", e);
        }
    }
}
