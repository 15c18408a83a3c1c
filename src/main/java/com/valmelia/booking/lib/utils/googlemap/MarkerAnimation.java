/*
 * Moves a map marker in a straight line between its current and a target position over a given
 * time, stepping on a Handler about sixty times per second. A marker whose tag is an
 * AnimatedMarkerTag is flagged while it moves, so a second request for it is ignored until the
 * first finishes. animateRotatingCarMarker starts such a move and, on the same Handler, schedules
 * a rotation of the marker to a bearing for when the move's duration has passed.
 */
package com.valmelia.booking.lib.utils.googlemap;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.TimeUnit;

public class MarkerAnimation {

  public static void animateMarker(final Handler mHandler, final Marker marker, final LatLng
      toPosition, final long duration) {
    // Only markers tagged with an AnimatedMarkerTag get the busy flag; other markers can have
    // several overlapping animations.
    final AnimatedMarkerTag animatedMarkerTag = (marker.getTag() instanceof AnimatedMarkerTag) ?
        (AnimatedMarkerTag) marker.getTag() : null;

    if (animatedMarkerTag != null) {
      if (animatedMarkerTag.isAnimated()) {
        return;
      }

      animatedMarkerTag.setAnimated(true);
    }

    // Frame delay: 1000 ms / 60 in long arithmetic gives 16 ms between steps.
    final int ANIMATE_SPEED_MS = (int) (TimeUnit.SECONDS.toMillis(1L) / 60L);
    final long start = SystemClock.uptimeMillis();
    final LatLng startLatLng = marker.getPosition();
    final Interpolator interpolator = new LinearInterpolator();

    mHandler.post(new Runnable() {
      @Override
      public void run() {
        long elapsed = SystemClock.uptimeMillis() - start;
        // Fraction of the duration elapsed, clamped to 1 below; for example, a duration of 1000 ms
        // with 500 ms elapsed gives t = 0.5.
        float t = interpolator.getInterpolation((float) elapsed / duration);
        if (t > 1) {
          t = 1;
        }

        // Linear blend of start and target: at t = 0.5, a move from longitude 10.0 to 12.0 gives
        // 11.0. Latitude is blended the same way.
        double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
        double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
        marker.setPosition(new LatLng(lat, lng));

        if (t < 1.0) {
          // Re-posts this same Runnable, which keeps the captured start time and start position,
          // until t reaches 1.
          mHandler.postDelayed(this, ANIMATE_SPEED_MS);
        } else {
          // animation finished, the marker may be animated again
          if (animatedMarkerTag != null) {
            animatedMarkerTag.setAnimated(false);
          }
        }
      }
    });
  }

  /**
   * The rotation is applied only at the end of the move, after duration milliseconds. The rotation
   * is scheduled even when animateMarker returns early because the marker is already moving.
   */
  public static void animateRotatingCarMarker(final Handler mHandler, final Marker marker, final LatLng
      toPosition, long duration, final float bearing) {
    // A target equal to the current position does nothing, including no rotation.
    if ((marker.getPosition().latitude == toPosition.latitude) && (marker.getPosition().longitude
        == toPosition.longitude)) return;

    MarkerAnimation.animateMarker(mHandler, marker, toPosition, duration);

    Runnable animationEndAction = () -> marker.setRotation(bearing);

    // Posts tagged with this marker as the token are removed, which cancels a rotation still
    // pending from an earlier call. The movement Runnables are posted without a token and are not
    // affected.
    mHandler.removeCallbacksAndMessages(marker);
    mHandler.postAtTime(animationEndAction, marker, SystemClock.uptimeMillis() + duration);
  }

}
