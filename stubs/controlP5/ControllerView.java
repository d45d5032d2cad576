/*
 * Stand-in for the controlP5 GUI library, which no registry we reach serves: draws a controller
 * every frame, with the graphics translated to the controller's position.
 */
package controlP5;

import processing.core.PGraphics;

public interface ControllerView<T> {
  void display(PGraphics theGraphics, T theController);
}
