/*
 * Drives the ranking panel end to end. Each test starts a DDSServer on port 0, so the system picks
 * a free port, loads it with the page text, optionally grants products and builds the panel
 * through RepApp.view on the event thread. It then polls until server messages reach the table.
 * Swing state is read through invokeAndWait, and the After method closes the server and its client
 * sockets.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Cursor;
import java.io.IOException;
import java.io.StringReader;
import java.util.function.BooleanSupplier;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

/** What the panel does, through RepApp.view as the program joins it, against the stand-in on a free port. */
public class RepTableViewTest {
  /**
   * Two TOPGAIN rows and one TOPLOSE row. The HKEX row has an empty third field and a non-numeric
   * last field, which the image test expects shown as HKEX and susp.
   */
  static final String PAGES = "TOPGAIN|0005;HSBC;滙豐;1234567;1234.5\n"
      + "TOPGAIN|0388;HKEX;;85.5;susp\n"
      + "TOPLOSE|0001;CKH;長和;-6.3;45.2\n";
  DDSServer server;
  RepTableView v;

  /**
   * Products must be granted before view runs, because the list is sent only in answer to the
   * login; null grants none, so the answer is empty.
   */
  void start(String product) throws Exception {
    server = new DDSServer(0, new StringReader(PAGES));
    if (product != null)
      server.grant(product);
    SwingUtilities.invokeAndWait(() -> {
      try {
        v = RepApp.view("localhost", server.getPort());
      } catch (IOException e) {
        // Runnable cannot throw IOException, so it is wrapped, and invokeAndWait rethrows it as
        // InvocationTargetException.
        throw new RuntimeException(e);
      }
    });
  }

  @After
  public void stop() throws IOException {
    server.close();
  }

  void until(BooleanSupplier c) throws Exception {
    boolean[] ok = new boolean[1];
    // Up to 100 checks on the event thread, 50 ms apart (about 5 seconds), then fails if the
    // condition never held.
    for (int i = 0; i < 100 && !ok[0]; i++) {
      SwingUtilities.invokeAndWait(() -> ok[0] = c.getAsBoolean());
      if (!ok[0])
        Thread.sleep(50);
    }
    assertTrue(ok[0]);
  }

  Object cell(int row, int col) {
    return v._rep.getValueAt(row, col);
  }

  Object open() {
    // The first client's open handles, printed as a set, so "[EDS:rep:TOPGAIN]" means exactly one
    // page is open.
    return ((DDSServer.Client)server._clients.elementAt(0))._open.keySet().toString();
  }

  @Test
  public void unsubscribedLoginSeesOnlyTheNotice() throws Exception {
    start("SEHKDELAY");
    // A login that only has SEHKDELAY sees the notice alone, and _lastsym stays "" even after the
    // language switch.
    assertFalse(v.cb.isVisible() || v.scrollPane.isVisible() || v.tt.isVisible());
    assertTrue(v._suggest.isVisible());
    assertEquals("Please contact your broker to subscribe real-time streaming stock quotes!", v._suggest.getText());
    assertEquals("", v._lastsym);
    SwingUtilities.invokeAndWait(() -> Common.setLang(0));
    assertEquals("請聯絡您的經紀訂閱實時串流股票報價！", v._suggest.getText());
    assertEquals("", v._lastsym);
  }

  @Test
  public void choosingAPageClosesTheOldAndOpensTheNew() throws Exception {
    start("HKFE,SEHK");
    until(() -> "0005".equals(cell(0, 1)));
    assertEquals("[EDS:rep:TOPGAIN]", open());
    SwingUtilities.invokeAndWait(() -> {
      v.cb.setSelectedIndex(1);
      // Checked in the same event task as the selection, before the new image can arrive; once it
      // arrives the cursor is default again.
      assertEquals(Cursor.WAIT_CURSOR, v.getCursor().getType());
    });
    until(() -> "0001".equals(cell(0, 1)));
    assertEquals(Cursor.DEFAULT_CURSOR, v.getCursor().getType());
    // The TOPGAIN handle was closed, so only TOPLOSE remains open.
    assertEquals("[EDS:rep:TOPLOSE]", open());
    assertEquals("% Loss", v.tt.getColumnModel().getColumn(4).getHeaderValue());
  }

  @Test
  public void imageFillsTheTableAndTheNextPageReplacesIt() throws Exception {
    start("SEHK");
    until(() -> "0005".equals(cell(0, 1)));
    // 1234567 is shown abbreviated as 1.235M and 1234.5 as 1,234.500; the empty fourth field of
    // row 1 shows the third field, HKEX.
    String[] row0 = { "1", "0005", "HSBC", "滙豐", "1.235M", "1,234.500" };
    String[] row1 = { "2", "0388", "HKEX", "HKEX", "85.5", "susp" };
    for (int c = 0; c < 6; c++) {
      assertEquals(row0[c], cell(0, c));
      assertEquals(row1[c], cell(1, c));
      assertEquals("", cell(2, c));
    }
    // The table keeps 10 rows although the page has 2, and rows past the page hold "".
    assertEquals(10, v._rep.getRowCount());
    v.tt.setSize(v.tt.getPreferredSize());
    v.tt.doLayout();
    // After layout, the first two columns are about half the width of the others: 55 each against
    // 109.
    int[] widths = { 55, 55, 109, 109, 109, 109 };
    for (int c = 0; c < 6; c++)
      assertEquals(widths[c], v.tt.getColumnModel().getColumn(c).getWidth());
    // Even rows are expected white and odd rows light blue; column 3 is left-aligned and column 4
    // right-aligned.
    JLabel even = (JLabel)v.tt.prepareRenderer(v.tt.getCellRenderer(0, 3), 0, 3);
    assertEquals(Color.white, even.getBackground());
    assertEquals(JLabel.LEFT, even.getHorizontalAlignment());
    JLabel odd = (JLabel)v.tt.prepareRenderer(v.tt.getCellRenderer(1, 4), 1, 4);
    assertEquals(Common.lightblue, odd.getBackground());
    assertEquals(JLabel.RIGHT, odd.getHorizontalAlignment());

    // A message for a page that is not open is dropped.
    Dispatcher.dispatch(new DDSMessage("image|EDS:rep:TOPLOSE|1=TOPLOSE|200=0001;CKH;長和;-6.3;45.2"));
    // The dispatch above queues its work with invokeLater, so this empty task makes the check
    // below run after it.
    SwingUtilities.invokeAndWait(() -> {});
    assertEquals("0005", cell(0, 1));

    SwingUtilities.invokeAndWait(() -> v.cb.setSelectedIndex(1));
    until(() -> "0001".equals(cell(0, 1)));
    // TOPLOSE has one row, so row 1 left from TOPGAIN is cleared.
    assertEquals("", cell(1, 1));
  }

  @Test
  public void updateOverwritesOneRowInPlace() throws Exception {
    start("SEHK");
    until(() -> "0388".equals(cell(1, 1)));
    // Replaces row 1 (counted from 0) of TOPGAIN, which reaches the panel as field 201.
    server.update("TOPGAIN|1|0388;HKEX;港交所;90;300");
    until(() -> "港交所".equals(cell(1, 3)));
    // "300" is shown as 300.000, row 0 is untouched and no symbol is added.
    assertEquals("300.000", cell(1, 5));
    assertEquals("0005", cell(0, 1));
    assertEquals(2, v._rep._symbols.size());
  }

  @Test
  public void languageSwitchTranslatesAndReturnsToTheFirstPage() throws Exception {
    start("SEHK");
    until(() -> "0005".equals(cell(0, 1)));
    // Page 2 is chosen first, so the asserts below show that the language switch returns to page 0
    // and reopens TOPGAIN.
    SwingUtilities.invokeAndWait(() -> v.cb.setSelectedIndex(2));
    SwingUtilities.invokeAndWait(() -> Common.setLang(0));
    assertEquals("升幅最大", v.cb.getItemAt(0));
    assertEquals("成交額最高", v.cb.getItemAt(3));
    assertEquals(0, v.cb.getSelectedIndex());
    assertEquals("排名", v.tt.getColumnModel().getColumn(0).getHeaderValue());
    assertEquals("升幅%", v.tt.getColumnModel().getColumn(4).getHeaderValue());
    assertEquals("TOPGAIN", v._lastsym);
    SwingUtilities.invokeAndWait(() -> Common.setLang(1));
    assertEquals("Top Gainers", v.cb.getItemAt(0));
    assertEquals("Top Turnover", v.cb.getItemAt(3));
    assertEquals("Rank", v.tt.getColumnModel().getColumn(0).getHeaderValue());
    assertEquals("% Gain", v.tt.getColumnModel().getColumn(4).getHeaderValue());
  }
}
