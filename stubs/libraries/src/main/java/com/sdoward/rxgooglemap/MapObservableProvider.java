// Stand-in for rxgooglemaps' MapObservableProvider (com.sdoward:rxgooglemaps is not served here), over the Maps stand-in.
package com.sdoward.rxgooglemap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import rx.Emitter;
import rx.Observable;

public class MapObservableProvider {
    private final Observable<GoogleMap> mapReadyObservable;
    private final Observable<CameraPosition> cameraIdleObservable;

    public MapObservableProvider(SupportMapFragment mapFragment) {
        mapReadyObservable = Observable.create(emitter -> mapFragment.getMapAsync(map -> {
            emitter.onNext(map);
            emitter.onCompleted();
        }), Emitter.BackpressureMode.LATEST);
        cameraIdleObservable = mapReadyObservable.flatMap(map -> Observable.<CameraPosition>create(emitter -> {
            map.setOnCameraIdleListener(() -> emitter.onNext(map.getCameraPosition()));
            emitter.setCancellation(() -> map.setOnCameraIdleListener(null));
        }, Emitter.BackpressureMode.LATEST));
    }

    /** Emits the map once it is ready, then completes. */
    public Observable<GoogleMap> getMapReadyObservable() {
        return mapReadyObservable;
    }

    /** Emits the camera position each time the camera comes to rest. */
    public Observable<CameraPosition> getCameraIdleObservable() {
        return cameraIdleObservable;
    }
}
