package org.uddi4j.response;

import com.novell.uddi.resources.Messages;

/**
 * Maps the error numbers the server raises to their UDDI v2 errCode names and default texts.
 * A number that is not listed is reported as E_fatalError.
 */
public final class ErrCode {

	/**
	 * ERRNOS, ERRCODES, TEXTS and KEYS are parallel by index; a new number needs an entry at the
	 * same position in all four. For example, 10210 is at index 10, giving E_invalidKeyPassed.
	 */
	private static final int[] ERRNOS = {
		0, 10030, 10040, 10050, 10060, 10110, 10120, 10140, 10150, 10160, 10210, 10400, 10500,
		20230, 30110 };

	private static final String[] ERRCODES = {
		"E_success", "E_tooManyOptions", "E_unrecognizedVersion", "E_unsupported",
		"E_languageError", "E_authTokenExpired", "E_authTokenRequired", "E_userMismatch",
		"E_unknownUser", "E_accountLimitExceeded", "E_invalidKeyPassed", "E_busy", "E_fatalError",
		"E_invalidProjection", "E_messageTooLarge" };

	/**
	 * Default texts; null where the server's message bundle has the text (KEYS).
	 */
	private static final String[] TEXTS = {
		"Success.",
		"Too many or incompatible arguments were passed.",
		"The value of the generic attribute is not supported.",
		"The request uses a feature that is not supported.",
		"A name or description has an invalid or duplicate language.",
		null,
		"An invalid authentication token was passed, or none where one is required.",
		"The user is not the publisher of one or more of the entities passed.",
		"The user ID and password pair passed was not known or not valid.",
		"The publisher's limit on the number of entities has been exceeded.",
		"A key passed does not match a known key.",
		null,
		null,
		"A service projection refers to a service of another business.",
		"The message is too large." };

	/**
	 * Bundle keys of the texts the server already reads for these numbers; null where there is none.
	 */
	private static final String[] KEYS = {
		null, null, null, null, null, "UDDI_MSG_Authentication_token_expired", null, null, null,
		null, null, "UDDI_MSG_Server_busy", "UDDI_MSG_Server_Error", null, null };

	/**
	 * Holds only static lookups, so no instances are made.
	 */
	private ErrCode() {
	}

	/**
	 * Returns the index of the given number, or that of 10500 for an unknown one.
	 */
	private static int indexOf(int errno) {
		for (int i = 0; i < ERRNOS.length; i++) {
			if (ERRNOS[i] == errno)
				return i;
		}
		// Ends only because 10500 is listed; removing it would make this recursion unbounded. For
		// example, indexOf(99999) returns 12, giving E_fatalError.
		return indexOf(10500);
	}

	/**
	 * Returns the UDDI v2 errCode name of the given error number, e.g. E_invalidKeyPassed.
	 */
	public static String getErrCode(int errno) {
		return ERRCODES[indexOf(errno)];
	}

	/**
	 * Returns the default text of the given error number, from the message bundle where the server
	 * has one for it.
	 */
	public static String getText(int errno) {
		int i = indexOf(errno);
		// The bundle text wins where KEYS has an entry; TEXTS is null at those indexes. For
		// example, 10400 is at index 11 and reads UDDI_MSG_Server_busy.
		return KEYS[i] != null ? Messages.getString(KEYS[i]) : TEXTS[i];
	}
}
