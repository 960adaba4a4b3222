package com.novell.nps.configManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A gadget configuration record, the value of the bhConfig attributes. Its bytes are: type
 * (int), PCO and object GUID (modified UTF-8 strings), scheme ID and gadget ID (ints), then the
 * length and bytes of the record data, which is the configuration as XML text.
 */
public class ObjectConfigRecord
{
    private int type;
    /**
     * Defaults are "" and an empty array rather than null, since writeUTF rejects null; a new
     * record can therefore be written as is.
     */
    private String pco = "";
    private String objectGUID = "";
    private int schemeID;
    private int gadgetID;
    private byte[] recordData = new byte[0];

    /**
     * Reads a record; malformed bytes throw IllegalArgumentException.
     */
    public void read(InputStream in)
    {
        try
        {
            DataInputStream din = new DataInputStream(in);
            type = din.readInt();
            // readUTF expects a two-byte length and then modified UTF-8. writeUTF refuses strings
            // longer than 65535 encoded bytes.
            pco = din.readUTF();
            objectGUID = din.readUTF();
            schemeID = din.readInt();
            gadgetID = din.readInt();
            // The array is sized from the stored length. readFully then throws EOFException if
            // fewer bytes follow, which becomes IllegalArgumentException.
            recordData = new byte[din.readInt()];
            din.readFully(recordData);
        }
        catch (IOException e)
        {
            // Fields read before the failure keep their new values, so a failed read leaves the
            // record partly overwritten.
            throw new IllegalArgumentException("Not a configuration record: " + e);
        }
    }

    /**
     * The output is 4 + (2 + pco) + (2 + GUID) + 4 + 4 + 4 + data bytes. For example, pco "a", an
     * empty GUID and 4 data bytes give 25 bytes.
     */
    public byte[] write() throws Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bos);
        dout.writeInt(type);
        dout.writeUTF(pco);
        dout.writeUTF(objectGUID);
        dout.writeInt(schemeID);
        dout.writeInt(gadgetID);
        dout.writeInt(recordData.length);
        dout.write(recordData);
        dout.flush();
        return bos.toByteArray();
    }

    /**
     * The record keeps its configuration only as XML bytes (recordData), never as a separate
     * DOM, so there is nothing to convert.
     */
    public void convertDOMtoXML()
    {
    }

    public int getType() { return type; }
    public void setType(int t) { type = t; }
    public String getPCO() { return pco; }
    public void setPCO(String p) { pco = p; }
    public String getObjectGUID() { return objectGUID; }
    public void setObjectGUID(String g) { objectGUID = g; }
    public int getSchemeID() { return schemeID; }
    public void setSchemeID(int s) { schemeID = s; }
    public int getGadgetID() { return gadgetID; }
    public void setGadgetID(int g) { gadgetID = g; }
    public byte[] getRecordData() { return recordData; }
    /**
     * Stored as given. A null here, or in setPCO or setObjectGUID, makes write throw.
     */
    public void setRecordData(byte[] d) { recordData = d; }
}
