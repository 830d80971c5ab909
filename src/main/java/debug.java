/**
 * Trace messages on stderr, up to the level chosen at start with -Ddebug=N (1 by default).
 */
public class debug {
  static int level = Integer.getInteger("debug", 1).intValue();

  public static void set(String msg, int l) {
    if (l <= level)
      System.err.println(msg);
  }
}
