/*
 * Splits one pipe-separated line from the quote server into a command, a handle and fields keyed
 * by number, which the Dispatcher routes by handle.
 */
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * One line from the quote server: command|handle|field=value|...
 */
public class DDSMessage {
  protected String _command, _handle;
  protected Hashtable _fields = new Hashtable();

  public DDSMessage(String line) {
    // StringTokenizer skips empty tokens, so in "image||x" the handle becomes "x".
    StringTokenizer st = new StringTokenizer(line, "|");
    _command = st.hasMoreTokens() ? st.nextToken() : "";
    _handle = st.hasMoreTokens() ? st.nextToken() : "";
    while (st.hasMoreTokens()) {
      String f = st.nextToken();
      int i = f.indexOf('=');
      // A field without "=", or starting with it, is skipped, while a key that is not an integer
      // makes the constructor throw NumberFormatException; "200=0005;HSBC" stores "0005;HSBC"
      // under 200.
      if (i > 0)
        _fields.put(new Integer(f.substring(0, i)), f.substring(i+1));
    }
  }

  public String getCommand() { return _command; }
  public String getHandle() { return _handle; }
  public int size() { return _fields.size(); }
  /**
   * Gives null for a field number the line did not carry.
   */
  public String get(int field) { return (String)_fields.get(new Integer(field)); }
}
