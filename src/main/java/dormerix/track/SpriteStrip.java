/*
 * One GradientRenderer strip: its width, row images or a packed RGB color.
 */
package dormerix.track;

import javax.microedition.lcdui.Image;

final class SpriteStrip {
    public int width;
    public Image[] images;
    public int color;
}
