/*
 * Seek bar that applies its own thumb drawable and refuses any touch that starts outside the
 * thumb's bounds, so the value can only be changed by dragging the thumb, never by tapping the
 * track.
 */
package fr.dralerix.welcomr.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fr.dralerix.welcomr.R;

public class ProtectedSeekBar extends AppCompatSeekBar
{

    public ProtectedSeekBar(Context context)
    {
        super(context);
        init();
    }

    public ProtectedSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ProtectedSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from every constructor so the thumb and its offset are set however the view is
     * created.
     */
    private void init()
    {
        setThumb(ContextCompat.getDrawable(getContext(),R.drawable.seekbar_thumb));
        setThumbOffset((int)getResources().getDimension(R.dimen.seekbat_dragger_offset));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Drawable seekbar_thumb = getThumb();

        // Only allow drag on the thumb.
        if (!(event.getAction()==MotionEvent.ACTION_DOWN && (event.getX() < seekbar_thumb.getBounds().left || event.getX() > seekbar_thumb.getBounds().right || event.getY() > seekbar_thumb.getBounds().bottom || event.getY() < seekbar_thumb.getBounds().top)))
        {
            // Only a press outside the thumb is refused; moves and releases of an accepted press
            // pass through. For example, with thumb bounds left 20 and right 60, a press at x=5
            // returns false below.
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

}
