package com.calrira.android.interfaces;

import com.google.android.gms.maps.model.LatLng;

/**
 * Requests one page of places around a location: the page after the place at lastDistance km
 * with id lastPlaceId (0 and "-1" for the first page).
 */
public interface IPlacesActivity {

    void getPlaces(LatLng location, int pageNumber, float lastDistance, String lastPlaceId);

}
