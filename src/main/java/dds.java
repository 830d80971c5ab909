/*
 * Connects to the quote server, sends the login line and waits for the one-line product answer,
 * which goes to EDSPermission. Then a daemon thread wraps each later line in a DDSMessage and
 * passes it to Dispatcher.dispatch. send and close write one command line each, and the
 * autoflushing writer pushes every line out at once.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The link to the quote server: one login, then open and close lines out and messages in,
 * each handed to the Dispatcher.
 */
public class dds {
  protected Socket _socket;
  protected PrintWriter _out;

  public dds(String host, int port, String instance) throws IOException {
    _socket = new Socket(host, port);
    _out = new PrintWriter(new OutputStreamWriter(_socket.getOutputStream(), StandardCharsets.UTF_8), true);
    final BufferedReader in = new BufferedReader(new InputStreamReader(_socket.getInputStream(), StandardCharsets.UTF_8));
    _out.println("login|"+instance);
    // The answer is read here, before the reader thread starts, so it is not dispatched as a
    // message; if the server closes first, readLine gives null and ",null," is stored.
    EDSPermission.set(instance, in.readLine());
    Thread reader = new Thread() {
      public void run() {
        try {
          String l;
          while ((l = in.readLine()) != null)
            Dispatcher.dispatch(new DDSMessage(l));
        } catch (IOException e) {
          debug.set("dds: "+e, 1);
        }
      }
    };
    // Daemon, so the reader does not keep the JVM running after the window closes.
    reader.setDaemon(true);
    reader.start();
  }

  public void send(String command, String instance, String id, String subject, String params) {
    // send("open", "EDS", "rep", "TOPGAIN", "") writes "open|EDS:rep:TOPGAIN|TOPGAIN|", and
    // Dispatcher later strips ":TOPGAIN" to find the listener under "EDS:rep".
    _out.println(command+"|"+instance+":"+id+":"+subject+"|"+subject+"|"+params);
  }

  public void close(String instance, String id, String subject) {
    _out.println("close|"+instance+":"+id+":"+subject);
  }
}
