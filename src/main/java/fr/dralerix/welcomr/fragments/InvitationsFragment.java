/*
 * Shows the reservations held in the registry of the host activity's connection as a refreshable
 * list. createView takes the connection from the activity, which must be a FragmentHost. It wires
 * the adapter, an item callback and a swipe-refresh listener, each built with this fragment. While
 * started, the fragment is registered as a start listener on the registry, and refreshList
 * rebuilds the rows from the registry's operations map.
 */
package fr.dralerix.welcomr.fragments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import fr.dralerix.welcomr.R;
import unnamed.BaseFragment;
import unnamed.DeviceConnection;
import unnamed.FragmentHost;
import unnamed.InvitationItemCallback;
import unnamed.InvitationsRefreshListener;
import unnamed.InvitationsAdapter;
import unnamed.Reservation;
import unnamed.ServiceRegistry;

public class InvitationsFragment extends BaseFragment {

	@BindView(R.id.recycler_view) RecyclerView mRecyclerView;
	@BindView(R.id.swipe_refresh) public SwipeRefreshLayout swipeRefresh;

	private InvitationsAdapter adapter;

	public DeviceConnection connection;
	/** The list's observer; one instance, so onStop removes the one onStart added. */
	private final ServiceRegistry.StartListener refreshObserver = this::refreshList;

	public static InvitationsFragment newInstance() {
		return new InvitationsFragment();
	}

	@Override public final View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {

		// Setup
		View view = inflater.inflate(R.layout.fragment_invitations, container, false);
		ButterKnife.bind(this, view);

		// Get invitation store
		connection = ((FragmentHost) getActivity()).getConnection();

		// Setup adapter
		adapter = new InvitationsAdapter((FragmentHost) getActivity(), new InvitationItemCallback(this));
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		// Setup recycler view
		mRecyclerView.setItemAnimator(null);

		// Setup swipe refresh
		swipeRefresh.setOnRefreshListener(new InvitationsRefreshListener(this));

		return view;

	}

	public final void refreshList() {
		// Copies the map's values into a new list, so later changes to the map do not reach the
		// adapter's items until the next refresh.
		ArrayList list = new ArrayList<>(connection.getRegistry().getOperations().values());
		adapter.items.clear();
		adapter.items.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override public final void onStart() {
		super.onStart();
		connection.getRegistry().addStartListener(refreshObserver);
		// Refreshes right after registering, so the list is current even if no start event
		// arrives.
		refreshList();
	}

	@Override public final void onStop() {
		super.onStop();
		// Unregistering on stop keeps the registry from calling refreshList while the fragment is
		// not started.
		connection.getRegistry().removeStartListener(refreshObserver);
	}

	public interface InvitationCallback {
		/**
		 * viewType is the view type of the selected row.
		 */
		void onInvitationSelected(Reservation invitation, @Nullable Integer viewType);
	}

}
