package com.novell.ecb;

/**
 * An <code>InvalidStateException</code> indicates that an operation was
 * attempted on an object in an invalid state.
 */
public final
class InvalidStateException
extends CommandException
{
    /** Constructs exception with no message. */
    public InvalidStateException()
    {
    }

    /** Constructs exception with message. */
    public InvalidStateException(String msg)
    {
        // Message only; the root cause stays null until setRootCause is called.
        super(msg);
    }

    /** Constructs exception with message and root cause. */
    public InvalidStateException(String msg, Throwable t)
    {
        // The root cause is kept by CommandException, not by Throwable's own cause.
        super(msg, t);
    }
}
