/*
 * Stand-in for a library no registry here serves (an image slider; see SliderView).
 * How the page indicator moves between pages. The stand-in's indicator just jumps.
 */
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    NONE,
    WORM
}
