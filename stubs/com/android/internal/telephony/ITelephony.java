// Stand-in for javac only: Android's hidden telephony interface with the three calls the app
// makes. The host's own class, which lacks them, is the one loaded at run time.
package com.android.internal.telephony;

public interface ITelephony {
	public void silenceRinger();
	public boolean answerRingingCall();
	public boolean endCall();
}
