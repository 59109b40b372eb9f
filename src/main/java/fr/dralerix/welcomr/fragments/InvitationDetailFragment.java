/*
 * Lists the venues of one reservation as slot rows. newInstance stores the reservation and a view
 * type in the fragment's arguments, and createView reads them back. createView then builds a
 * SlotsAdapter with a callback that runs the back action, and fills the adapter with the
 * reservation's venue list.
 */
package fr.dralerix.welcomr.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import fr.dralerix.welcomr.R;
import unnamed.BaseFragment;
import unnamed.Reservation;
import unnamed.SlotsAdapter;

public class InvitationDetailFragment extends BaseFragment {

	@BindView(R.id.recycler_view) RecyclerView recyclerView;

	private static final String ARGS_OPERATION = "ARGS_OPERATION";
	private static final String ARGS_VIEW_TYPE = "ARGS_VIEW_TYPE";

	private SlotsAdapter adapter;

	private Reservation operation;


	/**
	 * The values go into arguments rather than fields so that the framework restores them when it
	 * recreates the fragment. putSerializable requires the reservation to be Serializable.
	 */
	public static InvitationDetailFragment newInstance(Reservation operation, int viewType) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(ARGS_OPERATION, operation);
		arguments.putInt(ARGS_VIEW_TYPE, viewType);
		InvitationDetailFragment invitationDetailFragment = new InvitationDetailFragment();
		invitationDetailFragment.setArguments(arguments);
		return invitationDetailFragment;
	}

	@Override public final View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {

		View fragmentView = inflater.inflate(R.layout.fragment_invitation_detail, container, false);
		ButterKnife.bind(this, fragmentView);

		// Find reservation
		if (getArguments() == null)
			throw new RuntimeException("Arguments must not be null, should not if DetailInvitationFragment created with newInstance");
		// A missing value gives null here, and the getVenue call below then throws.
		operation = (Reservation) getArguments().getSerializable(ARGS_OPERATION);
		// Falls back to 3 when no view type was stored.
		int viewType = getArguments().getInt(ARGS_VIEW_TYPE, 3);

		// Setup adapter
		adapter = new SlotsAdapter(operation, viewType, () -> runBackAction());
		// The adapter's callback runs this fragment's back action.
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(fragmentView.getContext()));

		// Setup recycler view and adapter
		recyclerView.setItemAnimator(null);
		List list = operation.getVenue().getVenues();
		// Clear then addAll replaces whatever the list holds with exactly the venue list, and
		// notifyDataSetChanged then redraws every row.
		adapter.items.clear();
		adapter.items.addAll(list);
		adapter.notifyDataSetChanged();

		return fragmentView;
	}

}
