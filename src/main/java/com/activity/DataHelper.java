package com.activity;

/**
 * Held by the exhibitor list's adapter (ExhibitorListFragment) but never asked for anything: the
 * code only creates it, so it has no members.
 */
public class DataHelper {
}
