package com.taldedor.player.widget;

/**
 * Marker type with no members.
 */
public interface BandItemMarker {
}
