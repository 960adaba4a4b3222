package com.novell.ecb;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An <code>CommandException</code> indicates that execution of a command
 * failed.
 *
 * @see com.novell.ecb.java.lang.RootCause
 */
public
class CommandException
extends Exception
implements com.novell.ecb.java.lang.RootCause
{
    /**
     * Kept apart from the cause chain of Throwable; only the three-argument constructor and
     * setRootCause fill it, so it may stay null.
     */
    protected Throwable rootCause;

    /** Constructs command exception with no message. */
    public CommandException()
    {
    }

    /** Constructs command exception with message. */
    public CommandException(String msg)
    {
        super(msg);
    }

    /** Constructs command exception with message and root cause. */
    public CommandException(String msg, Throwable t)
    {
        super(msg);
        rootCause = t;
    }

    /** Returns exception root cause. */
    public Throwable getRootCause()
    {
        return rootCause;
    }

    /** Sets exception root cause. */
    public void setRootCause(Throwable t)
    {
        rootCause = t;
    }

    /** Prints root cause's stack trace, if available, then this one. */
    public void printCauseStackTrace()
    {
        // Locking the stream keeps the cause trace and this trace together when other threads
        // print to System.err too.
        synchronized (System.err) {
            if (rootCause != null) {
                // A cause that is itself a RootCause prints its own cause first, so nested causes
                // come out innermost first.
                if (rootCause instanceof com.novell.ecb.java.lang.RootCause) {
                    ((com.novell.ecb.java.lang.RootCause)rootCause).printCauseStackTrace(System.err);
                }
                else {
                    rootCause.printStackTrace(System.err);
                }
            }
            // This trace always comes last, whether or not a cause was printed.
            printStackTrace(System.err);
        }
    }

    /** Prints root cause's stack trace, if available, then this one. */
    public void printCauseStackTrace(PrintStream s)
    {
        // Locks the given stream so the two traces are not interleaved with other output to it.
        synchronized (s) {
            if (rootCause != null) {
                if (rootCause instanceof com.novell.ecb.java.lang.RootCause) {
                    ((com.novell.ecb.java.lang.RootCause)rootCause).printCauseStackTrace(s);
                }
                else {
                    rootCause.printStackTrace(s);
                }
            }
            printStackTrace(s);
        }
    }

    /** Prints root cause's stack trace, if available, then this one. */
    public void printCauseStackTrace(PrintWriter w)
    {
        // Same ordering as the stream variant, locked on the writer instead.
        synchronized (w) {
            if (rootCause != null) {
                if (rootCause instanceof com.novell.ecb.java.lang.RootCause) {
                    ((com.novell.ecb.java.lang.RootCause)rootCause).printCauseStackTrace(w);
                }
                else {
                    rootCause.printStackTrace(w);
                }
            }
            printStackTrace(w);
        }
    }
}
