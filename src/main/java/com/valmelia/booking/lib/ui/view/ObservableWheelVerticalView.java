/*
 * Vertical spinner wheel that also publishes its current item as an RxJava Observable, emitting
 * from the setCurrentItem override.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import antistatic.spinnerwheel.WheelVerticalView;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ObservableWheelVerticalView extends WheelVerticalView {

    /**
     * A PublishSubject replays nothing, so subscribers see only changes made after they subscribe.
     */
    PublishSubject<Integer> currentItemSubject = PublishSubject.create();

    public ObservableWheelVerticalView(Context context) {
        super(context);
    }

    public ObservableWheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWheelVerticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Observable<Integer> getCurrentItemObservable() {
        return currentItemSubject.asObservable();
    }

    @Override
    public void setCurrentItem(int index, boolean animated) {
        super.setCurrentItem(index, animated);
        // Emits the item the wheel reports after the superclass call, not the requested index.
        currentItemSubject.onNext(getCurrentItem());
    }
}
