/*
 * Shows the app's information screen: a title, a back arrow, an empty message and a hidden action
 * button. It then starts an update check whose result goes to an InfoStateCallback built with this
 * fragment. The arrow's visibility follows the current back action; it is set once in createView
 * and again in onBackActionChanged, and clicking the arrow runs the back action through goBack.
 */
package fr.dralerix.welcomr.fragments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.dralerix.welcomr.R;
import unnamed.AppVersion;
import unnamed.BaseFragment;
import unnamed.Callback;
import unnamed.InfoBackClickListener;
import unnamed.InfoStateCallback;
import unnamed.ValueListener;

public class InfoFragment extends BaseFragment {

	// Inner members
	@BindView(R.id.title) public TextView title;
	@BindView(R.id.arrow_back) ImageView arrowBack;
	@BindView(R.id.message) public TextView message;
	@BindView(R.id.action_button) public TextView actionButton;

	// New Instance
	public static InfoFragment newInstance() {
		return new InfoFragment();
	}

	// Create
	@Override public final View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {

		// Inflate
		View root = inflater.inflate(R.layout.fragment_info, container, false);

		// Bind
		ButterKnife.bind(this, root);

		// Setup title
		title.setText(R.string.app_name);

		// Setup back button
		arrowBack.setVisibility(backAction == EMPTY ? View.GONE : View.VISIBLE);
		// The back arrow is hidden while the state is EMPTY; onStateChanged keeps it in sync.
		arrowBack.setOnClickListener(new InfoBackClickListener(this));

		// Setup message
		message.setText("");

		// Setup action button
		actionButton.setVisibility(View.GONE);
		actionButton.setOnClickListener(null);

		// The update check starts on each view creation, after the message and action button above
		// have been reset.
		AppVersion.checkForUpdate(new InfoStateCallback(this));

		return root;

	}

	/**
	 * Returns false whatever the current back action is.
	 */
	@Override public final boolean isBackEnabled() {
		return false;
	}

	@Override public final void onBackActionChanged(Callback handler) {
		super.onBackActionChanged(handler);
		// The arrow is only touched while the fragment is added; when the view is created later,
		// createView applies the same EMPTY test.
		if (isAdded())
			arrowBack.setVisibility(handler == EMPTY ? View.GONE : View.VISIBLE);
	}

	public final void goBack() {
		runBackAction();
	}

	/**
	 * A static pass-through to AppVersion that can be used without an InfoFragment instance.
	 */
	public static void checkForUpdate(ValueListener<Boolean> listener) {
		AppVersion.checkForUpdate(listener);
	}

}
