package mellatix.tango.consts;

import mellatix.tango.interfaces.PureJavaInterface;

/**
 * Facts about the environment the system runs in.
 */
public class Const {

  /**
   * @return true inside the browser; a program that runs the system outside it sets a
   *         PureJavaInterface.
   */
  public static boolean inNetscape() {
    // Null means no program has set an interface, so the browser is assumed.
    return(PureJavaInterface.getPureJavaInterface() == null);
  }
}
