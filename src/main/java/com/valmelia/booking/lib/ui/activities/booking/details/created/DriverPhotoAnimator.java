package com.valmelia.booking.lib.ui.activities.booking.details.created;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

/**
 * Zooms the driver photo from its thumbnail to the whole container and back. The expanded image
 * is expected to fill the container and to be hidden until zoomed.
 */
public class DriverPhotoAnimator {
    private static final long DURATION = 300;

    private final View container;
    private boolean photoExpanded;

    public DriverPhotoAnimator(View container) {
        this.container = container;
    }

    public boolean isPhotoExpanded() {
        return photoExpanded;
    }

    public void zoomImageFromThumb(ImageView thumb, ImageView expanded) {
        photoExpanded = true;
        // Cancelling runs a pending collapse's end action, so it goes before the new state is set.
        expanded.animate().cancel();
        applyThumbBounds(thumb, expanded);
        expanded.setVisibility(View.VISIBLE);
        thumb.setAlpha(0f);
        expanded.animate()
                .translationX(0).translationY(0).scaleX(1).scaleY(1)
                .setDuration(DURATION)
                .start();
        // A tap on the expanded photo closes it, as back does.
        expanded.setOnClickListener(v -> collapsePhoto(thumb, expanded));
    }

    public void collapsePhoto(ImageView thumb, ImageView expanded) {
        photoExpanded = false;
        expanded.setOnClickListener(null);
        expanded.animate().cancel();
        Rect thumbBounds = getThumbBounds(thumb);
        expanded.animate()
                .translationX(thumbBounds.left).translationY(thumbBounds.top)
                .scaleX(getScaleX(thumbBounds)).scaleY(getScaleY(thumbBounds))
                .setDuration(DURATION)
                .withEndAction(() -> {
                    expanded.setVisibility(View.GONE);
                    thumb.setAlpha(1f);
                })
                .start();
    }

    private void applyThumbBounds(ImageView thumb, ImageView expanded) {
        Rect thumbBounds = getThumbBounds(thumb);
        expanded.setPivotX(0);
        expanded.setPivotY(0);
        expanded.setTranslationX(thumbBounds.left);
        expanded.setTranslationY(thumbBounds.top);
        expanded.setScaleX(getScaleX(thumbBounds));
        expanded.setScaleY(getScaleY(thumbBounds));
    }

    /**
     * The thumbnail's rectangle relative to the container's top left corner.
     */
    private Rect getThumbBounds(View thumb) {
        Rect thumbBounds = new Rect();
        Point containerOffset = new Point();
        thumb.getGlobalVisibleRect(thumbBounds);
        container.getGlobalVisibleRect(new Rect(), containerOffset);
        thumbBounds.offset(-containerOffset.x, -containerOffset.y);
        return thumbBounds;
    }

    private float getScaleX(Rect thumbBounds) {
        return container.getWidth() == 0 ? 0 : (float) thumbBounds.width() / container.getWidth();
    }

    private float getScaleY(Rect thumbBounds) {
        return container.getHeight() == 0 ? 0 : (float) thumbBounds.height() / container.getHeight();
    }
}
