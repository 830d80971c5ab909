import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * What the window's parts share: colours, fonts, the language and its texts.
 */
public class Common {
  public static Color bgColor = new Color(230, 230, 230);
  public static Color lightblue = new Color(224, 240, 255);
  public static Font Dialog11 = new Font("Dialog", Font.PLAIN, 11);
  public static Font Dialog12 = new Font("Dialog", Font.PLAIN, 12);
  // 1 English, 0 Chinese
  public static int lang = 1;
  public static ResourceBundle currentres = ResourceBundle.getBundle("res", Locale.ENGLISH);
  static Vector _listeners = new Vector();
  static String[] _units = { "", "K", "M", "B" };

  public static void addTranslateListener(Translate t) {
    _listeners.addElement(t);
  }

  public static void setLang(int l) {
    lang = l;
    currentres = ResourceBundle.getBundle("res", (l == 1) ? Locale.ENGLISH : Locale.CHINESE);
    for (int i=0; i < _listeners.size(); i++)
      ((Translate)_listeners.elementAt(i)).translate();
  }

  /**
   * The number with thousands separators; abbreviated, 1,000 and more in K, M or B with at most
   * three decimals. A value that is not a number comes back as given.
   */
  public static String amsSizeString(String value, boolean abbreviate) {
    double d;
    try {
      d = Double.valueOf(value).doubleValue();
    } catch (NumberFormatException e) {
      return value;
    }
    int u = 0;
    while (abbreviate && u < 3 && Math.abs(d) >= 1000) {
      d = d / 1000;
      u++;
    }
    return new DecimalFormat("#,##0.###").format(d) + _units[u];
  }
}
