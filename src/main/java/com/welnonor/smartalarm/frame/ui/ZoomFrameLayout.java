/*
 * Lets the user pinch-zoom and drag the layout's first child while keeping its edges from pulling
 * inside the container. Touch events reach onTouchEvent, which feeds a ScaleGestureDetector (this
 * class is its listener) and a GestureDetector whose scroll callback pans the child by laying it
 * out again at shifted edges. The touch mode decides which of the two acts: intercepting a down
 * sets DRAG, and onScaleBegin switches to ZOOM. Panning and the snap run when a finger lifts share
 * cached child edges and a reference visible rectangle, and a configuration change forces both to
 * be read again.
 */
package com.welnonor.smartalarm.frame.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class ZoomFrameLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

  private enum TouchMode { ZOOM, DRAG, NONE }

  /**
   * Scale kept from the last finished pinch; each new pinch multiplies from it.
   */
  private float committedScale = 1;
  /**
   * Scale currently applied to the child, copied into committedScale when a pinch ends.
   */
  private float currentScale = 1;

  private ScaleGestureDetector scaleDetector;
  private GestureDetector gestureDetector;

  private View contentView;
  /**
   * Global visible rectangle of the child, captured on the first drag or snap and again on the
   * first one after a configuration change; its top and bottom are the vertical limits for
   * clamping.
   */
  private Rect visibleRect;
  /**
   * Child layout edges carried across scroll steps; null until first captured.
   */
  private Integer childLeft;
  private Integer childTop;
  private Integer childRight;
  private Integer childBottom;

  private TouchMode touchMode;
  /**
   * Set by a configuration change so the next drag or snap reads visibleRect and the child edges
   * again.
   */
  private boolean needsRecalc;
  /**
   * Set on each down so the first scroll of a gesture only fills the caches and moves nothing.
   */
  private boolean downPending;

  public ZoomFrameLayout(Context context, AttributeSet attr) {
    super(context, attr);
    initGestureDetectors(context);
  }

  private void applyScale(float scale) {
    contentView.setScaleX(scale);
    contentView.setScaleY(scale);
  }

  private void initGestureDetectors(Context context) {
    scaleDetector = new ScaleGestureDetector(context, this);
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        downPending = true;
        return super.onDown(e);
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (touchMode == TouchMode.DRAG) {
          if (contentView == null) {
            contentView = getChildAt(0);
          }

          if (visibleRect == null || needsRecalc) {
            visibleRect = new Rect();
            contentView.getGlobalVisibleRect(visibleRect);
          }

          if (childLeft == null || needsRecalc) {
            childLeft = contentView.getLeft();
            childTop = contentView.getTop();
            childRight = contentView.getRight();
            childBottom = contentView.getBottom();
          }

          if (needsRecalc) {
            needsRecalc = false;
          }

          // Consumes the first scroll after a down: the caches are now fresh, and that step's
          // distance is dropped.
          if (downPending) {
            downPending = false;
            return true;
          }

          // distanceX and distanceY are the previous finger position minus the current one, so
          // subtracting moves the child with the finger; for example childLeft 100 and distanceX
          // 12.7 give 88 after the int cast.
          childLeft = childLeft - (int) distanceX;
          childTop = childTop - (int) distanceY;
          childRight-= (int) distanceX;
          childBottom-= (int) distanceY;

          // Read before the new layout is applied, so it reflects where the child sat after the
          // previous step.
          Rect currentRect = new Rect();
          contentView.getGlobalVisibleRect(currentRect);

          // A left edge that has come inside the container is pushed back to 0, and a right edge
          // short of the measured width is pushed right by the gap; vertically the limits are
          // visibleRect's top and bottom rather than the container.
          if (currentRect.left > 0) {
            childLeft = childLeft - currentRect.left;
            childRight = childRight - currentRect.left;
          }
          if (currentRect.right < getMeasuredWidth()) {
            childLeft = childLeft + getMeasuredWidth() - currentRect.right;
            childRight = childRight + getMeasuredWidth() - currentRect.right;
          }
          if (currentRect.top > visibleRect.top) {
            childTop = childTop - (currentRect.top - visibleRect.top);
            childBottom = childBottom - (currentRect.top - visibleRect.top);
          }
          if (currentRect.bottom < visibleRect.bottom) {
            childTop = childTop + (visibleRect.bottom - currentRect.bottom);
            childBottom = childBottom + (visibleRect.bottom - currentRect.bottom);
          }

          contentView.layout(childLeft, childTop, childRight, childBottom);
        }

        return true;
      }
    });
  }

  /**
   * Applies the same edge correction as panning once a finger lifts, then resets any zoom below 1
   * back to 1 so a shrunk child does not stay smaller than its layout.
   */
  private void snapContentToBounds() {
    if (contentView != null) {
      Rect currentRect = new Rect();
      contentView.getGlobalVisibleRect(currentRect);

      if (visibleRect == null || needsRecalc) {
        visibleRect = new Rect();
        contentView.getGlobalVisibleRect(visibleRect);
      }

      if (childLeft == null || needsRecalc) {
        childLeft = contentView.getLeft();
        childTop = contentView.getTop();
        childRight = contentView.getRight();
        childBottom = contentView.getBottom();
      }

      if (currentRect.left > 0) {
        childLeft = childLeft - currentRect.left;
        childRight = childRight - currentRect.left;
      }
      if (currentRect.right < getMeasuredWidth()) {
        childLeft = childLeft + getMeasuredWidth() - currentRect.right;
        childRight = childRight + getMeasuredWidth() - currentRect.right;
      }
      if (currentRect.top > visibleRect.top) {
        childTop = childTop - (currentRect.top - visibleRect.top);
        childBottom = childBottom - (currentRect.top - visibleRect.top);
      }
      if (currentRect.bottom < visibleRect.bottom) {
        childTop = childTop + (visibleRect.bottom - currentRect.bottom);
        childBottom = childBottom + (visibleRect.bottom - currentRect.bottom);
      }
      contentView.layout(childLeft, childTop, childRight, childBottom);

      if (currentScale < 1) {
        applyScale(1);
        currentScale = 1;
        committedScale = 1;
      }
    }
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Layout geometry may change here, so the cached rectangles are marked stale.
    needsRecalc = true;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {

    // Only tracks the mode; the result from super decides interception.
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        break;
      case MotionEvent.ACTION_DOWN:
        touchMode = TouchMode.DRAG;
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        touchMode = TouchMode.NONE;
        break;
      default:
        break;
    }

    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    if (touchMode == TouchMode.ZOOM) {
      // getScaleFactor covers the whole pinch because onScale returns false, so it is multiplied
      // with the scale at the pinch's start. Example: committed 1.5 and factor 2 give 3, which is
      // applied; factor 3 gives 4.5, outside 0.8 to 4, so the child keeps its last valid scale.
      float adjustedScale = committedScale * detector.getScaleFactor();
      if (adjustedScale <= 4 && adjustedScale >= .8f) {
        currentScale = adjustedScale;
        applyScale(adjustedScale);
      }
    }

    // Returning false makes the detector keep accumulating the factor from the start of the
    // gesture.
    return false;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    // Leaving DRAG stops onScroll from panning while two fingers pinch; the child edges are
    // refreshed at the same time.
    touchMode = TouchMode.ZOOM;
    if (contentView == null) {
      contentView = getChildAt(0);
    }
    childLeft = contentView.getLeft();
    childTop = contentView.getTop();
    childRight = contentView.getRight();
    childBottom = contentView.getBottom();
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    committedScale = currentScale;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    scaleDetector.onTouchEvent(event);
    gestureDetector.onTouchEvent(event);

    // getAction is compared unmasked, so the pointer-up case matches only when the lifted pointer
    // has index 0.
    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
      snapContentToBounds();
    }

    // Always consumes the event so the rest of the gesture keeps arriving here.
    return true;
  }
}
