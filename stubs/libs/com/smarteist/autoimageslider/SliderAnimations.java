/*
 * Stand-in for a library no registry here serves (an image slider; see SliderView).
 * How pages move when they change. The stand-in always slides them plainly.
 */
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
