/*
 * A Swing panel that shows ten-row ranking pages of securities, picked from a combo box and filled
 * from streamed messages. At construction RepList reads pipe-separated page definitions from the
 * reader, and the combo box is built from their titles. Selecting a page closes the previously
 * opened symbol on the dds service and opens the new one. Replies are filtered by subject against
 * that symbol and parsed from fields 200–209 into the RepTable model. translate() relabels the
 * combo box and headers for the current language and is what first enables selection, because
 * _changing starts true.
 */
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.Vector;

public class RepTableView extends JPanel implements msgListener, Translate {

  protected RepList _data;
  protected String _id;
  protected dds _ddssvc;
  protected RepTable _rep;
  protected JComboBox cb;
  protected JTable tt;
  protected String _Instance, _lastsym;
  /**
   * While true, combo box action events are ignored, so swapping items in translate() does not
   * open pages; only translate() sets it to false.
   */
  private boolean _changing = true;
  protected JScrollPane scrollPane;
  protected JLabel _suggest;
  private static String nothing = "";

  public RepTableView(String instance, dds ddssvc, String id,
                      InputStreamReader isr) {
    _Instance = instance;
    _ddssvc = ddssvc;
    _id = id;
    // The whole stream is read here, before the combo box is built from _data._title.
    _data = new RepList(id, isr);
    _lastsym = "";
    setBackground(Common.bgColor);

    // Combo Box
    cb = new JComboBox(new Vector(_data._title));
    cb.setFont(Common.Dialog12);

    _rep = new RepTable(this);
    myCellRenderer renderer = new myCellRenderer(this);

    // Table
    tt = new JTable(_rep);
    tt.setFont(Common.Dialog11);
    tt.setShowGrid(false);
    tt.setRowSelectionAllowed(false);
    tt.setDoubleBuffered(true);
    tt.setRowHeight(15);
    tt.setBackground(Common.bgColor);
    tt.setDefaultRenderer(String.class, renderer);
    tt.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    for (int i=0; i < _rep.getColumnCount(); i++) {
      TableColumn column = tt.getColumnModel().getColumn(i);
      // The model index is stored as the identifier so ChangeColName and translate can find a
      // column's header even after the user drags columns into another order.
      column.setIdentifier(new Integer(i));
      if (i == 0 || i == 1)
        column.setPreferredWidth(55);
      else
        column.setPreferredWidth(109);
    }

    // Combo Box selection
    cb.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox)e.getSource();
        // The wait cursor is restored to the default at the start of processMsg when the next
        // message arrives.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        int sel = cb.getSelectedIndex();
        if (!_changing) {
          SelectPage(sel);
          ChangeColName(sel);
        }
      }
    });

    scrollPane = new JScrollPane(tt);
    // With a null layout every child needs explicit bounds; _suggest lies over the table area and
    // is shown only when checkPrivilege hides the table.
    setLayout(null);
    cb.setBounds(10, 5, 450, 25);
    scrollPane.setBounds(10, 35, 570, 150);
    add(cb);
    add(scrollPane);
    _suggest = new JLabel();
    _suggest.setBounds(20, 90, 560, 20);
    add(_suggest);

    Dispatcher.Nregister(_Instance,_id,this);
    Common.addTranslateListener(this);
  }

  /**
   * The combo box and table are visible only when the "SEHK" check passes for this instance;
   * otherwise only the suggestion label is visible.
   */
  public void checkPrivilege() {
    boolean subscribed = EDSPermission.check(_Instance, "SEHK");
    cb.setVisible(subscribed);
    scrollPane.setVisible(subscribed);
    tt.setVisible(subscribed);
    _suggest.setVisible(!subscribed);
  }

  public void ChangeColName(int sel) {
    TableColumn column;
    for (int i=0; i < tt.getColumnCount(); i++) {
      column = tt.getColumnModel().getColumn(i);
      // Only the column with model index 4 (Percentage) gets a page-specific header, taken from
      // _engValue when lang is 1 and from _chinValue otherwise.
      if (((Integer)(column.getIdentifier())).intValue() == 4) {
        if (Common.lang == 1)
          column.setHeaderValue(_data._engValue.elementAt(sel).toString());
        else
          column.setHeaderValue(_data._chinValue.elementAt(sel).toString());
      }
    }
    tt.getTableHeader().repaint();
  }

  public void process(String command) {
  }

  public void processMsg(DDSMessage ddsmsg) {
      setCursor(Cursor.getDefaultCursor());
      String command = ddsmsg.getCommand();
      String handle = ddsmsg.getHandle();
      String subj = Dispatcher.getSubj(handle);
      // A reply whose subject differs from the last opened symbol is dropped, for example a late
      // reply for the previous page after the user switched; a null subject passes through.
      if (subj != null && _lastsym.compareTo(subj) != 0) {
          debug.set("Not process "+handle+" because "+subj
                  +" is not "+_lastsym, 1);
          return;
      }
      debug.set(_id+".processMsg()", 20);
      // An image with more than one field clears the model so its rows are appended from an empty
      // table.
      if (ddsmsg.size()>1 && command.compareTo("image") == 0) {
          _rep.init();
      }
      String s;
      // Fields 200 to 209 carry up to ten rows; for updates, field i maps to row i-200.
      for (int i=200; i<210; i++) {
          s = ddsmsg.get(i);
          if (s!=null && s.length()>0) {
              debug.set(_id+".processMsg("+Integer.toString(i)+","+s+")",
                      20);
              processRow(s, i, command);
          }
      }
      _rep.repaint();
  }

  void processRow(String s, int i, String command) {

      // Delimiters are returned as tokens, which is how empty fields are detected. Example
      // "0005;HSBC;;85.5;1.2" gives 8 tokens: sym 0005, ename HSBC, cname falls back to HSBC on
      // the bare ";", price 85.5, chg 1.2, leaving count at 0.
      StringTokenizer st = new StringTokenizer(s, ";", true);
      int count = st.countTokens();

      // Handle Fields
      String sym = RepTableView.nothing;
      String ename = RepTableView.nothing;
      String cname = RepTableView.nothing;
      String price = RepTableView.nothing;
      String chg = RepTableView.nothing;

      // The symbol is assumed non-empty, so it and its separator are consumed together.
      if (count > 0) { sym = st.nextToken(); st.nextToken(); count-=2; }
      if (count > 0) { ename = st.nextToken(); if (ename.compareTo(";")==0) { ename = ""; count --; } else { st.nextToken(); count-=2; } }
      // An empty Chinese name falls back to the English name, and an empty English name or price
      // becomes "".
      if (count > 0) { cname = st.nextToken(); if (cname.compareTo(";")==0) { cname = ename; count --; } else { st.nextToken(); count-=2; } }
      // The count > 1 guard covers a price that is the last token with no separator after it.
      if (count > 0) { price = st.nextToken(); if (price.compareTo(";")==0) { price = ""; count --; } else { if (count > 1) st.nextToken(); count-=2; } }
      if (count > 0) { chg = st.nextToken(); count--; }

      if (command.compareTo("image") == 0) {
            _rep.add(sym, ename, cname, price, chg);
      } else if (command.compareTo("update") == 0) {
            // setElementAt needs the row to exist already, so an update can only replace a row
            // supplied by an earlier image.
            _rep.add(sym, ename, cname, price, chg, i-200);
      }
  }

  /**
   * Only one page is subscribed at a time: the old symbol is closed before the new one is opened.
   * _lastsym then drives the subject filter in processMsg.
   */
  void SelectPage(int sel) {
    if (EDSPermission.check(_Instance, "SEHK")) {
      String sym = (String)_data._symbols.elementAt(sel);
      debug.set(_id+".SelectPage("+Integer.toString(sel)+")", 20);
      debug.set(_id+".Select "+sym, 20);
      if (_lastsym.length() > 0)
        _ddssvc.close(_Instance, _id, _lastsym);
      _ddssvc.send( "open", _Instance, _id, sym, "mode|both|");
      _lastsym = sym;
    }
  }

  public void translate() {
    if (EDSPermission.check(_Instance, "SEHK")) {
      int lang = Common.lang;
      _changing = true;
      // lang 0 selects the Chinese labels; any other value selects English.
      if (lang == 0) {
        // Section
        for (int i=0; i < _data._chin.size(); i++) {
          // Inserting at i and then removing i+1 replaces item i in place. Any selection events
          // this fires are ignored because _changing is true.
          cb.insertItemAt(_data._chin.elementAt(i), i);
          cb.removeItemAt(i+1);
        }
        // Table
        for (int i=0; i < _rep.columnNames.length; i++) {
          TableColumn column = tt.getColumnModel().getColumn(i);
          column.setHeaderValue(_rep.ChinNames[((Integer)(column.getIdentifier())).intValue()]);
        }
      } else {
        // Section
        for (int i=0; i < _data._title.size(); i++) {
          cb.insertItemAt(_data._title.elementAt(i), i);
          cb.removeItemAt(i+1);
        }
        // Table
        for (int i=0; i < _rep.columnNames.length; i++) {
          TableColumn column = tt.getColumnModel().getColumn(i);
          column.setHeaderValue(_rep.columnNames[((Integer)(column.getIdentifier())).intValue()]);
        }
      }
      // The listener skipped events during the swap, so the first page is opened and its header
      // set explicitly.
      cb.setSelectedIndex(0);
      _changing = false;
      SelectPage(0);
      ChangeColName(0);
    } else {
      _suggest.setText(Common.currentres.getString("Please contact your broker to subscribe real-time streaming stock quotes!"));
    }
  }

  static class myCellRenderer extends DefaultTableCellRenderer {
    private RepTableView owner;
    public myCellRenderer(RepTableView _owner) {
      owner = _owner;
    }
    public Component getTableCellRendererComponent
                      (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      // The last two columns (Percentage, Nominal) hold numbers and are right-aligned.
      if (column == owner._rep.getColumnCount()-2 || column == owner._rep.getColumnCount()-1)
        ((JLabel)c).setHorizontalAlignment(JLabel.RIGHT);
      else
        ((JLabel)c).setHorizontalAlignment(JLabel.LEFT);

      // Even rows are white and odd rows light blue, including the padding rows.
      if (row % 2 == 0)
        c.setBackground(Color.white);
      else
        c.setBackground(Common.lightblue);

      return c;
    }
  }

  public static class RepTable extends AbstractTableModel {
    private RepTableView owner;
    /**
     * Five parallel vectors: row r's fields sit at index r in each.
     */
    Vector _symbols, _ENames, _CNames, _Prices, _Chgs;
    final String[] columnNames = {
      "Rank", "Symbol", "Security Name", "Chinese Name", "Percentage", "Nominal"
    };
    final String[] ChinNames = { "排名", "證券代號", "證券名稱", "中文名稱", "百分比", "現價" };

    public RepTable(RepTableView _owner) {
      owner = _owner;
      _symbols = null;
      _ENames = null;
      _CNames = null;
      _Prices = null;
      _Chgs = null;
      init();
    }

    public void clear() {
      if (_symbols != null)
          _symbols.removeAllElements();
      if (_ENames != null)
          _ENames.removeAllElements();
      if (_CNames != null)
          _CNames.removeAllElements();
      if (_Prices != null)
          _Prices.removeAllElements();
      if (_Chgs != null)
          _Chgs.removeAllElements();
    }
    /**
     * Existing vectors are emptied and reused; they are created only on the first call from the
     * constructor.
     */
    public void init() {
      clear();
      // Container
      if (_symbols == null)
          _symbols = new Vector();
      if (_ENames == null)
          _ENames = new Vector();
      if (_CNames == null)
          _CNames = new Vector();
      if (_Prices == null)
          _Prices = new Vector();
      if (_Chgs == null)
          _Chgs = new Vector();
    }

    public int getRowCount() {
      int i = _symbols.size();
      // At least ten rows are reported so the grid keeps a fixed height; rows past the data render
      // as "".
      return (i < 10 ? 10 : i);
    }
    public int getColumnCount() { return columnNames.length; }
    public String getColumnName(int column) {
      if (Common.lang == 1)
        return columnNames[column];
      else
        return ChinNames[column];
    }
    public Object getValueAt(int row, int col) {
     // With no data, every cell is "", so getColumnClass reports String for every column and the
     // custom renderer registered for String.class applies.
     if (_symbols.size() == 0)
       return RepTableView.nothing;

      Object v = null;
      if (_symbols.size() > row) {
        switch (col) {
          case 0: if (_symbols.size() > row) v = new Integer(row+1).toString(); break;
          case 1: if (_symbols.size() > row) v = _symbols.elementAt(row); break;
          case 2: if (_ENames.size() > row) v = _ENames.elementAt(row); break;
          case 3: if (_CNames.size() > row) v = _CNames.elementAt(row); break;
          case 4: if (_Prices.size() > row) v = Common.amsSizeString(_Prices.elementAt(row).toString(), true); break;
          case 5: if (_Chgs.size() > row) {
                                  // Format the Change value
                                  try {
                                          // For example, "1234.5" becomes "1,234.500"; text that
                                          // does not parse is shown unchanged.
                                          double d = Double.valueOf(_Chgs.elementAt(row).toString()).doubleValue();
                                          DecimalFormat df = new DecimalFormat("###,###,##0.000");
                                          v = df.format(d);
                                  } catch (NumberFormatException e) {
                                          v = _Chgs.elementAt(row);
                                  }
                          }
                          break;
        }
        // v stays null when a parallel vector is shorter than _symbols; this is logged and shown
        // as "".
        if (v == null) {
          debug.set(_symbols.elementAt(row)+"->"+"getValueAt("+Integer.toString(row)+","+Integer.toString(col)+") is null", 5);
          v = RepTableView.nothing;
        }
      } else
        v = RepTableView.nothing;
      return v;
    }
    /**
     * The class is taken from row 0 at call time, so it depends on what that cell currently holds.
     */
    public Class getColumnClass(int c) { return getValueAt(0, c).getClass(); }
    public boolean isCellEditable(int row, int col) {
      return false;
    }
    public void add(String symbol, String ename, String cname,
                    String price, String chg ) {
      _symbols.addElement(symbol);
      _ENames.addElement(ename);
      _CNames.addElement(cname);
      _Prices.addElement(price);
      _Chgs.addElement(chg);
    }
    public void add(String symbol, String ename, String cname, 
                    String price, String chg, int i) {
      _symbols.setElementAt(symbol, i);
      _ENames.setElementAt(ename, i);
        _CNames.setElementAt(cname, i);
        _Prices.setElementAt(price, i);
        _Chgs.setElementAt(chg, i);
    }

    public void repaint() {
      // fireTableDataChanged makes the JTable re-query every cell and the row count.
      fireTableDataChanged();
    }
  }



  class RepList {
    String _id;
    Vector _symbols;
    Vector _title;
    Vector _chin;
    Vector _engValue = new Vector();
    Vector _chinValue = new Vector();

    public RepList(String id, InputStreamReader isr) {
      _id = id;
      _symbols = new Vector();
      _title = new Vector();
      _chin = new Vector();

      readList(isr);
    }

    /**
     * Lines are read until end of stream; an exception stops reading but keeps the pages already
     * added.
     */
    public void readList(InputStreamReader isr) {
      BufferedReader l_in = new BufferedReader(isr);
      String l_str = null;
      try {
        do {
          l_str = l_in.readLine();
          if (l_str != null)
            add(l_str);
        } while ( l_str != null );
      } catch (Exception e) {
        debug.set(_id+".readList of is failed", 1);
      }
    }

    void add(String s) {
      StringTokenizer st = new StringTokenizer(s, "|");
      String t;

      // Lines with fewer than five fields are skipped, and fields after the fifth are ignored.
      // StringTokenizer merges consecutive pipes, so an empty field shifts the later fields left.
      if (st.countTokens() > 4) {
        t = st.nextToken();
        _symbols.addElement(t);
        t = st.nextToken();
        _title.addElement(t);
        t = st.nextToken();
        _chin.addElement(t);
        // English and Chinese header of the value column
        t = st.nextToken();
        _engValue.addElement(t);
        t = st.nextToken();
        _chinValue.addElement(t);
      }
    }
  };

}
