package com.novell.nps.sdk.ldap;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;

/**
 * One client of the server (the lc of the requests). It reads one BER LDAPMessage at a time,
 * hands it to the request class for its operation, and writes the replies queued on
 * sendMsgQueue. An unbind, a failed bind or the server's stop ends the connection; an operation
 * without a request class (modify DN, extended) is answered with an error.
 */
public class ldapConnection extends Thread
{
    public ldapServer ls;
    public String boundName = null;
    public Vector sendMsgQueue = new Vector();
    /**
     * Cleared by an unbind; the read loop then stops before the next message.
     */
    public boolean isClientConnected = true;

    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public ldapConnection(ldapServer ls, Socket socket)
    {
        super("xLDAP client " + socket.getRemoteSocketAddress());
        this.ls = ls;
        this.socket = socket;
        setDaemon(true);
    }

    public void run()
    {
        try
        {
            // With polling reads, a blocked read wakes every POLL ms to check whether the server
            // still runs.
            if (ls.setSocketTimeout)
                socket.setSoTimeout(ldapServer.POLL);
            in = new BufferedInputStream(socket.getInputStream());
            out = new BufferedOutputStream(socket.getOutputStream());
            while (isClientConnected)
            {
                byte[] msg = readMessage();
                // Null means the client has closed. A stopped server also ends the loop and drops
                // the message just read.
                if ((msg == null) || !ls.isReady)
                    break;
                ls.countReceived();
                handle(msg);
                // Writes after each message, so queued replies reach the client before the next
                // read blocks.
                flush();
            }
        }
        catch (Exception e)
        {
            if (ls.isDebugging())
                ls.printDebug("Connection " + getName() + " ended: " + e);
        }
        finally
        {
            try
            {
                // The socket is closed however the loop ended.
                socket.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * One byte, or -1 at the end of the stream. Read timeouts are waited out while the server
     * runs.
     */
    private int read() throws IOException
    {
        while (true)
        {
            try
            {
                return in.read();
            }
            catch (SocketTimeoutException e)
            {
                // A timeout while the server runs is retried; once the server stops, the timeout
                // ends the connection.
                if (!ls.isReady)
                    throw e;
            }
        }
    }

    private int next(ByteArrayOutputStream msg) throws IOException
    {
        int b = read();
        if (b < 0)
            throw new EOFException("Message cut short");
        msg.write(b);
        return b;
    }

    /**
     * The whole BER element (tag, length, content), or null when the client has closed.
     */
    private byte[] readMessage() throws IOException
    {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        int tag = read();
        if (tag < 0)
            return null;
        msg.write(tag);
        int len = next(msg);
        // Long-form length: the low seven bits count the length bytes that follow. Example: 0x82
        // 0x01 0x00 gives n = 2 and len = 256.
        if (len > 0x7f)
        {
            int n = len & 0x7f;
            len = 0;
            for (int i = 0; i < n; i++)
                len = (len << 8) | next(msg);
        }
        // The content bytes are kept too, so handle gets the whole element; an early end throws
        // EOFException.
        for (int i = 0; i < len; i++)
            next(msg);
        return msg.toByteArray();
    }

    private void handle(byte[] msg) throws Exception
    {
        BerDecoder berd = new BerDecoder(msg, 0, msg.length);
        // LDAPMessage is SEQUENCE { messageID, protocolOp, controls [0] OPTIONAL }.
        berd.parseSeq(null);
        int id = berd.parseInt();
        int tag = berd.peekByte();
        ProtocolOp op = null;
        switch (tag)
        {
            case 0x60: op = new BindRequest(); break;
            // UnbindRequest is a primitive [APPLICATION 2] NULL and gets no response.
            case 0x42:
                if (ls.isDebugging())
                    ls.printDebug("UnbindRequest (message " + id + ")");
                isClientConnected = false;
                return;
            case 0x63: op = new SearchRequest(); break;
            case 0x66: op = new ModifyRequest(); break;
            case 0x68: op = new AddRequest(); break;
            case 0x4A: op = new DelRequest(); break;
            case 0x6E: op = new CompareRequest(); break;
            case 0x50: op = new AbandonRequest(); break;
        }

        int code = 53; // unwillingToPerform: an operation without a request class
        if (op != null)
        {
            op.setMessageID(id);
            op.setConnection(this);
            op.setServer(ls);
            try
            {
                op.parse(berd);
                Controls controls = new Controls();
                try
                {
                    // Controls follow the operation under [0]. If one cannot be read or processed,
                    // it is passed over and the request still runs.
                    if ((berd.bytesLeft() > 0) && (berd.peekByte() == 0xA0))
                        controls.parse(berd);
                    controls.process();
                }
                catch (Exception e)
                {
                }
                if (ls.isDebugging())
                    ls.printDebug("Received: " + op + controls);
                // The op queues its own responses, so no error response follows.
                op.process();
                return;
            }
            catch (Exception e)
            {
                if (ls.isDebugging())
                    ls.printDebug("Cannot read message " + id + ": " + e);
                // An AbandonRequest has no response, even when it cannot be read.
                if (tag == 0x50)
                    return;
                code = 2; // protocolError: a request that could not be read
            }
        }
        else if (tag != 0x6C)
        {
            code = 2; // protocolError, as for an unknown extended operation
        }

        // The response of the request's kind: tag + 1, search done for search, extended otherwise
        ErrorResponse r = new ErrorResponse();
        // Examples: ModifyRequest 0x66 gives 0x67, DelRequest 0x4A gives 0x6B, modify DN 0x6C
        // gives 0x6D, and any unknown tag gives 0x78.
        r.tag = (tag == 0x63) ? 0x65 : ((op != null) || (tag == 0x6C)) ? (0x60 | ((tag & 0x1f) + 1)) : 0x78;
        r.setResultCode(code);
        ldapMessage lm = new ldapMessage();
        lm.setMessageID(id);
        lm.setProtocolOp(r);
        lm.encode();
        sendMsgQueue.addElement(lm);
    }

    private void flush() throws IOException
    {
        while (!sendMsgQueue.isEmpty())
        {
            // Replies leave in the order they were queued.
            ldapMessage lm = (ldapMessage)sendMsgQueue.remove(0);
            if (ls.isDebugging())
                ls.printDebug("Sent: " + lm);
            out.write(lm.getBytes());
            ls.countSent();
        }
        out.flush();
    }

    /**
     * The answer to a request that has no class or cannot be read.
     */
    private static class ErrorResponse extends ldapResult
    {
        int tag;

        public void encode(BerEncoder bere) throws Exception
        {
            // Wraps the LDAPResult fields in the constructed tag that handle chose.
            bere.beginSeq(tag);
            super.encode(bere);
            bere.endSeq();
        }
    }
}
