package com.miui.euicc.core;

/**
 * <p>
 * This interface represent a profile metadata in a general way.
 * </p>
 */
public interface ProfileInfo {
    /**
     * <p>
     * Returns whether the profile is active or not.
     * </p>
     *
     * @return true if active
     */
    boolean isActive();

    /**
     * <p>
     * Returns profile's id.
     * </p>
     *
     * @return profile's id
     */
    String getId();

    /**
     * <p>
     * Returns profile's name.
     * </p>
     *
     * @return profile's name
     */
    String getName();
}
