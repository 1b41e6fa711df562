/*
 * Selects the order in which RevealAnimator.create passes its start and end radii.
 */
package com.raldanex.ovoweb.intro.config;

/**
 * Which way a circular reveal runs: REVEAL grows the visible circle until it covers the view,
 * CONCEAL shrinks it back to the start radius.
 */
public enum AnimationConfig {
    REVEAL, CONCEAL
}
