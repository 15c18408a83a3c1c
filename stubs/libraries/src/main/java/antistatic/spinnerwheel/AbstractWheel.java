// Stand-in for android-spinnerwheel's AbstractWheel (not served here).
package antistatic.spinnerwheel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

/**
 * A column showing the current item between its neighbours. A drag moves by as many items as it covers, a tap on a
 * neighbour selects it; each change of the current item goes to the changing listeners.
 */
public abstract class AbstractWheel extends LinearLayout {
    private static final int VISIBLE_ITEMS = 3;
    private static final float NEIGHBOUR_ALPHA = .4f;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final int touchSlop;
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private float downY;

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setGravity(Gravity.CENTER);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        showItems();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** An index out of range wraps round on a cyclic wheel and is ignored on any other. */
    public void setCurrentItem(int index, boolean animated) {
        // The animated flag is ignored in this stub, which always jumps straight to the item; the
        // library scrolls the wheel to it when the flag is true.
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        if (index != currentItem) {
            int oldValue = currentItem;
            currentItem = index;
            showItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, oldValue, index);
            }
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        showItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private int itemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    private void showItems() {
        removeAllViews();
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = cyclic ? ((currentItem + offset) % count + count) % count : currentItem + offset;
            boolean exists = index >= 0 && index < count;
            View item = viewAdapter.getItem(exists ? index : 0, null, this);
            item.setVisibility(exists ? VISIBLE : INVISIBLE);
            item.setAlpha(offset == 0 ? 1 : NEIGHBOUR_ALPHA);
            addView(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && getChildCount() > 0) {
            // The current item changes only when the finger lifts, by a whole number of item
            // heights, whereas the library scrolls the wheel under the finger and flings it on.
            float dy = event.getY() - downY;
            int middle = getChildCount() / 2;
            int steps = 0;
            if (Math.abs(dy) > touchSlop) {
                steps = -Math.round(dy / Math.max(1, getChildAt(middle).getHeight()));
            } else {
                // A tap on a neighbour selects it in this stub; the library does not select the
                // item but reports it to its clicking listeners.
                for (int i = 0; i < getChildCount(); i++) {
                    if (event.getY() >= getChildAt(i).getTop() && event.getY() < getChildAt(i).getBottom()) {
                        steps = i - middle;
                    }
                }
            }
            int target = currentItem + steps;
            setCurrentItem(cyclic ? target : Math.max(0, Math.min(itemsCount() - 1, target)), true);
        }
        return true;
    }
}
