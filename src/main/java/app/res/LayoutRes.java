/*
 * Holds one int identifier, assigned once by its static initializer.
 */
package app.res;

public abstract class LayoutRes {
  public static final int layoutValue;
  
  static {
    layoutValue = 2131361794;
  }
}
