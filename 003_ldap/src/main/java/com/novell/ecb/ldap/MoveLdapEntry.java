/*
 * Moves or renames one directory entry, optionally after checking a trustee's rights on it.
 * execute needs a connection, the current name and the new name. If a trustee is set, moveEntry
 * first asks the server for that trustee's effective rights on the entry through an extended
 * operation, and it stops with CommandException when the rename right is missing. Only after that
 * check does the connection perform the move.
 */
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;
import com.novell.ecb.NotReadyException;
import com.novell.ecb.ldap.operation.GetEffectiveRightsRequest;
import com.novell.ecb.ldap.operation.GetEffectiveRightsResponse;
import com.novell.ecb.ldap.rights.NdsEntryRights;

public class MoveLdapEntry extends LdapEntryBean {
    private String name;
    private String newName;
    /**
     * Optional. When it is null the rights check is skipped and the move is attempted directly.
     */
    private String trustee;


    public MoveLdapEntry() {}


    public MoveLdapEntry(LdapConnection connection) {
        super(connection);
    }


    public MoveLdapEntry(LdapConnection connection, String name, String newName) {
        super(connection);

        this.setName(name);
        this.setNewName(newName);
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getTrustee() {
        return trustee;
    }


    public void setTrustee(String trustee) {
        this.trustee = trustee;
    }


    public String getNewName() {
        return newName;
    }


    public void setNewName(String newName) {
        this.newName = newName;
    }


    /**
     * The trustee is not checked here; only the connection and both names must be set.
     */
    public boolean isReady() {
        boolean bRet = true;

        bRet = bRet && (super.connection != null);
        bRet = bRet && (name != null);
        bRet = bRet && (newName != null);
        return bRet;
    }


    public void execute() throws CommandException {
        if (!isReady()) {
            throw new NotReadyException(ResourceLoader.getMessage("NOT_READY"));
        }

        moveEntry();
    }


    public void reset() {}


    public String toString() {
        return super.toString();
    }


    private void moveEntry() throws CommandException {
        if (trustee != null) {
            /*
             * Verify that the trustee has rename rights
             */

            GetEffectiveRightsRequest rightsRequest = new GetEffectiveRightsRequest(name, trustee);
            // The response is cast to GetEffectiveRightsResponse, so the extended operation must
            // return that type for this request.
            GetEffectiveRightsResponse rightsResponse =
                (GetEffectiveRightsResponse) super.connection.extendedOperation(rightsRequest);
            NdsEntryRights rights = rightsResponse.getRights();

            // Without the rename right the method throws before the move call, so the entry stays
            // under its old name.
            if (!rights.hasRename()) {
                throw new CommandException(ResourceLoader.getMessage("NO_RIGHTS"));
            }
        }

        /*
         * Move the entry to its new name
         */

        super.connection.move(name, newName);
    }
}
