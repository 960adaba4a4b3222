package com.novell.nps.sdk.ldap;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads and writes the tree file: XML in the DSML v1 form
 * (dsml:dsml / dsml:directory-entries / dsml:entry dn=... with dsml:objectclass / dsml:oc-value
 * and dsml:attr name=... / dsml:value).
 * <ul>
 * <li>A value is written as text: translated by its syntax through pTreeValue (octet strings as
 * hex, or, with pTreeValue.checkTranslate, as text and bhConfig as a configuration record), or
 * with bytes as its raw bytes. A value that text cannot carry unchanged is written
 * encoding="base64", which is always read back as raw bytes.</li>
 * <li>With encrypt the whole file is enciphered (AES/CBC, the 16-byte IV first) with the key
 * built into this class; it hides the file from casual reading, it does not secure it.</li>
 * </ul>
 */
public class pTreePopulate
{
    private static final String DSML = "http://www.dsml.org/DSML";

    private static byte[] cipher(int mode, byte[] iv, byte[] data, int off) throws Exception
    {
        // Every file shares one key: the first 16 bytes of a SHA-256 digest of a fixed phrase,
        // which makes it AES-128.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("xLDAP tree file".getBytes(StandardCharsets.UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // Works on data from off to its end. When reading, off is 16, which skips the IV stored
        // before the body.
        return c.doFinal(data, off, data.length - off);
    }

    /**
     * Reads a tree file; throws when it is missing, cannot be deciphered or read.
     */
    public static pTree loadTree(String file, boolean encrypt, boolean bytes) throws Exception
    {
        byte[] data = Files.readAllBytes(Paths.get(file));
        if (encrypt)
            data = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 16), data, 16);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Needed so that getElementsByTagNameNS("*", ...) and getLocalName match entry,
        // objectclass and value under any prefix.
        dbf.setNamespaceAware(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        db.setErrorHandler(new DefaultHandler()); // errors are thrown, not printed
        NodeList list = db.parse(new ByteArrayInputStream(data)).getElementsByTagNameNS("*", "entry");

        pTree tree = new pTree();
        Vector entries = new Vector();
        // The schema entries (text) are read first, so that every value is then read by its syntax
        for (int i = 0; i < list.getLength(); i++)
        {
            // The syntaxes are not known yet, so this pass reads every value as raw text bytes and
            // keeps only the subschema entries.
            pTreeObject o = readEntry((Element)list.item(i), tree.schema, true);
            if (o.isA("subschema"))
                tree.schema.init(o);
        }
        // Reads every entry again, the schema entries included, now by the syntaxes just loaded,
        // or as raw bytes when bytes is set.
        for (int i = 0; i < list.getLength(); i++)
            entries.addElement(readEntry((Element)list.item(i), tree.schema, bytes));
        // Parents before children, whatever the order in the file
        Collections.sort(entries, Comparator.comparingInt(o -> pTree.norm(((pTreeObject)o).getDN()).length()));
        for (int i = 0; i < entries.size(); i++)
            tree.put((pTreeObject)entries.elementAt(i));
        return tree;
    }

    private static pTreeObject readEntry(Element entry, pTreeSchema schema, boolean bytes) throws Exception
    {
        pTreeObject o = new pTreeObject(entry.getAttribute("dn"));
        for (Node n = entry.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
                continue;
            Element e = (Element)n;
            // Every other element is taken as an attribute and named by its name attribute.
            boolean oc = "objectclass".equals(e.getLocalName());
            String name = oc ? "objectClass" : e.getAttribute("name");
            // Elements repeating a name, in any case, add to one attribute.
            pTreeAttribute a = o.getAttribute(name);
            if (a == null)
            {
                a = new pTreeAttribute(name, schema.getAttributeSyntax(name));
                o.addAttribute(a);
            }
            // This searches all descendants, not only the direct children.
            NodeList values = e.getElementsByTagNameNS("*", oc ? "oc-value" : "value");
            for (int i = 0; i < values.getLength(); i++)
            {
                Element v = (Element)values.item(i);
                String text = v.getTextContent();
                byte[] value;
                // A base64 value is always raw bytes, whatever bytes says; this matches valueText
                // returning null.
                if ("base64".equals(v.getAttribute("encoding")))
                    value = Base64.getMimeDecoder().decode(text);
                else if (bytes)
                    value = text.getBytes(StandardCharsets.UTF_8);
                else
                    value = new pTreeValue(a.getType(), text, name).getValue();
                // One value that its syntax cannot translate stops the whole load.
                if (value == null)
                    throw new Exception("Cannot read a value of " + name + " in " + o.getDN());
                a.addValue(new pTreeValue(value));
            }
        }
        return o;
    }

    /**
     * Writes the tree to the file and marks it clean. Errors are printed; a tree whose file
     * could not be read is not written, so that its file is not lost.
     */
    public static void saveTree(String file, pTree tree, boolean encrypt, boolean bytes)
    {
        // A tree whose load failed would overwrite the existing file with a partial tree.
        if ((tree == null) || tree.loadFailed)
        {
            System.out.println("The tree was not loaded, so it is not saved to " + file);
            return;
        }
        try
        {
            byte[] data;
            // The tree is written and marked clean under its lock, so a change made under the same
            // lock cannot fall between the two steps.
            synchronized (tree)
            {
                data = toXML(tree, bytes);
                if (tree.isDirty())
                    tree.toggleDirty();
            }
            if (encrypt)
            {
                byte[] iv = new byte[16];
                // A fresh IV on each save means equal trees give different files.
                new SecureRandom().nextBytes(iv);
                byte[] body = cipher(Cipher.ENCRYPT_MODE, iv, data, 0);
                // The file layout is the IV followed by the ciphertext.
                data = Arrays.copyOf(iv, 16 + body.length);
                System.arraycopy(body, 0, data, 16, body.length);
            }
            Files.write(Paths.get(file), data);
        }
        catch (Exception e)
        {
            System.out.println("Saving the tree to " + file + " failed: " + e);
            e.printStackTrace();
        }
    }

    private static byte[] toXML(pTree tree, boolean bytes)
    {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<dsml:dsml xmlns:dsml=\"" + DSML + "\">\n  <dsml:directory-entries>\n");
        Vector entries = tree.getEntries();
        for (int i = 0; i < entries.size(); i++)
        {
            pTreeObject o = (pTreeObject)entries.elementAt(i);
            sb.append("    <dsml:entry dn=\"").append(escape(o.getDN(), true)).append("\">\n");
            Object[] attrs = o.getAttributes().values().toArray();
            // objectClass sorts first because its key is the empty string. The other attributes
            // sort by name as written, case-sensitively.
            Arrays.sort(attrs, Comparator.comparing(a -> ((pTreeAttribute)a).getName().equalsIgnoreCase("objectClass") ? "" : ((pTreeAttribute)a).getName()));
            for (int j = 0; j < attrs.length; j++)
            {
                pTreeAttribute a = (pTreeAttribute)attrs[j];
                boolean oc = a.getName().equalsIgnoreCase("objectClass");
                sb.append(oc ? "      <dsml:objectclass>\n" : "      <dsml:attr name=\"" + escape(a.getName(), true) + "\">\n");
                pTreeValue[] values = a.getValues();
                for (int k = 0; k < values.length; k++)
                {
                    String tag = oc ? "dsml:oc-value" : "dsml:value";
                    String text = valueText(a, values[k].getValue(), bytes);
                    if (text == null)
                        sb.append("        <" + tag + " encoding=\"base64\">" + Base64.getEncoder().encodeToString(values[k].getValue()) + "</" + tag + ">\n");
                    else
                        sb.append("        <" + tag + ">" + escape(text, false) + "</" + tag + ">\n");
                }
                sb.append(oc ? "      </dsml:objectclass>\n" : "      </dsml:attr>\n");
            }
            sb.append("    </dsml:entry>\n");
        }
        sb.append("  </dsml:directory-entries>\n</dsml:dsml>\n");
        // UTF-8, to match the declaration on the first line.
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The text form of a value, or null when text would not give back the same bytes.
     */
    private static String valueText(pTreeAttribute a, byte[] raw, boolean bytes)
    {
        String text = null;
        if (bytes)
        {
            try
            {
                text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(raw)).toString();
            }
            catch (Exception e)
            {
                return null;
            }
        }
        else
        {
            text = new pTreeValue(raw).getTranslatedValue(a.getType(), a.getName());
            // Text is kept only when translating it back gives the same bytes; otherwise the value
            // goes out as base64.
            if ((text == null) || !Arrays.equals(raw, new pTreeValue(a.getType(), text, a.getName()).getValue()))
                return null;
        }
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // These characters cannot appear in XML 1.0 text, so a value holding them goes out as
            // base64.
            if (((c < 0x20) && (c != '\t') && (c != '\n') && (c != '\r')) || (c == 0xFFFE) || (c == 0xFFFF))
                return null;
        }
        return text;
    }

    private static String escape(String s, boolean attribute)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '"') sb.append("&quot;");
            else if (c == '\r') sb.append("&#13;");
            else if (attribute && ((c == '\n') || (c == '\t'))) sb.append("&#" + (int)c + ";");
            else sb.append(c);
        }
        return sb.toString();
    }
}
