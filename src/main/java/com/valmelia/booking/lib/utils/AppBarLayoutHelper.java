/*
 * Turns an app bar's raw scroll offset into three states and notifies registered listeners only
 * when the state changes. wrap attaches one offset listener for the helper's lifetime. An offset
 * of 0 means EXPANDED, an offset whose magnitude reaches the total scroll range means COLLAPSED,
 * and anything between is IDLE.
 */
package com.valmelia.booking.lib.utils;

import android.support.design.widget.AppBarLayout;

import com.valmelia.booking.lib.utils.AppBarLayoutHelper.StateListener.State;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppBarLayoutHelper {
    /**
     * Starts null, so the first offset callback always notifies, whatever the state.
     */
    private State mCurrentState;

    /**
     * Copy-on-write lets a listener add or remove listeners while onStateChanged is iterating,
     * without a ConcurrentModificationException.
     */
    private List<StateListener> mStateListeners = new CopyOnWriteArrayList<>();

    private AppBarLayoutHelper(AppBarLayout appbar) {
        appbar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> {
            if (offset == 0) {
                if (mCurrentState != State.EXPANDED) {
                    onStateChanged(State.EXPANDED);
                }
            } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                if (mCurrentState != State.COLLAPSED) {
                    onStateChanged(State.COLLAPSED);
                }
            } else {
                if (mCurrentState != State.IDLE) {
                    onStateChanged(State.IDLE);
                }
            }
        });
    }

    public static AppBarLayoutHelper wrap(AppBarLayout appbar) {
        return new AppBarLayoutHelper(appbar);
    }

    private void onStateChanged(State state) {
        mCurrentState = state;
        for (StateListener listener : mStateListeners) {
            listener.onStateChanged(state);
        }
    }

    public void addStateListener(StateListener listener) {
        mStateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        mStateListeners.remove(listener);
    }

    public interface StateListener {
        enum State {
            EXPANDED, COLLAPSED, IDLE
        }

        void onStateChanged(State state);
    }
}
