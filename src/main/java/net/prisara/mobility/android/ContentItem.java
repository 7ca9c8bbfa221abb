package net.prisara.mobility.android;

/**
 * Marker type for adapter rows. Each row wrapper casts it to its own concrete item class.
 */
public interface ContentItem {
}
