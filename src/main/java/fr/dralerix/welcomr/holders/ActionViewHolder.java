/*
 * Drives the slide-to-act animation of one action row on the main thread. A COMPLETE state fades
 * in an overlay and starts a spinner loop: FrameRunnable shows the next frame and posts itself
 * again through handleAnimationState every 200 ms. A SUCCESS state stops that loop, fades in an
 * overlay tinted with the success or error color, and after 750 ms hands off to
 * ActionAnimationRunnable. resetAnimation stops the loop and hides both overlays at zero alpha, so
 * a later fade starts from transparent. formatTime builds the text that says when the access
 * opened.
 */
package fr.dralerix.welcomr.holders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.dralerix.welcomr.R;
import fr.dralerix.welcomr.utils.ProtectedSeekBar;

import java.util.Date;

import unnamed.AccessAdapter;
import unnamed.ActionAnimationRunnable;
import unnamed.ActionSliderResetCallback;
import unnamed.ActionSlotCallback;
import unnamed.DateUtils;
import unnamed.DeviceState;
import unnamed.ItemState;

public class ActionViewHolder extends RecyclerView.ViewHolder {

  /**
   * FrameRunnable shows these frames in order. The done frame is part of the cycle, so after it
   * the loop wraps back to the first spinner frame.
   */
  private static final int[] animationFrames = new int[] {
      R.drawable.spinner_01,
      R.drawable.spinner_02,
      R.drawable.spinner_03,
      R.drawable.spinner_04,
      R.drawable.spinner_05,
      R.drawable.done
  };

  public AccessAdapter adapter;
  public ItemState action;
  public Vibrator vibrator;

  @BindView(R.id.slider) public ProtectedSeekBar slider;
  @BindView(R.id.status) public TextView status;
  @BindView(R.id.viewAnimationComplete) public View viewAnimationComplete;
  @BindView(R.id.border) public View border;
  @BindView(R.id.imgAnimation) public ImageView imgAnimation;
  @BindView(R.id.viewAnimationSuccess) public View viewAnimationSuccess;
  @BindView(R.id.hourAvailable) public TextView hourAvailable;

  public DeviceState.StateObserver animationCallback = new ActionSlotCallback(this);

  private Handler handler;
  private FrameRunnable frameRunnable;

  public ActionViewHolder(AccessAdapter adapter, View view) {
    super(view);
    ButterKnife.bind(this, view);
    this.adapter = adapter;
    action = null;
    // The handler is bound to the main looper, so the posted runnables run on the UI thread, where
    // the view changes they make are allowed.
    handler = new Handler(Looper.getMainLooper());
    frameRunnable = new FrameRunnable();
    vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
  }

  private final class FrameRunnable implements Runnable {
    /**
     * Index of the frame to show next, from 0 to 5. handleAnimationState sets it back to 0 on
     * COMPLETE.
     */
    int frameIndex;

    @Override public final void run() {
      imgAnimation.setImageResource(animationFrames[frameIndex]);
      frameIndex++;
      // The index wraps after the last frame. At index 5 the done frame is shown and the index
      // becomes 6, which equals the array length, so it resets to 0.
      if (frameIndex >= animationFrames.length) {
        frameIndex = 0;
      }
      // Posts this runnable again 200 ms later. The loop keeps going until SUCCESS or
      // resetAnimation removes it.
      handleAnimationState(AnimationState.PROGRESS, null);
    }
  }

  public static final class AnimationState {
    public static final int COMPLETE = 1;
    public static final int PROGRESS = 2;
    public static final int SUCCESS = 3;
    private static final int[] values = {COMPLETE, PROGRESS, SUCCESS};

    /**
     * Returns a copy, so callers cannot change the shared array.
     */
    public static int[] values() {
      return values.clone();
    }

    protected AnimationState() { }
  }

  /**
   * The timestamp is in seconds and is scaled to milliseconds. A time on today's date gives the
   * today message with the time only; any other day gives the past message with date and time.
   */
  public final String formatTime(long timestamp) {
    Date openTime = new Date(1000 * timestamp);
    Date now = new Date();

    Context context = hourAvailable.getContext();
    return DateUtils.isSameDay(openTime, now) ?
        String.format(context.getString(R.string.open_message_today),
            DateFormat.getTimeFormat(context).format(openTime)) :
        String.format(context.getString(R.string.open_message_past), DateFormat.getDateFormat(context).format(openTime),
            DateFormat.getTimeFormat(context).format(openTime));
  }

  public final void handleAnimationState(int state, Object result) {
    switch (state) {
      case AnimationState.COMPLETE:
        viewAnimationComplete.setVisibility(View.VISIBLE);
        ViewPropertyAnimatorCompat completeAnimator =
            ViewCompat.animate(this.viewAnimationComplete).alpha(1.0F);
        completeAnimator.setListener(new ActionSliderResetCallback(this));
        completeAnimator.start();
        // Restarts the cycle at the first frame. That frame is shown 200 ms later, once the
        // fall-through posts the runnable.
        frameRunnable.frameIndex = 0;
        // falls through to start the frame loop
      case AnimationState.PROGRESS:
        handler.postDelayed(frameRunnable, 200);
        break;
      case AnimationState.SUCCESS:
        // Removing the pending frame stops the loop, so the spinner keeps its last shown frame
        // while the result overlay fades in.
        handler.removeCallbacks(frameRunnable);
        // result must be a non-null Boolean here; unboxing null throws NullPointerException.
        boolean success = (boolean) result;
        viewAnimationSuccess.setBackgroundColor(
            ContextCompat.getColor(itemView.getContext(), success ? R.color.actionSuccess : R.color.actionError));
        viewAnimationSuccess.setVisibility(View.VISIBLE);
        ViewPropertyAnimatorCompat successAnimator =
            ViewCompat.animate(this.viewAnimationSuccess).alpha(1.0F);
        successAnimator.start();
        // The handoff runs 750 ms after the result overlay starts to fade in.
        handler.postDelayed(new ActionAnimationRunnable(this), 750);
        break;
    }
  }

  public final void resetAnimation() {
    // The pending frame is dropped first to end the loop. Alpha goes back to 0 because the fades
    // animate alpha to 1, and a view left at 1 would appear at once when shown again.
    handler.removeCallbacks(frameRunnable);
    imgAnimation.setImageResource(R.drawable.spinner_01);
    viewAnimationComplete.setVisibility(View.GONE);
    viewAnimationComplete.setAlpha(0);
    viewAnimationSuccess.setVisibility(View.GONE);
    viewAnimationSuccess.setAlpha(0);
  }
}
