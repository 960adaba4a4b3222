package com.novell.ecb;

/**
 * An <code>NotReadyException</code> indicates that a command was not ready.
 */
public final
class NotReadyException
extends CommandException
{
    /** Constructs exception with no message. */
    public NotReadyException()
    {
    }

    /** Constructs exception with message. */
    public NotReadyException(String msg)
    {
        // Message only; the root cause stays null until setRootCause is called.
        super(msg);
    }

    /** Constructs exception with message and root cause. */
    public NotReadyException(String msg, Throwable t)
    {
        // The root cause is kept by CommandException.
        super(msg, t);
    }
}
