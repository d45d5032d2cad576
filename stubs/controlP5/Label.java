/*
 * Stand-in for the controlP5 GUI library, which no registry we reach serves: a controller's
 * caption, drawn in its own font or the ControlP5 default.
 */
package controlP5;

import processing.core.PConstants;
import processing.core.PFont;
import processing.core.PGraphics;

public class Label {
  String text;
  PFont font;
  int alignX = PConstants.LEFT;
  int alignY = PConstants.CENTER;

  Label(String theText) {
    text = theText;
  }

  public Label align(int theX, int theY) {
    alignX = theX;
    alignY = theY;
    return this;
  }

  void draw(PGraphics g, PFont theDefault, int w, int h) {
    PFont f = font != null ? font : theDefault;
    if (f != null) g.textFont(f);
    g.fill(255);
    g.textAlign(alignX, alignY);
    float tx = alignX == PConstants.CENTER ? w / 2f : alignX == PConstants.RIGHT ? w - 8 : 8;
    float ty = alignY == PConstants.CENTER ? h / 2f : alignY == PConstants.BOTTOM ? h - 8 : 8;
    g.text(text, tx, ty);
  }
}
