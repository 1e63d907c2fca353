package com.quicksdk.iabutils;

/** Exception thrown when something went wrong with in-app billing.
  * An IabException has an associated IabResult (an error).
  *  To get the IAB result that caused this exception to be thrown,
  * call {@link #getResult()}.
  */
public class IabException extends Exception {

	IabResult mResult;

	/**
	 * The result must not be null: every constructor ends up calling r.getMessage() for the
	 * exception message.
	 */
	public IabException(IabResult r) {
		this(r, null);
	}
	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}
	/**
	 * All other constructors delegate here, so mResult always holds the result passed in.
	 */
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IAB Result (error) that this exception signals. */
	public IabResult getResult() { return mResult; }
}
