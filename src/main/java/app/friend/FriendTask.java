/*
 * Base of the friend screens' server tasks. run calls work, turns any IOException or
 * RuntimeException into a log line and a failed() call, and then always clears the form's worker.
 * Subclasses may override failed to set their own result before the error form opens.
 */
package app.friend;

import java.io.IOException;

/**
 * A friend screen's talk with the server, run on the form's worker thread: on failure the error
 * form opens; either way the worker is cleared, which ends the wait.
 */
abstract class FriendTask implements Runnable {
	final FriendForm form;

	FriendTask(FriendForm form) {
		this.form = form;
	}

	abstract void work() throws IOException;

	void failed() {
		form.switchTo(form.makeError());
	}

	@Override
	public final void run() {
		try {
			work();
		} catch (IOException | RuntimeException e) {
			System.out.println(getClass().getSimpleName() + ": " + e.getMessage());
			failed();
		}
		// Placed outside the try, so the worker is cleared after success and failure alike.
		FriendForm.clearWorker(form);
	}
}
