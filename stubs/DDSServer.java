// Stand-in for the quote server, which can't be had here: a small line server on TCP that answers
// the login with the products granted by a test's own call (none otherwise), sends a page's image
// on open and an update for each line typed on its standard input (subject|n|row).
// Start: java stubs/DDSServer.java stubs/pages.txt [port]
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DDSServer {
  protected ServerSocket _server;
  protected Hashtable _pages = new Hashtable();
  protected Vector _clients = new Vector();
  protected volatile String _products = "";

  public DDSServer(int port, Reader pages) throws IOException {
    BufferedReader in = new BufferedReader(pages);
    String l;
    while ((l = in.readLine()) != null) {
      int i = l.indexOf('|');
      if (i > 0)
        rows(l.substring(0, i)).addElement(l.substring(i+1));
    }
    _server = new ServerSocket(port);
    new Thread() {
      public void run() {
        try {
          while (true)
            new Client(_server.accept()).start();
        } catch (IOException e) {
        }
      }
    }.start();
  }

  public int getPort() { return _server.getLocalPort(); }

  public void grant(String product) {
    _products = (_products.length() == 0) ? product : _products+","+product;
  }

  synchronized Vector rows(String subject) {
    if (_pages.get(subject) == null)
      _pages.put(subject, new Vector());
    return (Vector)_pages.get(subject);
  }

  /** line: subject|n|row. Row n of the subject is replaced and sent to whoever has it open. */
  public synchronized void update(String line) {
    String[] f = line.split("\\|", 3);
    int n = Integer.parseInt(f[1]);
    rows(f[0]).setElementAt(f[2], n);
    for (int i=0; i < _clients.size(); i++) {
      Client c = (Client)_clients.elementAt(i);
      for (Enumeration e = c._open.keys(); e.hasMoreElements(); ) {
        String handle = (String)e.nextElement();
        if (f[0].equals(c._open.get(handle)))
          c._out.println("update|"+handle+"|1="+f[0]+"|"+(200+n)+"="+f[2]);
      }
    }
  }

  public synchronized void close() throws IOException {
    _server.close();
    for (int i=0; i < _clients.size(); i++)
      ((Client)_clients.elementAt(i))._socket.close();
  }

  class Client extends Thread {
    Socket _socket;
    PrintWriter _out;
    Hashtable _open = new Hashtable();

    Client(Socket s) throws IOException {
      _socket = s;
      _out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
      _clients.addElement(this);
    }

    public void run() {
      try {
        BufferedReader in = new BufferedReader(new InputStreamReader(_socket.getInputStream(), StandardCharsets.UTF_8));
        String l;
        while ((l = in.readLine()) != null) {
          String[] f = l.split("\\|", 4);
          if (f[0].equals("login"))
            _out.println(_products);
          else if (f[0].equals("open"))
            open(f[1], f[2]);
          else if (f[0].equals("close"))
            _open.remove(f[1]);
        }
      } catch (IOException e) {
      }
      synchronized (DDSServer.this) {
        _clients.removeElement(this);
      }
    }

    void open(String handle, String subject) {
      synchronized (DDSServer.this) {
        _open.put(handle, subject);
        Vector rows = rows(subject);
        String msg = "image|"+handle+"|1="+subject;
        for (int i=0; i < rows.size() && i < 10; i++)
          msg += "|"+(200+i)+"="+rows.elementAt(i);
        _out.println(msg);
      }
    }
  }

  public static void main(String[] args) throws IOException {
    DDSServer server = new DDSServer(args.length > 1 ? Integer.parseInt(args[1]) : 7001,
        new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    String l;
    while ((l = in.readLine()) != null)
      server.update(l);
  }
}
