/*
 * Stand-in for the controlP5 GUI library, which no registry we reach serves: a box that calls the
 * sketch's method of its name when the mouse is released over it.
 */
package controlP5;

public class Button extends Controller<Button> {

  Button(ControlP5 theControlP5, String theName) {
    super(theControlP5, theName, 0, 0, 100, 20);
    setView((g, b) -> drawBox(g, inside() ? 0xFF0069A0 : 0xFF002D5A));
  }

  public void onRelease() {
    cp5.fire(name);
  }
}
