/*
 * Gallery subclass that can replace the fling velocity with a fixed value chosen through
 * setSensitivity, so a swipe scrolls at a set speed instead of the finger's own.
 */
package com.mivazo.reddit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

public class mygallery extends Gallery {

  private GestureDetector mGestureDetector;
  private int mSensitivity;

  public mygallery(Context context, AttributeSet attrs) {
    super(context, attrs);
    mGestureDetector = new GestureDetector(context, new LearnGestureListener());
  }

  /**
   * True when the finger ended to the right of where it started.
   */
  private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
    return e2.getX() > e1.getX();
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    float velX = 0;
    // Sensitivity 1 keeps the real velocity; 2 and 3 substitute 150 or 250 in the swipe's
    // direction, e.g. a rightward swipe at 3 passes 250; any other value, including the default 0,
    // passes 0.
    if (mSensitivity != 1) {
      boolean isScrollingLeft = isScrollingLeft(e1, e2);
      if (mSensitivity == 2) { // In this if case it nothing but lowering
        if (isScrollingLeft) // down the value.
          velX = 150;
        else
          velX = -150;
      } else if (mSensitivity == 3) {
        if (isScrollingLeft)
          velX = 250;
        else
          velX = -250;
      }
    } else {
      velX = velocityX;
    }
    return super.onFling(e1, e2, velX, velocityY);
  }

  public void setSensitivity(int sensitivity) {
    mSensitivity = sensitivity;
  }
  class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      Log.d("onLongPress", e.toString());
      return true;
    }
  }
}
