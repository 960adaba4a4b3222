package com.novell.nps.sdk.ldap;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.NoSuchFileException;

/**
 * The xLDAP server: an LDAP v3 server over BER on one port, serving the tree read from its file.
 * <ol>
 * <li>The owner sets the fields, calls init (the file and how it is stored), optionally
 * startSaveAlways, then start.</li>
 * <li>The thread loads the tree (a missing or unreadable file sets errorLoading; with
 * alwaysCreateFile a missing file is created with an empty tree), binds the port (failure also
 * sets errorLoading), sets isReady and accepts clients, each served by an ldapConnection.</li>
 * <li>Clearing isReady stops it: the port is closed, a changed tree is saved to its file and
 * isDown is set.</li>
 * </ol>
 * With debug (or a debugFile) every request and response is printed to debugOut, or to the
 * console when there is no debug file.
 */
public class ldapServer extends Thread
{
    public volatile int port = 4422;
    public volatile boolean debug = false;
    public volatile String debugFile = null;
    public volatile PrintStream debugOut = null;
    public volatile boolean checkSchema = false;
    public volatile int saveInterval = 500;          // ms between the saves of startSaveAlways
    public volatile boolean setSocketTimeout = false;  // client reads poll, so that the clients' threads end with the server
    public volatile boolean alwaysCreateFile = false;  // a missing tree file is created rather than an error
    public volatile long sent = 0;
    public volatile long recv = 0;
    public volatile pTree myTree = null;
    public volatile boolean isReady = false;
    public volatile boolean isDown = false;
    public volatile boolean errorLoading = false;

    static final int POLL = 500;                     // ms a blocking accept or read waits before it checks isReady

    private String file;
    private boolean encrypt;
    private boolean bytes;

    public ldapServer()
    {
        super("xLDAP server");
    }

    /**
     * Sets the tree file and how it is stored (enciphered, values as raw bytes), and opens the
     * debug file.
     */
    public void init(String file, boolean encrypt, boolean bytes)
    {
        this.file = file;
        this.encrypt = encrypt;
        this.bytes = bytes;
        if (debugFile != null)
        {
            try
            {
                // Appends to the file in UTF-8, flushing each line.
                debugOut = new PrintStream(new FileOutputStream(debugFile, true), true, "UTF-8");
            }
            catch (Exception e)
            {
                // The server still runs; printDebug then writes to the console when debug is set.
                System.out.println("Cannot open the debug file " + debugFile + ": " + e);
            }
        }
    }

    /**
     * Starts a thread that saves the changed tree to its file every saveInterval ms.
     */
    public void startSaveAlways()
    {
        Thread saver = new Thread("xLDAP save")
        {
            public void run()
            {
                while (!isDown)
                {
                    try
                    {
                        Thread.sleep(saveInterval);
                    }
                    catch (InterruptedException e)
                    {
                    }
                    // Read once, so the null check, dirty check and save all apply to the same
                    // tree.
                    pTree tree = myTree;
                    // Saves only while the server is serving; the save on stop is done by run.
                    if (isReady && (tree != null) && tree.isDirty())
                        pTreePopulate.saveTree(file, tree, encrypt, bytes);
                }
            }
        };
        saver.setDaemon(true);
        saver.start();
    }

    public void run()
    {
        ServerSocket ss = null;
        try
        {
            pTree tree;
            try
            {
                tree = pTreePopulate.loadTree(file, encrypt, bytes);
            }
            catch (Exception e)
            {
                tree = new pTree();
                // Only a missing file with alwaysCreateFile starts afresh; any other failure
                // leaves an empty tree marked loadFailed.
                if ((e instanceof NoSuchFileException) && alwaysCreateFile)
                {
                    pTreePopulate.saveTree(file, tree, encrypt, bytes);
                }
                else
                {
                    System.out.println("Cannot load the tree from " + file + ": " + e);
                    tree.loadFailed = true;
                }
            }
            // ls is set before the tree is published, so addObject sees checkSchema from the first
            // request.
            tree.ls = this;
            myTree = tree;
            if (tree.loadFailed)
            {
                errorLoading = true;
                return;
            }

            // A port in use throws here and reaches the outer catch, which sets errorLoading.
            ss = new ServerSocket(port);
            // accept wakes every POLL ms to check isReady.
            ss.setSoTimeout(POLL);
            // Set only after the port is bound, so isReady means clients can connect.
            isReady = true;
            System.out.println("xLDAP server listening on port " + port);
            while (isReady)
            {
                try
                {
                    Socket s = ss.accept();
                    new ldapConnection(this, s).start();
                }
                catch (SocketTimeoutException e)
                {
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("xLDAP server on port " + port + " stopped: " + e);
            errorLoading = true;
        }
        finally
        {
            // Cleared on every way out, so the connections and the saver stop too.
            isReady = false;
            try
            {
                if (ss != null)
                    ss.close();
            }
            catch (Exception e)
            {
            }
            // A changed tree is saved on every exit, including an error after loading.
            if ((myTree != null) && myTree.isDirty())
                pTreePopulate.saveTree(file, myTree, encrypt, bytes);
            // Set last, so an owner waiting on isDown finds the tree already saved.
            isDown = true;
        }
    }

    /**
     * Synchronized because ++ on a volatile long is not atomic and many connection threads count.
     */
    synchronized void countReceived()
    {
        recv++;
    }

    synchronized void countSent()
    {
        sent++;
    }

    boolean isDebugging()
    {
        return debug || (debugOut != null);
    }

    synchronized void printDebug(String s)
    {
        PrintStream out = (debugOut != null) ? debugOut : System.out;
        out.println(s);
    }
}
