package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.naming.NamingException;

/**
  This class creates LdapException objects.
*/
public final class LdapExceptionFactory {

    /**
       Converts a NamingException to a specific subclass of  {@link LdapException}.
       @param ne The NamingException to convert.
    */
    public LdapException getExceptionInstance(NamingException ne) {
        // Connection-level failures are detected from the root cause before any text parsing, so
        // the message is never scanned for them.
        LdapException le = null;
        String msg = ne.getMessage();
        Throwable root = ne.getRootCause();
        if( root instanceof ConnectException) {
            // A refused connection, an unknown host and a malformed URL all map to a communication
            // exception carrying result code 91.
            le = new LdapCommunicationException(  ne.toString() );
            le.setRootCause( ne );
            le.setResultCodes( new Integer[] { new Integer( 91 ) } );
            return le;
        } else if( root instanceof UnknownHostException) {
            le = new LdapCommunicationException(  ne.toString() );
            le.setRootCause( ne );
            le.setResultCodes( new Integer[] { new Integer( 91 ) } );
            return le;
        } else if( root instanceof MalformedURLException) {
            le = new LdapCommunicationException(  ne.toString() );
            le.setRootCause( ne );
            le.setResultCodes( new Integer[] { new Integer( 91 ) } );
            return le;
        }
        try {
            // Every integer in the message is collected; the first is taken as the result code and
            // the rest are kept alongside it.
            Integer [] codes = getResultCodes( msg );
            // A message with no digits, such as a plain text error, yields an empty array and a
            // generic LdapException.
            if( codes.length == 0) {
                // no result code in message
                le = new LdapException( ne.toString() );
                le.setRootCause( ne );
                return le;
            } else {
                // Only the first number found decides the subclass, so a message like "error 32
                // after 3 tries" maps on 32.
                le = createLdapException( codes[0].intValue(), msg);
                if( le == null) {
                    le = new LdapException( ne.toString() );
                }
                le.setRootCause( ne );
                // The full code list is stored, not just the first, so callers can inspect every
                // number that appeared.
                le.setResultCodes( codes );
                return le;
            }
        } catch( LdapException lex ) {
            // parsing problem
            return lex;
        }
    }

    /**
       Converts an LDAP result code into a specific subclass of  {@link LdapException}.
       @param resultCode An LDAP result code.
    */
    public LdapException getExceptionInstance( int resultCode ) {
        // A code from the "do nothing" group gives null here, and then the plain LdapException.
        LdapException e = createLdapException( resultCode, null);
        if( e == null) {
            e = new LdapException( null );
        }
        e.setResultCodes( new Integer[] { new Integer( resultCode ) } );
        return e;
    }

    /**
       Returns a specific LdapException subclass that corresponds to the LDAP result code,
       or null for result codes that map to no exception.

       @param resultCode The server result code.
    */
    private LdapException createLdapException( int resultCode, String extMsg ) {
        // Result codes are grouped into subclasses; several codes may share one class, and
        // unlisted codes fall to the default.
        LdapException e = null;
        switch( resultCode ) {
        case 0:
        case 5:
        case 6:
        case 10:
        case 14:
        // These codes return null, so callers of this method must handle a null result.
        case 35:
            // do nothing
            break;
        case 1:
        case 2:
            e = new LdapCommunicationException( extMsg );
            break;
        case 3:
        case 4:
        case 11:
            e = new LdapLimitExceededException( extMsg );
            break;
        case 7:
            e = new LdapAuthenticationNotSupportedException( extMsg );
            break;
        case 8:
        case 13:
        case 48:
        case 49:
            e = new LdapAuthenticationException( extMsg );
            break;
        case 9:
            e = new LdapException( extMsg );
            break;
        case 12:
        case 53:
            e = new LdapOperationNotSupportedException( extMsg );
            break;
        case 16:
            e = new LdapNoSuchAttributeException( extMsg );
            break;
        case 17:
            e = new LdapInvalidAttributeIdentifierException( extMsg );
            break;
        case 18:
            e = new LdapInvalidSearchFilterException( extMsg );
            break;
        case 19:
        case 21:
            e = new LdapInvalidAttributeValueException( extMsg );
            break;
        case 20:
            e = new LdapAttributeInUseException( extMsg );
            break;
        case 32:
        case 33:
            e = new LdapNameNotFoundException( extMsg );
            break;
        case 34:
            e = new LdapInvalidNameException( extMsg );
            break;
        case 36:
        case 50:
            e = new LdapNoPermissionException( extMsg );
            break;
        case 51:
        case 52:
            e = new LdapServiceUnavailableException( extMsg );
            break;
        case 54:
            // Directory API provides no specific exception for this error
            e = new LdapException( extMsg );
            break;
        case 64:
            e = new LdapInvalidNameException( extMsg );
            break;
        case 65:
        case 67:
        case 69:
            e = new LdapSchemaViolationException( extMsg );
            break;
        case 66:
            e = new LdapContextNotEmptyException( extMsg );
            break;
        case 68:
            e = new LdapNameAlreadyBoundException( extMsg );
            break;
        case 71:
            // Directory API provides no specific exception for this error
            e = new LdapException( extMsg );
            break;
        case 80:
            e = new LdapException( extMsg );
            break;
        case 164:
            // This case ignores the passed message and uses a fixed resource message instead.
            e = new LdapCommunicationException(ResourceLoader.getMessage( "SSL_PORT_NOT_SPECIFIED"));
            break;
        default:
            // Catchall for all other result codes.
            e = new LdapException( extMsg );
            break;
        }
        return e;
    }

    /**
       Returns zero or more result codes contained in the text parameter.

       @param text String that may contain result codes.
       @return An Integer array
    */
    private Integer[] getResultCodes(String text) throws LdapException {
        // Numbers are read in message order and truncated to int; "-1" is read as a negative
        // number because '-' is a number character.
        try {
            StreamTokenizer st = getNumberTokenizer( text );
            int token;
            ArrayList nums = new ArrayList();
            while( (token = st.nextToken()) != StreamTokenizer.TT_EOF ) {
                if( token == StreamTokenizer.TT_NUMBER ) {
                    // StreamTokenizer yields numbers as doubles, so "49.5" would be cut to 49.
                    nums.add( new Integer( (int)st.nval ) );
                }
            }
            Integer[] codes = new Integer[ nums.size() ];
            nums.toArray( codes );
            return codes;
        } catch( IOException ioex ) {
            // should never happen
            LdapException lex = new LdapException( ioex.getMessage() );
            lex.setRootCause( ioex );
            lex.setResultCodes( new Integer[] { new Integer( 82 ) } );
            throw lex;
        }
    }

    /**
     * Builds a tokenizer that treats every character from 0 to 255 as whitespace except digits,
     * '-' and '.', so only numbers come out as tokens.
     */
    private StreamTokenizer getNumberTokenizer(String text) {
        StreamTokenizer st = new StreamTokenizer( new StringReader( text ) );
        // This must run before parseNumbers, or the digit and '-' settings it clears would be
        // lost.
        st.whitespaceChars( 0, 255 );
        st.ordinaryChars('0','9');
        st.ordinaryChar( '-' );
        // Restores digits, '.' and '-' as number characters after the blanket whitespace setting
        // above.
        st.parseNumbers();
        return st;
    }
}
