package com.novell.ecb.java.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A throwable that carries the throwable which caused it.
 */
public
interface RootCause
{
    /** Prints the root cause's stack trace, if any, then this one. */
    public void printCauseStackTrace(PrintStream s);

    /** Prints the root cause's stack trace, if any, then this one. */
    public void printCauseStackTrace(PrintWriter w);
}
