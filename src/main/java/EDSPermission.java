import java.util.Hashtable;

/**
 * The products that each instance's login is subscribed to, as the quote server answered it.
 */
public class EDSPermission {
  static Hashtable _products = new Hashtable();

  static void set(String instance, String answer) {
    _products.put(instance, "," + answer + ",");
  }

  public static boolean check(String instance, String product) {
    String s = (String)_products.get(instance);
    return s != null && s.indexOf("," + product + ",") >= 0;
  }
}
