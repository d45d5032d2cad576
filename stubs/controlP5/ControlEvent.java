/*
 * Stand-in for the controlP5 GUI library, which no registry we reach serves: the type that the
 * sketch's controlEvent(ControlEvent) takes.
 */
package controlP5;

public class ControlEvent {
}
