/*
 * Static helpers shared across the app: thin wrappers over commons-lang and commons-collections
 * checks, enum lookups by reflection or by name, recursive walks over view trees, keyboard,
 * theme-attribute and layout helpers, dp-to-pixel conversion, MD5 hex hashing, and intents for
 * dialing, browsing and sharing. The methods keep no state beyond the log tag, but several chain
 * together. lookupEnumBy compares values through safeEquals, and getFirst tests through
 * isNullOrEmpty. setVisibilityToggle routes button clicks into togglePasswordVisibility, which
 * then calls placeCursorAtEnd. openCallScreen passes a formatted phone string through
 * launchCallIntent.
 */
package com.valmelia.booking.lib.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;
import com.valmelia.booking.lib.utils.rx.Transformers;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Silences deprecation warnings for calls such as removeGlobalOnLayoutListener in
 * layoutViewOverOther and uses of the deprecated wrappers in this class.
 */
@SuppressWarnings("deprecation")
public class Utilities {
    /**
     * Used only for the warnings logged when reflective enum lookup fails.
     */
    private static final String TAG = StringUtilities.tag(Utilities.class);

    /**
     * @deprecated use {@link CollectionUtils#isEmpty(Collection)}
     * @see CollectionUtils#isEmpty(Collection)
     */
    @Deprecated
    public static boolean isNullOrEmpty(Collection o) {
        // A null collection counts as empty, so callers need no separate null check.
        return CollectionUtils.isEmpty(o);
    }

    /**
     * @deprecated use {@link ArrayUtils#isEmpty(Object[] o)}
     * @see ArrayUtils#isEmpty(Object[] o)
     */
    @Deprecated
    public static boolean isNullOrEmpty(Object[] o) {
        return ArrayUtils.isEmpty(o);
    }

    /**
     * @deprecated use {@link CollectionUtils#size(Object)}
     * @see CollectionUtils#size(Object)
     */
    @Deprecated
    public static int size(Collection c) {
        // A null collection yields 0 rather than throwing.
        return CollectionUtils.size(c);
    }

    public static <T> List<T> asList(T... objects) {
        // The list is fixed-size and backed by the varargs array, so add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(objects);
    }

    /**
     * Returns enum value by field
     *
     * @param enumClazz enum class in which need get value
     * @param fieldName name of field by which need lookup
     * @param value     value of field by which need lookup
     * @param <T>       type of enum class
     * @return right enum value
     */
    @Deprecated
    public static <T extends Enum> T lookupEnumBy(Class<T> enumClazz, String fieldName, Object value) {
        // Stays null when no constant matches, when the field does not exist, or when reflection
        // fails.
        T result = null;
        try {
            Field field = enumClazz.getDeclaredField(fieldName);
            // Enum fields are usually private, and without this call field.get would throw
            // IllegalAccessException for them.
            field.setAccessible(true);

            T[] enumInstances = enumClazz.getEnumConstants();
            // The first declared constant whose field equals value wins, so duplicate field values
            // resolve to the earliest constant; a null value matches a constant whose field is
            // null.
            for (T enumInstance : enumInstances) {
                Object fieldValue = field.get(enumInstance);
                if (safeEquals(value, fieldValue)) {
                    result = enumInstance;
                    break;
                }
            }
        } catch (NoSuchFieldException e) {
            // A missing field is only logged as a warning, and the caller receives null instead of
            // an exception.
            ApplicationLog.w(TAG, "error", e);
        } catch (IllegalAccessException e) {
            ApplicationLog.w(TAG, "error", e);
        }

        return result;
    }

    /**
     * Returns enum value by enum name
     *
     * @param enumClazz enum class in which need get value
     * @param enumName  enum name
     * @param <T>       type of enum class
     * @return enum value
     */
    @Deprecated
    public static <T extends Enum> T lookupEnumByName(Class<T> enumClazz, String enumName) {
        // A null or empty name returns null before Enum.valueOf, which would otherwise throw.
        if (StringUtilities.isNullOrEmpty(enumName)) {
            return null;
        }

        // Throws IllegalArgumentException - if there is not an enum with the specified value.
        // Throws NullPointerException - if the enum class or the name is null.
        // We also catch IllegalArgumentException in case when app tries to fetch enum for incorrect type
        try {
            // Matching is exact and case-sensitive on the constant name, so "active" does not find
            // ACTIVE and returns null through the catch.
            return (T) Enum.valueOf(enumClazz, enumName);
        } catch (NullPointerException | IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * @deprecated use {@link ObjectUtils#equals(Object, Object)}
     * @see ObjectUtils#equals(Object, Object)
     */
    @Deprecated
    public static boolean safeEquals(@Nullable Object o1, @Nullable Object o2) {
        return ObjectUtils.equals(o1, o2);
    }

    /**
     * Checks that target object is in given list of objects
     * NOTE: Objects will be compared with equals method
     *
     * @param target  target object
     * @param objects objects array by which target will be verified
     * @param <T>     should implement {@link Object#equals(Object)} method
     * @return true if target in objects, otherwise false
     * @deprecated use {@link ArrayUtils#contains(Object[], Object)}
     * @see ArrayUtils#contains(Object[], Object)
     */
    @Deprecated
    public static <T> boolean in(T target, T... objects) {
        return ArrayUtils.contains(objects, target);
    }

    /**
     * Set enabled states to the group of view's
     */
    public static void setViewGroupEnabled(ViewGroup viewGroup, boolean enabled) {
        // Only descendants change; the passed group keeps its own enabled state. Nested groups are
        // set first and then descended into.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                setViewGroupEnabled((ViewGroup) view, enabled);
            }
        }
    }

    /**
     * Sets clickable states to the group of views
     */
    public static void setViewGroupClickable(ViewGroup viewGroup, boolean clickable) {
        // Like setViewGroupEnabled, the root group itself is left untouched and every descendant
        // at any depth is updated.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            view.setClickable(clickable);
            if (view instanceof ViewGroup) {
                setViewGroupClickable((ViewGroup) view, clickable);
            }
        }
    }

    /**
     * Hide the soft keyboard
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            // Check if no view has focus:
            View view = activity.getCurrentFocus();
            // Hiding needs the focused view's window token; with no focused view nothing is done.
            if (view != null) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Unlike hideKeyboard there is no null guard, so a null activity throws.
     */
    public static void showKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            // The focus request and the show call run on the view's queue 100 ms later, after the
            // current work on that queue has finished.
            view.postDelayed(() -> {
                view.requestFocus();
                inputMethodManager.showSoftInput(view, 0);
            }, 100);
        } else {
            // With no focused view there is no target for showSoftInput, so the keyboard is
            // toggled in forced mode instead.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static int limit(int num, int min, int max) {
        // Clamps num into [min, max]: limit(15, 0, 10) gives 10 and limit(-3, 0, 10) gives 0. If
        // min exceeds max, min wins: limit(5, 10, 0) gives 10.
        return Math.max(min, Math.min(num, max));
    }

    public static int getResourceIdByAttrId(Context context, int attrId) {
        TypedValue value = new TypedValue();
        int[] attr = new int[]{attrId};
        // Resolves the one attribute against the context's theme; index 0 of the TypedArray
        // corresponds to the single entry in attr.
        TypedArray a = context.obtainStyledAttributes(value.data, attr);

        // Returns -1 when the attribute is unset or does not reference a resource; recycle must
        // follow every obtainStyledAttributes call.
        int resId = a.getResourceId(0, -1);
        a.recycle();
        return resId;
    }

    public static boolean getBooleanAttr(Context context, int attrId, boolean defValue) {
        TypedValue value = new TypedValue();
        int[] attr = new int[]{attrId};
        TypedArray a = context.obtainStyledAttributes(value.data, attr);

        // defValue is returned when the theme does not define the attribute.
        boolean result = a.getBoolean(0, defValue);
        a.recycle();
        return result;
    }

    public static <T> List<T> symmetricSubtraction(Collection<T> newCol, Collection<T> oldCol, Comparator<T> comparator) {
        // Returns the union deduplicated and sorted by the comparator, not a difference. For
        // example, old [1, 2] and new [2, 3] give [1, 2, 3]. Because oldCol is added first and
        // TreeSet.add keeps an existing equal element, the old instance survives a tie. A null
        // collection throws from addAll.
        TreeSet<T> set = new TreeSet<>(comparator);
        set.addAll(oldCol);
        set.addAll(newCol);
        return new ArrayList<T>(set);
    }

    /**
     * @return first element from list or null
     */
    public static <T> T getFirst(List<T> list) {
        // A null or empty list gives null, which callers cannot tell apart from a list whose first
        // element is null.
        if (isNullOrEmpty(list)) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public static int px(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses the context's metrics and rounds: 10 dp at density 2.625 is 26.25, which becomes
        // 26; 1.5 dp becomes 4.
        float px = dp * (displayMetrics.density);

        return Math.round(px);
    }

    public static int dpToPx(float dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Uses system metrics and truncates instead of rounding: 1.5 dp at density 2.625 is
        // 3.9375, which becomes 3, whereas px gives 4.
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    /**
     * getting MD5 hash
     * @param s
     * @return encoded hashstring
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // Hashes the bytes of the platform default charset; a null s throws
            // NullPointerException, which is not caught.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 becomes "ff".
                // Values below 16 are left-padded, so 10 becomes "0a", and the 16-byte digest
                // yields 32 hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; callers then get an empty string, not null.
        return "";
    }

    public static int safeLongToInt(long n) {
        // Saturates instead of wrapping: 3,000,000,000L becomes 2147483647, and values below the
        // int range become Integer.MIN_VALUE.
        long mn = Math.min(Integer.MAX_VALUE, n);
        return (int) Math.max(mn, Integer.MIN_VALUE);
    }

    /**
     * @deprecated use {@link BooleanUtils#isTrue(Boolean)}
     * @see BooleanUtils#isTrue(Boolean)
     */
    @Deprecated
    public static boolean isTrue(Boolean bool) {
        return BooleanUtils.isTrue(bool);
    }

    public static void setViewDimensions(View view, Activity activity, float widthRatio, float heightRatio) {
        Rect rect = new Rect();
        Window window = activity.getWindow();
        // The visible display frame leaves out areas covered by system decorations such as the
        // status bar. With 1080 px of visible width and widthRatio 0.8, the minimum width is 864
        // px. Only minimums are set, so the view may still grow larger.
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int availableWidth = rect.width();
        int availableHeight = rect.height();
        view.setMinimumWidth((int) (availableWidth * widthRatio));
        view.setMinimumHeight((int) (availableHeight * heightRatio));
    }

    public static boolean backStackIdExists(FragmentActivity activity, String id) {
        boolean exists = false;

        // Scans every entry without stopping early and skips unnamed entries; the result is true
        // if any entry's name equals id.
        for (int i = 0; i < activity.getSupportFragmentManager().getBackStackEntryCount(); i++) {
            if (activity.getSupportFragmentManager().getBackStackEntryAt(i).getName() != null) {
                if (activity.getSupportFragmentManager().getBackStackEntryAt(i).getName().equals(id)) {
                    exists = true;
                }
            }
        }

        return exists;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void addTransition(ViewGroup viewGroup) {
        // Animates the layout changes made to the group during the next frame; the changes must be
        // applied after this call to be animated.
        TransitionManager.beginDelayedTransition(viewGroup);
    }

    @NonNull
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // Sizes the bitmap from the drawable's intrinsic size. Drawables without one report -1,
        // and createBitmap then throws IllegalArgumentException.
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    public static void setEditTextMaxLength(EditText editText, int length) {
        // Replaces every filter already set on the field, not just a previous length filter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public static List<View> getViewsByTag(ViewGroup root, @NonNull String tag) {
        List<View> views = new ArrayList<>();

        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                // Depth-first: matches inside a nested group are added before the group itself,
                // and the root is never tested.
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object childTag = child.getTag();
            // Calling equals on the non-null tag lets children without a tag be compared without a
            // null check.
            if (tag.equals(childTag)) {
                views.add(child);
            }
        }

        return views;
    }

    public static Bitmap getBitmapFromDrawable(Context context, @DrawableRes int drawableId) {
        Drawable d = ContextCompat.getDrawable(context, drawableId);
        // A BitmapDrawable's bitmap is returned directly; other drawables are rasterized through
        // the overload above.
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        } else {
            return Utilities.getBitmapFromDrawable(d);
        }
    }

    public static void launchCallIntent(Context context, String phone) {
        // The string is parsed as-is, so it must already carry a scheme such as "tel:", unlike
        // callPhoneNumber, which adds one.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
        context.startActivity(intent);
    }

    public static void launchWebLinkIntent(Context context, String url) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(url));
        context.startActivity(webIntent);
    }

    public static void launchShareIntent(Context context, String shareMessage) {
        // The ACTION_VIEW given here is overwritten by ACTION_SEND on the next line.
        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        shareIntent.setType("text/plain");
        context.startActivity(shareIntent);
    }

    public static void openCallScreen(Context context) {
        // Whatever getMessageWithPhone returns is used verbatim as the dial URI.
        Utilities.launchCallIntent(context, FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().getMessageWithPhone(R.string.not_localize_info_phone_raw));
    }

    public static void togglePasswordVisibility(EditText passwordEditText, ImageButton visibilityToggleButton) {
        // The flag is true while a transformation masks the text. In that case masking is removed
        // and the button is activated; otherwise masking is restored and the button deactivated.
        // Activated therefore means the text is shown.
        final boolean isPasswordVisible = passwordEditText.getTransformationMethod() != null;

        passwordEditText.setTransformationMethod(isPasswordVisible ? null : PasswordTransformationMethod.getInstance());
        // Moves the cursor to the end after the transformation is swapped.
        Utilities.placeCursorAtEnd(passwordEditText);

        visibilityToggleButton.setActivated(isPasswordVisible);
    }

    public static void placeCursorAtEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    public static void setVisibilityToggle(EditText editText, ImageButton button) {
        // Each click that passes through Transformers.applySingleClick flips the field's masking
        // and the button state.
        RxView.clicks(button)
                .compose(Transformers.applySingleClick())
                .subscribe(aVoid -> Utilities.togglePasswordVisibility(editText, button));
    }

    public static <T> int indexOf(Collection<T> collection, Predicate<T> predicate) {
        int index = 0;

        // The index follows the collection's iteration order, and -1 means no element satisfied
        // the predicate.
        for (T element : collection) {
            if (predicate.evaluate(element)) {
                return index;
            } else {
                index++;
            }
        }

        return -1;
    }

    public static long diff(Date a, Date b) {
        // Absolute difference in milliseconds, so the argument order does not matter.
        return Math.abs(a.getTime() - b.getTime());
    }

    public static boolean isPermissionGranted(@NonNull int[] grantResults) {
        // Only the first result is checked; an empty array, as returned for an interrupted
        // request, counts as not granted.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static void callPhoneNumber(Context context, String phoneNumber) {
        // Adds the tel: scheme itself, so a bare number works here but not with launchCallIntent.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    public static void layoutViewOverOther(View bottomView, View topView) {
        bottomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so that resizing topView does not fire it
                // again; it runs once, after bottomView's first layout pass.
                bottomView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Copies bottomView's laid-out size into topView's existing layout params, which
                // only take effect through the requestLayout below.
                topView.getLayoutParams().height = bottomView.getHeight();
                topView.getLayoutParams().width = bottomView.getWidth();
                topView.requestLayout();
            }
        });
    }

}
