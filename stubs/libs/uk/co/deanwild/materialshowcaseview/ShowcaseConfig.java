/*
 * Stand-in for a library no registry here serves (on-screen hints; see
 * MaterialShowcaseSequence). Settings shared by the items of a sequence: the delay before each
 * hint appears and the colour of the mask around it.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    private long delay = 0;
    private int maskColor = 0xDD335075;

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }
}
