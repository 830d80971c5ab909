import java.util.Hashtable;
import javax.swing.SwingUtilities;

/**
 * Hands each message from the quote server to the listener registered for its handle
 * (instance:id:subject), on the Swing event thread.
 */
public class Dispatcher {
  static Hashtable _listeners = new Hashtable();

  public static void Nregister(String instance, String id, msgListener l) {
    _listeners.put(instance+":"+id, l);
  }

  public static String getSubj(String handle) {
    int i = handle.indexOf(':', handle.indexOf(':')+1);
    return (i < 0) ? null : handle.substring(i+1);
  }

  public static void dispatch(final DDSMessage ddsmsg) {
    String handle = ddsmsg.getHandle();
    int i = handle.lastIndexOf(':');
    final msgListener l = (msgListener)_listeners.get((i < 0) ? handle : handle.substring(0, i));
    if (l == null) {
      debug.set("No listener for "+handle, 1);
      return;
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { l.processMsg(ddsmsg); }
    });
  }
}
