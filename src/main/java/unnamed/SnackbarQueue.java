package unnamed;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * One shared queue that shows one snackbar at a time; messages wait while no anchor view is alive.
 */
public enum SnackbarQueue
{
	INSTANCE;

	public void setAnchorView(View anchorView)
	{
		this.anchorView = new WeakReference<>(anchorView);
		// A new live anchor resumes queued messages; the weak reference lets a destroyed view be
		// collected.
		if (this.anchorView.get() != null) showNext();
	}

	public void enqueue(String message)
	{
		/* first check if last message is same */
		if (!(messageQueue.size() > 0 && message.equals(messageQueue.peekLast())))
		{
			messageQueue.addLast(message);
			// Only the first message starts the display; later ones wait for the dismissal
			// callback to call showNext.
			if (messageQueue.size() == 1) showNext();
		}
	}

	private void showNext()
	{
		View anchorView = SnackbarQueue.this.anchorView.get();
		if (anchorView != null && !messageQueue.isEmpty())
		{
			// The message stays at the head until its snackbar is dismissed, so a non-empty queue
			// means one is showing or waiting for an anchor.
			String message = messageQueue.peekFirst();
			final Context context = anchorView.getContext();
			BaseTransientBottomBar snackbar = Snackbar.a(anchorView, message);

			View snackbarView = snackbar.mView;
			snackbarView.setBackgroundColor(ContextCompat.getColor(context, 2131034179));
			TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
			textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			textView.setMaxLines(5);

			Snackbar.a callback = new Snackbar.a()
			{
				@Override
				public void a()
				{
					b();
				}

				@Override
				public void b()
				{
					/* display the next queued message */
					messageQueue.pollFirst();
					showNext();
				}
			};
			// mCallbacks can still be null on a new snackbar, so the list is created before
			// adding.
			if (snackbar.mCallbacks == null) snackbar.mCallbacks = new ArrayList<>();
			snackbar.mCallbacks.add(callback);

			/* show the snackbar through the snackbar manager */
			SnackbarManager manager = SnackbarManager.getInstance();
			int duration = snackbar.mDuration;
			SnackbarManager.Callback managerCallback = snackbar.mManagerCallback;
			// The manager's records are only read and changed while holding mLock.
			synchronized (manager.mLock)
			{
				// If this snackbar is already current, only its duration and timeout are reset.
				if (manager.isCurrentSnackbarLocked(managerCallback))
				{
					manager.mCurrentSnackbar.duration = duration;
					manager.mHandler.removeCallbacksAndMessages(manager.mCurrentSnackbar);
					manager.scheduleTimeoutLocked(manager.mCurrentSnackbar);
				}
				else
				{
					// Otherwise it becomes the next record, reusing that record if it is already
					// queued.
					if (manager.isNextSnackbarLocked(managerCallback))
						manager.mNextSnackbar.duration = duration;
					else
						manager.mNextSnackbar = new SnackbarManager.SnackbarRecord(duration, managerCallback);
					// When nothing is current or cancelling the current one fails, the next record
					// is shown at once.
					if (manager.mCurrentSnackbar == null || !manager.cancelSnackbarLocked(manager.mCurrentSnackbar, 4))
					{
						manager.mCurrentSnackbar = null;
						manager.showNextSnackbarLocked();
					}
				}
			}
		}
	}

	private ArrayDeque<String> messageQueue = new ArrayDeque<>();
	private WeakReference<View> anchorView = new WeakReference<>(null);
}
