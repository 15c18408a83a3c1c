/*
 * Copies the nine on/off switches of a Google Map's UI settings (compass, indoor level picker, map
 * toolbar, my-location button, zoom controls and the rotate, scroll, tilt and zoom gestures) into
 * a Bundle and back. saveGoogleMapUiSettings produces the Bundle and restoreGoogleMapUiSettings
 * consumes it, so both must use the same keys. They share only the key constants.
 */
package com.valmelia.booking.lib.utils.googlemap;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;

public class GoogleMapSettingsHelper {

  /**
   * Bundle keys used by both the save and the restore method; renaming one makes the restore read
   * a missing key, which Bundle.getBoolean reports as false.
   */
  private static final String SETTING_COMPASS_ENABLED = "setting_compass_enabled";

  private static final String SETTING_INDOOR_LEVEL_PICKER_ENABLED = "setting_indoor_level_picker_enabled";

  private static final String SETTING_MAP_TOOLBAR_ENABLED = "setting_map_toolbar_enabled";

  private static final String SETTING_MY_LOCATION_BUTTON_ENABLED = "setting_my_location_button_enabled";

  private static final String SETTING_ROTATE_GESTURES_ENABLED = "setting_rotate_gestures_enabled";

  private static final String SETTING_SCROLL_GESTURES_ENABLED = "setting_scroll_gestures_enabled";

  private static final String SETTING_TILT_GESTURES_ENABLED = "setting_tilt_gestures_enabled";

  private static final String SETTING_ZOOM_CONTROLS_ENABLED = "setting_zoom_controls_enabled";

  private static final String SETTING_ZOOM_GESTURES_ENABLED = "setting_zoom_gestures_enabled";

  @NonNull
  public static Bundle saveGoogleMapUiSettings(@NonNull GoogleMap googleMap) {
    UiSettings uiSettings = googleMap.getUiSettings();
    Bundle settingsBundle = new Bundle();
    settingsBundle.putBoolean(SETTING_COMPASS_ENABLED, uiSettings.isCompassEnabled());
    settingsBundle.putBoolean(SETTING_INDOOR_LEVEL_PICKER_ENABLED, uiSettings.isIndoorLevelPickerEnabled());
    settingsBundle.putBoolean(SETTING_MAP_TOOLBAR_ENABLED, uiSettings.isMapToolbarEnabled());
    settingsBundle.putBoolean(SETTING_MY_LOCATION_BUTTON_ENABLED, uiSettings.isMyLocationButtonEnabled());
    settingsBundle.putBoolean(SETTING_ROTATE_GESTURES_ENABLED, uiSettings.isRotateGesturesEnabled());
    settingsBundle.putBoolean(SETTING_SCROLL_GESTURES_ENABLED, uiSettings.isScrollGesturesEnabled());
    settingsBundle.putBoolean(SETTING_TILT_GESTURES_ENABLED, uiSettings.isTiltGesturesEnabled());
    settingsBundle.putBoolean(SETTING_ZOOM_CONTROLS_ENABLED, uiSettings.isZoomControlsEnabled());
    settingsBundle.putBoolean(SETTING_ZOOM_GESTURES_ENABLED, uiSettings.isZoomGesturesEnabled());

    return settingsBundle;
  }

  /**
   * Applies a Bundle produced by saveGoogleMapUiSettings to the map. A null Bundle leaves the map
   * unchanged. A non-null Bundle missing a key turns that control off, because getBoolean defaults
   * to false.
   */
  public static void restoreGoogleMapUiSettings(@NonNull GoogleMap googleMap, @Nullable Bundle settingsBundle) {
    if (settingsBundle != null) {
      UiSettings uiSettings = googleMap.getUiSettings();
      // Runs before the per-gesture setters below, so the saved rotate, scroll, tilt and zoom
      // gesture values are the ones left in effect.
      uiSettings.setAllGesturesEnabled(true);
      uiSettings.setCompassEnabled(settingsBundle.getBoolean(SETTING_COMPASS_ENABLED));
      uiSettings.setIndoorLevelPickerEnabled(settingsBundle.getBoolean(SETTING_INDOOR_LEVEL_PICKER_ENABLED));
      uiSettings.setMapToolbarEnabled(settingsBundle.getBoolean(SETTING_MAP_TOOLBAR_ENABLED));
      uiSettings.setMyLocationButtonEnabled(settingsBundle.getBoolean(SETTING_MY_LOCATION_BUTTON_ENABLED));
      uiSettings.setRotateGesturesEnabled(settingsBundle.getBoolean(SETTING_ROTATE_GESTURES_ENABLED));
      uiSettings.setScrollGesturesEnabled(settingsBundle.getBoolean(SETTING_SCROLL_GESTURES_ENABLED));
      uiSettings.setTiltGesturesEnabled(settingsBundle.getBoolean(SETTING_TILT_GESTURES_ENABLED));
      uiSettings.setZoomControlsEnabled(settingsBundle.getBoolean(SETTING_ZOOM_CONTROLS_ENABLED));
      uiSettings.setZoomGesturesEnabled(settingsBundle.getBoolean(SETTING_ZOOM_GESTURES_ENABLED));
    }
  }
}
