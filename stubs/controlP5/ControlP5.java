/*
 * Stand-in for the controlP5 GUI library, which no registry we reach serves. Written from the
 * sketch's calls only: it draws every controller after the sketch's draw() and hands each mouse
 * event to the controller under the pointer.
 */
package controlP5;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.event.MouseEvent;

public class ControlP5 {
  final PApplet app;
  final ArrayList<Controller<?>> controllers = new ArrayList<Controller<?>>();
  PFont font;
  Controller<?> pressed;
  int lastY, dy;

  public ControlP5(PApplet theApplet) {
    app = theApplet;
    app.registerMethod("draw", this);
    app.registerMethod("mouseEvent", this);
  }

  public void setFont(ControlFont theFont) {
    font = theFont.font;
  }

  public Button addButton(String theName) {
    Button b = new Button(this, theName);
    register(b);
    return b;
  }

  public Toggle addToggle(String theName) {
    Toggle t = new Toggle(this, theName);
    register(t);
    return t;
  }

  public void register(Controller<?> theController) {
    controllers.add(theController);
  }

  public Controller<?> getController(String theName) {
    for (Controller<?> c : controllers) {
      if (c.name.equals(theName)) return c;
    }
    return null;
  }

  public void draw() {
    for (Controller<?> c : controllers) {
      app.pushStyle();
      app.pushMatrix();
      app.translate(c.x, c.y);
      c.display(app.g);
      app.popMatrix();
      app.popStyle();
    }
  }

  public void mouseEvent(MouseEvent e) {
    // The last registered controller is drawn on top, so it takes the event.
    Controller<?> over = null;
    for (Controller<?> c : controllers) {
      if (c.inside()) over = c;
    }
    if (over != null && over.locked) over = null;
    int action = e.getAction();
    // dy is the vertical move since the press or the previous drag.
    if (action == MouseEvent.DRAG) dy = e.getY() - lastY;
    if (action == MouseEvent.PRESS || action == MouseEvent.DRAG) lastY = e.getY();
    if (action == MouseEvent.MOVE || action == MouseEvent.DRAG) {
      for (Controller<?> c : controllers) {
        if (c.inside() != c.hover) {
          c.hover = !c.hover;
          if (c.hover) c.onEnter(); else c.onLeave();
        }
      }
    }
    if (action == MouseEvent.PRESS) {
      pressed = over;
    } else if (action == MouseEvent.DRAG) {
      if (pressed != null) pressed.onDrag();
    } else if (action == MouseEvent.RELEASE) {
      if (over != null && over == pressed) over.onRelease();
      pressed = null;
    } else if (over != null) {
      if (action == MouseEvent.MOVE) over.onMove();
      if (action == MouseEvent.CLICK) over.onClick();
      if (action == MouseEvent.WHEEL) over.onScroll(e.getCount());
    }
  }

  /**
   * Calls the sketch's public method of the controller's name, with no argument or with the
   * toggle's state.
   */
  void fire(String theName, Object... theArgs) {
    Class<?>[] types = new Class<?>[theArgs.length];
    for (int i = 0; i < theArgs.length; i++) types[i] = boolean.class;
    try {
      app.getClass().getMethod(theName, types).invoke(app, theArgs);
    } catch (NoSuchMethodException e) {
      // The sketch has no handler of this name.
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }
}
