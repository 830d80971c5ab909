/*
 * Starts the program on the Swing event thread: it connects to the quote server, builds the
 * ranking panel and shows it in a frame under a language chooser. A failed connection prints the
 * error and exits with status 1. The view method builds the connected panel on its own, and the
 * tests call it with their own host and port.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The start: RepApp [host [port]] logs in to the quote server as instance "EDS" and opens the
 * ranking panel with a language switch.
 */
public class RepApp {

  public static void main(final String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        try {
          // A port argument that is not a number throws NumberFormatException, which the catch
          // below does not handle.
          RepTableView v = view(args.length > 0 ? args[0] : "localhost",
                                args.length > 1 ? Integer.parseInt(args[1]) : 7001);
          final JComboBox lang = new JComboBox(new String[] { "English", "中文" });
          lang.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Index 0 (English) gives 1 and index 1 gives 0, matching the codes in Common.lang.
              Common.setLang(1 - lang.getSelectedIndex());
            }
          });
          v.setPreferredSize(new Dimension(590, 190));
          JFrame f = new JFrame("Ranking");
          f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
          f.getContentPane().add(lang, BorderLayout.NORTH);
          f.getContentPane().add(v, BorderLayout.CENTER);
          f.pack();
          f.setVisible(true);
        } catch (IOException e) {
          System.err.println("Cannot reach the quote server: "+e);
          System.exit(1);
        }
      }
    });
  }

  static RepTableView view(String host, int port) throws IOException {
    // The dds constructor logs in and stores the server's product list in EDSPermission before it
    // returns.
    dds ddssvc = new dds(host, port, "EDS");
    RepTableView v = new RepTableView("EDS", ddssvc, "rep",
        new InputStreamReader(RepApp.class.getResourceAsStream("/replist.txt"), StandardCharsets.UTF_8));
    v.checkPrivilege();
    // Calls every Translate listener registered so far, so the texts start in English.
    Common.setLang(1);
    return v;
  }
}
