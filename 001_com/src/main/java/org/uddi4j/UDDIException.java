package org.uddi4j;

/**
 * This is for error handling wrt UDDI
 */
public class UDDIException extends Exception {

	private int errorno;

	/**
	 * Kept apart from Throwable's message, so setErrorMessage changes getErrorMessage but not
	 * getMessage.
	 */
	private String message;

	/**
	 * Constructs a new UDDIException 
	 *
	 * @param errorno an integer denoting the errorcode
	 */
	public UDDIException(int errorno) {
		// With this constructor both getMessage and getErrorMessage return null until a message is
		// set.
		super();
		this.errorno = errorno;
	}

	/**
	 * Constructs a new UDDIException 
	 *
	 * @param errorno an integer denoting the errorcode
	 * @param message a String denoting the message
	 */
	public UDDIException(int errorno, String message) {
		// Stores the text in both places; they diverge only after setErrorMessage.
		super(message);
		this.errorno = errorno;
		this.message = message;
	}

	/**
	 * Gets the errorNo 
	 *
	 * @return int the error no
	 */
	public int getErrorNo() {
		return errorno;
	}

	/**
	 * Gets the message 
	 *
	 * @return String the message
	 */
	public String getErrorMessage() {
		return message;
	}

	/**
	 * Sets the errorno 
	 *
	 * @param errorno an integer denoting the errorcode
	 */
	public void setErrorNo(int errorno) {
		this.errorno = errorno;
	}

	/**
	 * Sets the message 
	 *
	 * @param message a String denoting the message
	 */
	public void setErrorMessage(String message) {
		this.message = message;
	}

}
