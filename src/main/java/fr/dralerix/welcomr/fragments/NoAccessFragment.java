/*
 * Shows a no-access screen with scan, discover and info actions. Each click is forwarded to the
 * host activity when it implements NoAccessListener. The info row is shown only if showActionInfo
 * was true when the view was created.
 */
package fr.dralerix.welcomr.fragments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fr.dralerix.welcomr.R;
import unnamed.BaseFragment;

public class NoAccessFragment extends BaseFragment {

	/**
	 * Read only in createView, so it must be set before the view is built; changing it later does
	 * not affect a view already shown.
	 */
	public boolean showActionInfo = false;
	@BindView(R.id.action_info) public LinearLayout actionInfo;

	public static NoAccessFragment newInstance() {
		return new NoAccessFragment();
	}

	@Override public final View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {

		View view = inflater.inflate(R.layout.fragment_noaccess, container, false);
		ButterKnife.bind(this, view);
		actionInfo.setVisibility(showActionInfo ? View.VISIBLE : View.GONE);

		return view;

	}

	@OnClick(R.id.action_scan) void onScanClick() {
		// If the activity does not implement NoAccessListener, the click does nothing.
		if (getActivity() instanceof NoAccessListener)
			((NoAccessListener) getActivity()).onScanRequested();
	}

	@OnClick(R.id.action_discover) void onDiscoverClick() {
		if (getActivity() instanceof NoAccessListener)
			((NoAccessListener) getActivity()).onDiscoverRequested();
	}

	@OnClick(R.id.action_info) void onInfoClick() {
		if (getActivity() instanceof NoAccessListener)
			((NoAccessListener) getActivity()).onInfoRequested();
	}

	public interface NoAccessListener {
		void onScanRequested();
		void onDiscoverRequested();
		void onInfoRequested();
	}

}
