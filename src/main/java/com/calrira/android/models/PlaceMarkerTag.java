/*
 * Ties a marker to a place, to the place's position in a list and to a type of available,
 * unavailable or reserved. All three are set in the constructor and only read afterwards.
 */
package com.calrira.android.models;

import com.calrira.android.server.models.PlaceLite;

public class PlaceMarkerTag {

    private int positionInList;
    private MARKER_TYPE marker_type;
    private PlaceLite placeLite;

    public PlaceMarkerTag(int positionInList, MARKER_TYPE marker_type, PlaceLite placeLite) {
        this.positionInList = positionInList;
        this.marker_type = marker_type;
        this.placeLite = placeLite;
    }

    public PlaceLite getPlaceLite() {
        return placeLite;
    }

    public int getPositionInList() {
        return positionInList;
    }

    public MARKER_TYPE getMarker_type() {
        return marker_type;
    }

    public enum MARKER_TYPE {
        AVAILABLE,
        UNAVAILABLE,
        RESERVED
    }
}
