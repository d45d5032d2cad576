/*
 * Stand-in for the controlP5 GUI library, which no registry we reach serves: the font that
 * ControlP5.setFont makes the default for captions.
 */
package controlP5;

import processing.core.PFont;

public class ControlFont {
  final PFont font;

  public ControlFont(PFont theFont) {
    font = theFont;
  }
}
