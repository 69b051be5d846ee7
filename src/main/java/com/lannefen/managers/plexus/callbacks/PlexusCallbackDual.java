/*
 * Two-value callback: workers return a result together with the EpisodeRow they were given.
 */
package com.lannefen.managers.plexus.callbacks;

public interface PlexusCallbackDual<T, S> {
    void onCallback(T first, S second);
}
