/*
 * Declares two no-argument callbacks, one for an added database entry and one for a renamed entry.
 */
package com.lorsabex.hcmobile.plugins.audio;

public interface OnDatabaseChangedListener {
    void onNewDatabaseEntryAdded();

    void onDatabaseEntryRenamed();
}
