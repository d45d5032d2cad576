/*
 * Stand-in for the controlP5 GUI library, which no registry we reach serves: a box that flips its
 * state when the mouse is released over it, shows it, and hands it to the sketch's method of its
 * name.
 */
package controlP5;

public class Toggle extends Controller<Toggle> {
  private boolean state;

  Toggle(ControlP5 theControlP5, String theName) {
    super(theControlP5, theName, 0, 0, 100, 20);
    setView((g, t) -> drawBox(g, state ? 0xFF00AAFF : locked ? 0xFF5A5A5A : inside() ? 0xFF0069A0 : 0xFF002D5A));
  }

  public void onRelease() {
    state = !state;
    cp5.fire(name, state);
  }
}
