/*
 * Holds four int identifiers set in a static initializer, so they are fixed at class
 * initialization and are not compile-time constants.
 */
package app.res;

public abstract class DrawableIds {
  public static final int drawableFirst;

  public static final int drawableSecond;

  public static final int drawableThird;

  public static final int drawableFourth;
  
  static {
    drawableFirst = 2130837505;
    drawableSecond = 2130837506;
    drawableThird = 2130837512;
    drawableFourth = 2130837513;
  }
}
