/*
 * Holds one int identifier, fixed when the class initializes.
 */
package app.res;

public abstract class IdRes {
  public static final int idValue;
  
  static {
    idValue = 2131231215;
  }
}
