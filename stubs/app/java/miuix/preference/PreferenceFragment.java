package miuix.preference;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Stand-in for the maker's miuix PreferenceFragment (the library can't be had): androidx's
 * PreferenceFragmentCompat.
 */
public abstract class PreferenceFragment extends PreferenceFragmentCompat {
}
