/*
 * Part of the stand-in for the production directory server (see StandInDirectory): its
 * effective-rights extended operation, computed from the ACL attribute values that the edir
 * backend of 001_com writes (privileges#scope#trustee#protected attribute).
 */
package standin.directory;

import com.unboundid.asn1.ASN1Element;
import com.unboundid.asn1.ASN1Integer;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.asn1.ASN1Sequence;
import com.unboundid.ldap.listener.InMemoryExtendedOperationHandler;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.ExtendedRequest;
import com.unboundid.ldap.sdk.ExtendedResult;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;

import java.util.Collections;
import java.util.List;

/**
 * Request .100.33, value three OCTET STRINGs one after another (entry DN, trustee DN, protected
 * attribute name, e.g. <code>[Entry Rights]</code>); response .100.34, value a bare INTEGER of
 * rights bits (Browse 1, Add 2, Delete 4, Rename 8, Supervisor 16; Supervisor brings the other four).
 * The rights are those of the trustee's ACL values nearest the entry: on the entry itself (any
 * scope), else on the closest ancestor holding some with scope <code>subtree</code>. Nothing
 * else (groups, [Public], inheritance masks) counts.
 */
final class EffectiveRightsHandler extends InMemoryExtendedOperationHandler {

    static final String REQUEST = "2.16.840.1.113719.1.27.100.33";
    static final String RESPONSE = "2.16.840.1.113719.1.27.100.34";

    @Override
    public String getExtendedOperationHandlerName() {
        return "effective rights";
    }

    @Override
    public List<String> getSupportedExtendedRequestOIDs() {
        return Collections.singletonList(REQUEST);
    }

    @Override
    public ExtendedResult processExtendedOperation(InMemoryRequestHandler handler, int messageID,
            ExtendedRequest request) {
        try {
            ASN1Element[] value = ASN1Sequence.decodeAsSequence(
                new ASN1Element((byte) 0x30, request.getValue().getValue())).elements();
            DN entry = new DN(ASN1OctetString.decodeAsOctetString(value[0]).stringValue());
            DN trustee = new DN(ASN1OctetString.decodeAsOctetString(value[1]).stringValue());
            String attribute = ASN1OctetString.decodeAsOctetString(value[2]).stringValue();
            if (handler.getEntry(entry) == null) {
                return new ExtendedResult(messageID, ResultCode.NO_SUCH_OBJECT, null, null, null, null, null, null);
            }
            int rights = -1;
            for (DN dn = entry; dn != null && rights < 0; dn = dn.getParent()) {
                Entry e = handler.getEntry(dn);
                String[] acl = e == null ? null : e.getAttributeValues("ACL");
                for (int i = 0; acl != null && i < acl.length; i++) {
                    String[] part = acl[i].split("#", 4);
                    if (part.length == 4 && part[3].equalsIgnoreCase(attribute) && trustee.equals(parse(part[2]))
                            && (dn == entry || part[1].equalsIgnoreCase("subtree"))) {
                        rights = Math.max(rights, 0) | Integer.parseInt(part[0]);
                    }
                }
            }
            rights = Math.max(rights, 0);
            if ((rights & 16) != 0) {
                rights |= 31;
            }
            return new ExtendedResult(messageID, ResultCode.SUCCESS, null, null, null, RESPONSE,
                new ASN1OctetString(new ASN1Integer(rights).encode()), null);
        } catch (Exception e) {
            return new ExtendedResult(messageID, ResultCode.PROTOCOL_ERROR, e.getMessage(), null, null, null, null, null);
        }
    }

    private static DN parse(String dn) {
        try {
            return new DN(dn);
        } catch (LDAPException e) {
            return null; // a pseudo-trustee such as [Inheritance Mask]
        }
    }
}
