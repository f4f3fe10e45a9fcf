package com.evtalix.apk;

import app.battle.MainActivity;

/**
 * Adds nothing of its own; all behavior comes from MainActivity.
 */
public class Primary extends MainActivity {
}
