package com.novell.ecb;

/**
 * A command bean: set its inputs, call <code>execute()</code>, read its results.
 * <code>reset()</code> clears the results so that the bean can run again.
 */
public
interface Command
{
    /** Executes the command. */
    public void execute() throws CommandException;

    /** Returns true when every input that execute needs is set. */
    public boolean isReady();

    /** Clears the results of the last execute. */
    public void reset();
}
