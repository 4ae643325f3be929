// Stand-in for the com.android.http library's LoadControler: cancels a request, whose answer then goes unreported.
package com.android.http;

public class LoadControler {
	volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}
}
