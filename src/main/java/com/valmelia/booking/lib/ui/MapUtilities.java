/*
 * Supplies vehicle marker icons and headings for maps, and applies a fixed setup to full-screen
 * Google maps. The constructor starts a background download of a car image from Firebase Storage
 * into carIcon. While that field is null, the bundled ic_vehicle drawable is used instead. Once
 * the field is set, getVehicleMarkerIcon mirrors the image for headings of 180 or more, and
 * getFixedHeading clamps headings by the configured minimum angle.
 */
package com.valmelia.booking.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.inject.Inject;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.RxHelper;

import rx.Observable;
import rx.schedulers.Schedulers;

public class MapUtilities {

    private static final String CAR_ICON_REFERENCE = "carImage.png";

    private Context context;
    private BookingPropertiesProvider bookingPropertiesProvider;
    private Bitmap carIcon;

    @Inject
    public MapUtilities(Context context, BookingPropertiesProvider bookingPropertiesProvider) {
        this.context = context;
        this.bookingPropertiesProvider = bookingPropertiesProvider;

        // The path is "<firebase_reference>/carImage.png", with firebase_reference read from
        // Configuration and defaulting to an empty string.
        StorageReference reference = FirebaseStorage.getInstance().getReference().child(String.format("%1$s/%2$s", Configuration.getInstance().getString("firebase_reference", ""), CAR_ICON_REFERENCE));

        // Runs on the io scheduler, and the result is written into carIcon there; a failed
        // download leaves carIcon null, so the fallback drawable stays in use.
        Observable.fromCallable(() -> {
            // The bundled drawable is decoded only to learn its size, so the downloaded image is
            // requested at the same width and height as the fallback icon.
            Bitmap defaultIconBitmap = Utilities.getBitmapFromDrawable(ContextCompat.getDrawable(context, R.drawable.ic_vehicle));
            return Glide.with(context)
                    .asBitmap()
                    .load(reference)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .submit(defaultIconBitmap.getWidth(), defaultIconBitmap.getHeight())
                    .get();
        }).subscribeOn(Schedulers.io())
                .subscribe(icon -> carIcon = icon, error -> RxHelper.emptyOnError());
    }

    private static Bitmap flipBitmapHorizontally(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Scaling x by -1 around the centre mirrors the image left to right; the pivot uses
        // integer halves of the width and height.
        matrix.postScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @NonNull
    public BitmapDescriptor getVehicleMarkerIcon(float heading) {
        // Only the downloaded image is ever mirrored, never the fallback drawable. With carIcon
        // loaded, heading 200 gives a mirrored icon and heading 90 does not.
        boolean shouldBeFlipped = !(heading < 180) && carIcon != null;
        return BitmapDescriptorFactory.fromBitmap(shouldBeFlipped ? flipBitmapHorizontally(getVehicleIcon()) : getVehicleIcon());
    }

    @NonNull
    private Bitmap getVehicleIcon() {
        return carIcon != null ? carIcon : Utilities.getBitmapFromDrawable(ContextCompat.getDrawable(context, R.drawable.ic_vehicle));
    }

    public static void setUpFullscreenMap(Context context, GoogleMap map) {
        map.setPadding(
                0,
                (int) context.getResources().getDimension(R.dimen.fullscreen_map_padding),
                0,
                (int) context.getResources().getDimension(R.dimen.fullscreen_map_padding));
        map.setIndoorEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
    }

    /**
     * Keeps the heading at least minAngle away from the horizontal within its half of the circle.
     * Headings above 180 are clamped to [180+minAngle, 360-minAngle], all others to [minAngle,
     * 180-minAngle]. With minAngle 30, 200 becomes 210, 10 becomes 30, and exactly 180 counts as
     * the lower half and becomes 150.
     */
    public static double getAdjustedForMinAngleHeading(double heading, double minAngle) {
        double offset = heading > 180 ? 180 : 0;
        double minHeading = offset + minAngle;
        double maxHeading = offset + 180 - minAngle;

        if (heading < minHeading) {
            heading = minHeading;
        } else if (heading > maxHeading) {
            heading = maxHeading;
        }
        return heading;
    }

    /**
     * Clamping applies only once the custom image is loaded; otherwise the heading passes through
     * unchanged. The Double is unboxed, so a null heading throws NullPointerException.
     */
    public float getFixedHeading(Double heading) {
        if (carIcon != null) {
            return (float) getAdjustedForMinAngleHeading(heading, bookingPropertiesProvider.getCustomCarIconMinAngle());
        }
        return heading.floatValue();
    }
}
