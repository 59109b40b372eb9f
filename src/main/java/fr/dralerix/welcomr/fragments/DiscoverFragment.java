/*
 * Shows a three-page swipeable introduction with a dot indicator and a close button. createView
 * inflates the layout and binds the views. It then gives the ViewPager an adapter that inflates
 * one page per position from pageLayouts, and the CirclePageIndicator follows the pager's
 * position. The last page's restart button and the close icon each get a listener object built
 * with this fragment, and close() runs the back action.
 */
package fr.dralerix.welcomr.fragments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import fr.dralerix.welcomr.R;
import unnamed.BaseFragment;
import unnamed.DiscoverLandingClickListener;
import unnamed.DiscoverCloseClickListener;

public class DiscoverFragment extends BaseFragment {

	/**
	 * The order here is the page order, and the adapter's page count is this array's length, so
	 * adding a layout adds a page.
	 */
	public static final int[] pageLayouts = {R.layout.page_discover_0, R.layout.page_discover_1, R.layout.page_discover_2};

	// Pager
	@BindView(R.id.pager) ViewPager pager;
	@BindView(R.id.circle_page_indicator) CirclePageIndicator circlePageIndicator;

	// Exit
	@BindView(R.id.close) ImageView close;

	// New Instance
	public static DiscoverFragment newInstance() {
		return new DiscoverFragment();
	}

	// Create
	@Override public final View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {

		// Inflate
		View root = inflater.inflate(R.layout.fragment_discover, container, false);

		// Bind
		ButterKnife.bind(this, root);

		// Setup pager
		pager.setAdapter(new PagerAdapter() {
			@Override public final int getCount() {
				return pageLayouts.length;
			}
			@Nullable @Override public final Object instantiateItem(@NonNull ViewGroup container, int position) {

				// Check position
				if (position < 0 || position >= pageLayouts.length)
					return null;

				// Inflate layout with the fragment's inflater, creating it when not set yet
				DiscoverFragment fragment = DiscoverFragment.this;
				// getLayoutInflater creates the fragment's inflater if it has not been set yet.
				View view = fragment.getLayoutInflater()
						.inflate(pageLayouts[position], container, false);
				// Position 2 is a fixed index, not pageLayouts.length - 1, and only the page built
				// from page_discover_2 is searched for a restart_button view.
				if (position == 2)
					view.findViewById(R.id.restart_button)
					    .setOnClickListener(new DiscoverLandingClickListener(DiscoverFragment.this));
				// The view is added to the container and returned as the page key.
				// isViewFromObject compares by identity and destroyItem casts the key back to
				// remove it, so the key must be this same view.
				container.addView(view);

				return view;
			}
			@Override public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
				container.removeView((View) object);
			}
			@Override public final boolean isViewFromObject(View view, @Nullable Object object) {
				return object == view;
			}
		});

		// Setup pager indicator
		circlePageIndicator.setViewPager(pager);
		// Colours are resolved through getContext(), which is non-null only while the fragment is
		// attached, so this setup must run during view creation.
		circlePageIndicator.setFillColor(ContextCompat.getColor(getContext(), R.color.main_color));
		circlePageIndicator.setStrokeColor(ContextCompat.getColor(getContext(), R.color.disabled_color));
		circlePageIndicator.setPageColor(ContextCompat.getColor(getContext(), R.color.disabled_color));
		circlePageIndicator.setStrokeWidth(1f);
		// The radius scales 4 by screen density, so density 2.0 gives 8 pixels, while the stroke
		// width above stays 1 pixel on every screen.
		circlePageIndicator.setRadius(getResources().getDisplayMetrics().density * 4f);

		// Exit
		close.setOnClickListener(new DiscoverCloseClickListener(this));

		return root;

	}

	/**
	 * Closes this fragment through its back action.
	 */
	public final void close() {
		runBackAction();
	}

}
