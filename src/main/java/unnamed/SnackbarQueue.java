package unnamed;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import fr.dralerix.welcomr.R;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

/**
 * One shared queue that shows one snackbar at a time; messages wait while no anchor view is alive.
 */
public enum SnackbarQueue
{
	INSTANCE;

	public void setAnchorView(View anchorView)
	{
		this.anchorView = new WeakReference<>(anchorView);
		// A new live anchor resumes queued messages, unless one still shows: its dismissal shows the
		// next. The weak reference lets a destroyed view be collected.
		if (this.anchorView.get() != null && !showing) showNext();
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
			Snackbar snackbar = Snackbar.make(anchorView, message, Snackbar.LENGTH_LONG);

			View snackbarView = snackbar.getView();
			snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.snackbar_background));
			TextView textView = snackbarView.findViewById(android.support.design.R.id.snackbar_text);
			textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			textView.setMaxLines(5);

			snackbar.addCallback(new Snackbar.Callback()
			{
				@Override
				public void onDismissed(Snackbar bar, int event)
				{
					/* display the next queued message */
					showing = false;
					messageQueue.pollFirst();
					showNext();
				}
			});

			/* show the snackbar through the snackbar manager */
			showing = true;
			snackbar.show();
		}
	}

	private ArrayDeque<String> messageQueue = new ArrayDeque<>();
	private WeakReference<View> anchorView = new WeakReference<>(null);
	/* Whether the head message's snackbar is shown and not yet dismissed. */
	private boolean showing = false;
}
