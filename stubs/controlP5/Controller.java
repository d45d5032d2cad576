/*
 * Stand-in for the controlP5 GUI library, which no registry we reach serves: a rectangle on the
 * sketch that draws through its view and hears the mouse through the hooks below. Its fields are
 * not public, so the sketch's subclasses still see the sketch's own members of the same names.
 */
package controlP5;

import processing.core.PFont;
import processing.core.PGraphics;

public class Controller<T> {
  final ControlP5 cp5;
  final String name;
  final Label caption;
  int x, y, width, height;
  boolean locked, hover;
  private ControllerView<T> view;
  private final Pointer pointer = new Pointer();

  public Controller(ControlP5 theControlP5, String theName, int theX, int theY, int theWidth,
      int theHeight) {
    cp5 = theControlP5;
    name = theName;
    caption = new Label(theName);
    x = theX;
    y = theY;
    width = theWidth;
    height = theHeight;
  }

  @SuppressWarnings("unchecked")
  private T me() {
    return (T) this;
  }

  public T setPosition(int theX, int theY) {
    x = theX;
    y = theY;
    return me();
  }

  public T setSize(int theWidth, int theHeight) {
    width = theWidth;
    height = theHeight;
    return me();
  }

  public T setCaptionLabel(String theText) {
    caption.text = theText;
    return me();
  }

  public T setLabel(String theText) {
    return setCaptionLabel(theText);
  }

  public T setFont(PFont theFont) {
    caption.font = theFont;
    return me();
  }

  /** A locked controller ignores the mouse. */
  public T setLock(boolean theFlag) {
    locked = theFlag;
    return me();
  }

  public Label getCaptionLabel() {
    return caption;
  }

  public T setView(ControllerView<T> theView) {
    view = theView;
    return me();
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public Pointer getPointer() {
    return pointer;
  }

  public boolean inside() {
    int mx = cp5.app.mouseX - x, my = cp5.app.mouseY - y;
    return mx >= 0 && mx < width && my >= 0 && my < height;
  }

  void display(PGraphics g) {
    if (view != null) view.display(g, me());
  }

  void drawBox(PGraphics g, int theColor) {
    g.noStroke();
    g.fill(theColor);
    g.rect(0, 0, width, height);
    caption.draw(g, cp5.font, width, height);
  }

  public void onEnter() {
  }

  public void onLeave() {
  }

  public void onMove() {
  }

  public void onClick() {
  }

  public void onRelease() {
  }

  public void onDrag() {
  }

  public void onScroll(int theSteps) {
  }

  /** The mouse relative to the controller, and its vertical move since the last event. */
  public class Pointer {
    public int x() {
      return cp5.app.mouseX - x;
    }

    public int y() {
      return cp5.app.mouseY - y;
    }

    public int dy() {
      return cp5.dy;
    }
  }
}
