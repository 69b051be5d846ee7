/*
 * Gives each row of a list adapter an entrance animation through the list-animation library's
 * AnimationAdapter. The base class asks this subclass for a start delay, a duration and a set of
 * animators for each row view. The row slides up from 72 dp below its place. At the same time its
 * fanart container fades from half to full opacity, tilts on the X axis and then rotates back to
 * flat. Delay and duration are fixed when the adapter is built.
 */
package com.lannefen.ui.animations;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannefen.App;
import com.lannefen.R;
import com.haarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

public class MainAnimationAdapter2 extends AnimationAdapter{
	private final long mAnimationDelayMillis;
	private final long mAnimationDurationMillis;
	
	/**
	 * Uses a 100 ms delay and a 300 ms duration.
	 */
	public MainAnimationAdapter2(BaseAdapter baseAdapter) {
        this(baseAdapter, 100, 300);
    }
    
    /**
     * Keeps the 300 ms default duration and takes only the delay from the caller.
     */
    public MainAnimationAdapter2(BaseAdapter baseAdapter, long animationDelayMillis) {
        this(baseAdapter, animationDelayMillis, 300);
    }
    
    public MainAnimationAdapter2(BaseAdapter baseAdapter, long animationDelayMillis, long animationDurationMillis) {
        super(baseAdapter);
        
        mAnimationDelayMillis = animationDelayMillis;
        mAnimationDurationMillis = animationDurationMillis;
    }
    
    @Override
    protected long getAnimationDelayMillis() {
        return mAnimationDelayMillis;
    }
    
    @Override
    protected long getAnimationDurationMillis() {
        return mAnimationDurationMillis;
    }
    
    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        Animator[] animators = new Animator[4];

        // Every row layout must contain a view with id fanartCont, because all but the slide
        // animator target it.
        View movingView = view.findViewById(R.id.fanartCont);
        // A holder with one value animates from the view's current value to that value. A view at
        // rotationX 0 turns toward 60 degrees, and a view already at scale 1 does not change size.
        PropertyValuesHolder movingFragmentRotatex = PropertyValuesHolder.ofFloat("rotationX", 60f);
        PropertyValuesHolder movingFragmentScalex = PropertyValuesHolder.ofFloat("scaleX", 1f);
        PropertyValuesHolder movingFragmentScaley = PropertyValuesHolder.ofFloat("scaleY", 1f);
        ObjectAnimator movingFragmentAnimator = ObjectAnimator.ofPropertyValuesHolder(movingView, movingFragmentRotatex, movingFragmentScalex, movingFragmentScaley);
        ObjectAnimator darkHoverViewAnimator = ObjectAnimator.ofFloat(movingView, "alpha", 0.5f, 1.0f);
        PropertyValuesHolder movingFragmentRotator = PropertyValuesHolder.ofFloat("rotationX", 0);
        
        // Slides the whole row from 72 dp (converted to pixels by App.dpiToPixels) down to its
        // resting position at 0.
        Animator slideAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] {App.dpiToPixels(view.getContext(), 72), 0f});

        ObjectAnimator movingFragmentRotateAnimator = ObjectAnimator.ofPropertyValuesHolder(movingView, movingFragmentRotator);
        
        // Starts 100 ms after the others and drives rotationX back to 0 on the same view, so the
        // card ends flat after the tilt toward 60.
        movingFragmentRotateAnimator.setStartDelay(100);
        
        animators[0] = movingFragmentAnimator;
        animators[1] = darkHoverViewAnimator;
        animators[2] = movingFragmentRotateAnimator;
        
        animators[3] = slideAnimator;
        return animators;
    }

}
