package com.novell.ecb;

/**
 * A connection that commands run over, such as a connection to a directory.
 */
public
interface Connection
{
}
