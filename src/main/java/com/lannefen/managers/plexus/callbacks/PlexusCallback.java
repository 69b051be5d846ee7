/*
 * Callback through which a background worker delivers a single result.
 */
package com.lannefen.managers.plexus.callbacks;

public interface PlexusCallback<T> {
    void onCallback(T value);
}
