/*
 * Lays out a Swing editor whose text is split into lines and shown, from a chosen first line on,
 * in a list rendered by SymbolPanel, beside a palette of macros and command words rendered by
 * InfoPanel. Every document edit, macro change, zoom or font change ends in refresh, which
 * rebuilds the page-view model and the page label. Macro, zoom and font changes first rebuild the
 * palette through buildPalette. Paging moves the static firstInList through
 * SymbolPanel.getPageLineStart and then refreshes. Actions are built from lambdas by action and
 * tied to unmodified keys by bind, which keys the action map by the action's name.
 */
package testtext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The program's window: an editor for the symbolic text, its lines typeset as pages by
 * SymbolPanel, the operator palette drawn by InfoPanel, and the Edit, Macros and View menus.
 */
public class TestText extends JFrame {
  /**
   * Static, so it is shared by every TestText instance and keeps its value when a new window is
   * built; refresh clamps it into 0..totalLines-1.
   */
  static int firstInList;  // absolute index of the page view's first line

  Macro macro = new Macro();
  SymbolicText symbolicText = new SymbolicText(false,macro);
  JTextArea editor = new JTextArea(12,60);
  JList<String> pageView = new JList<>();
  SymbolPanel symbolPanel;
  JList<String> palette = new JList<>();
  ArrayList<OperatorInfo> operators = new ArrayList<>();
  JLabel pageLabel = new JLabel();
  FindReplaceDialog findDialog = new FindReplaceDialog(this,"Find and Replace",true);
  /**
   * Line count of the editor text at the last refresh, never below 1, since splitting even an
   * empty text gives one element.
   */
  int totalLines;
  /**
   * One-element array handed to getPageNumber on every refresh.
   */
  float[] linePoints = new float[1];

  TestText(){
    super("TestText");
    editor.setFont(new Font("Monospaced",Font.PLAIN,14));
    // Built after the editor's font is set, since the panel is given that font.
    symbolPanel = new SymbolPanel(new Dimension(600,700),editor.getFont(),symbolicText);
    pageView.setCellRenderer(symbolPanel);
    // Must run before the InfoPanel is made, because that panel is sized from operators.size().
    buildPalette();
    palette.setCellRenderer(new InfoPanel(new Dimension(220,200),operators.size(),symbolicText));

    // Each insert, remove or attribute change rebuilds the page view, so a setText that removes
    // and then inserts can refresh twice.
    editor.getDocument().addDocumentListener(new DocumentListener(){
      public void insertUpdate(DocumentEvent e){ refresh(); }
      public void removeUpdate(DocumentEvent e){ refresh(); }
      public void changedUpdate(DocumentEvent e){ refresh(); }
    });
    palette.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e){
        // locationToIndex gives -1 on an empty list, which insertOperator ignores.
        if (e.getClickCount() == 2) insertOperator(palette.locationToIndex(e.getPoint()));
      }
    });
    bind(palette,KeyEvent.VK_ENTER,action("insert",e -> insertOperator(palette.getSelectedIndex())));
    Action pageUp = action("Page Up",e -> page(true)), pageDown = action("Page Down",e -> page(false));
    bind(pageView,KeyEvent.VK_PAGE_UP,pageUp);
    bind(pageView,KeyEvent.VK_PAGE_DOWN,pageDown);

    JMenuBar bar = new JMenuBar();
    JMenu menu = bar.add(new JMenu("Edit"));
    menu.add(new JMenuItem(action("Find/Replace...",e -> findReplace())));
    menu = bar.add(new JMenu("Macros"));
    menu.add(new JMenuItem(action("Load...",e -> loadMacrosDialog())));
    menu.add(new JMenuItem(action("Add...",e -> addMacroDialog())));
    menu.add(new JMenuItem(action("Delete...",e -> deleteMacroDialog())));
    menu = bar.add(new JMenu("View"));
    menu.add(new JMenuItem(action("Zoom In",e -> zoom(1.25f))));
    menu.add(new JMenuItem(action("Zoom Out",e -> zoom(0.8f))));
    menu.add(new JMenuItem(action("Font Size...",e -> fontSizeDialog())));
    setJMenuBar(bar);

    JPanel pages = new JPanel();
    pages.add(new JButton(pageUp));
    pages.add(new JButton(pageDown));
    pages.add(pageLabel);
    JSplitPane text = new JSplitPane(JSplitPane.VERTICAL_SPLIT,new JScrollPane(editor),
        new JScrollPane(pageView));
    getContentPane().add(new JScrollPane(palette),BorderLayout.WEST);
    getContentPane().add(text,BorderLayout.CENTER);
    getContentPane().add(pages,BorderLayout.SOUTH);
    setSize(1000,750);
    // Fills the page view and page label for the initial empty text, which is one empty line.
    refresh();
  }

  static Action action(String name,java.util.function.Consumer<ActionEvent> body){
    return new AbstractAction(name){
      public void actionPerformed(ActionEvent e){ body.accept(e); }
    };
  }

  static void bind(JComponent c,int key,Action a){
    // The action's name is the action-map key, so actions bound on one component need distinct
    // names.
    c.getInputMap().put(KeyStroke.getKeyStroke(key,0),a.getValue(Action.NAME));
    c.getActionMap().put(a.getValue(Action.NAME),a);
  }

  // the page view shows the text's lines from firstInList on
  void refresh(){
    String text = editor.getText();
    // The -1 limit keeps trailing empty strings, so "a\n" gives two lines, matching the editor's
    // line count.
    String[] all = text.split("\n",-1);
    totalLines = all.length;
    symbolPanel.resetLineHeights(text,totalLines);
    // Keeps the first shown line valid after lines are deleted; for example, firstInList 5 with a
    // text cut to 3 lines becomes 2.
    firstInList = Math.max(0,Math.min(firstInList,totalLines-1));
    DefaultListModel<String> lines = new DefaultListModel<>();
    // The model holds only the lines from firstInList on, so list index i is text line firstInList
    // + i.
    for (int i=firstInList;i<totalLines;++i)
      lines.addElement(all[i]);
    pageView.setModel(lines);
    pageLabel.setText("Page "+symbolPanel.getPageNumber(firstInList,linePoints));
  }

  void page(boolean up){
    // getPageLineStart returns the first line of the previous or next page; refresh then clamps it
    // and reloads the view.
    firstInList = symbolPanel.getPageLineStart(firstInList,totalLines,up);
    refresh();
  }

  // the macros, then the command words
  void buildPalette(){
    operators.clear();
    // Macros come first and the words after, so the palette's last entries are command words and
    // each list index matches its operators index.
    for (int i=0;i<macro.macroCount;++i)
      operators.add(macro.allMacros[i].toOperatorInfo());
    for (WordSymbol w : SymbolicText.wordTable)
      operators.add(new OperatorInfo(w.word));
    DefaultListModel<String> names = new DefaultListModel<>();
    for (OperatorInfo o : operators)
      names.addElement(o.description);
    palette.setModel(names);
  }

  void insertOperator(int index){
    if (index < 0) return;
    OperatorInfo info = operators.get(index);
    int start = editor.getCaretPosition();
    editor.insert("\\"+info.getInsert(),start);
    int offset = info.getCaretOffset();
    // A positive caret offset counts from the inserted backslash; otherwise the caret goes after
    // the whole insert. With the caret at 1 in "ab", the fraction macro gives "a\fraction{;}b",
    // and an offset of 10 puts the caret at 11, just after the opening brace.
    editor.setCaretPosition(start+(offset > 0 ? offset : 1+info.getInsert().length()));
    editor.requestFocusInWindow();
  }

  String loadMacros(File file){
    // Palette and view are rebuilt whatever the result. The code then picks the message: a count
    // from zero up, -1, -2, or any other value for a missing end line.
    int n = macro.readMacros(file);
    buildPalette();
    refresh();
    if (n >= 0) return n+" macros loaded.";
    if (n == -1) return "Cannot open "+file+".";
    if (n == -2) return "Error reading "+file+".";
    return file+" has no #macrosEnd line.";
  }

  void addMacro(String name,String text,int count){
    macro.addMacro(name,text,text,count);
    buildPalette();
    refresh();
  }

  void deleteMacro(int index){
    macro.deleteMacro(index);
    buildPalette();
    refresh();
  }

  void loadMacrosDialog(){
    JFileChooser chooser = new JFileChooser(".");
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
      JOptionPane.showMessageDialog(this,loadMacros(chooser.getSelectedFile()));
  }

  void addMacroDialog(){
    JTextField name = new JTextField(), text = new JTextField(), count = new JTextField("0");
    Object[] fields = {"Name:",name,"Text (#0, #1 ... for the arguments):",text,"Arguments:",count};
    if (JOptionPane.showConfirmDialog(this,fields,"Add Macro",JOptionPane.OK_CANCEL_OPTION)
        != JOptionPane.OK_OPTION)
      return;
    try {
      // Only the name and the count are trimmed. A count that is not an integer leaves the macros
      // unchanged and shows a message.
      addMacro(name.getText().trim(),text.getText(),Integer.parseInt(count.getText().trim()));
    } catch (NumberFormatException ex) {
      JOptionPane.showMessageDialog(this,"The argument count must be a number.");
    }
  }

  void deleteMacroDialog(){
    // Names are read in index order, so a chosen name maps back to its index.
    String[] names = new String[macro.macroCount];
    for (int i=0;i<names.length;++i)
      names[i] = macro.allMacros[i].name;
    Object choice = JOptionPane.showInputDialog(this,"Macro to delete:","Delete Macro",
        JOptionPane.QUESTION_MESSAGE,null,names,null);
    // A cancelled dialog returns null, which equals no name, so nothing is deleted.
    for (int i=0;i<names.length;++i)
      if (names[i].equals(choice)) deleteMacro(i);
  }

  void findReplace(){
    findDialog.setLocationRelativeTo(this);
    findDialog.showDialog();
    // The exit action is read after showDialog returns. REPLACE passes the replacement text, and
    // any other non-cancel action only selects.
    if (findDialog.exitAction == FindReplaceDialog.CANCEL) return;
    String find = findDialog.findText.getText();
    if (!findNext(find,findDialog.exitAction == FindReplaceDialog.REPLACE
        ? findDialog.replaceText.getText() : null))
      JOptionPane.showMessageDialog(this,"\""+find+"\" not found.");
  }

  // selects, or replaces, the next occurrence of find after the caret
  boolean findNext(String find,String replacement){
    // The search starts at the caret. After a selection the caret sits at its end, so the next
    // call finds the following occurrence.
    int at = editor.getText().indexOf(find,editor.getCaretPosition());
    // An empty search string is rejected even though indexOf would match it at the caret.
    if (find.isEmpty() || at == -1) return false;
    if (replacement != null){
      editor.replaceRange(replacement,at,at+find.length());
      // After a replacement, the selection covers the new text rather than the old length.
      find = replacement;
    }
    editor.select(at,at+find.length());
    editor.requestFocusInWindow();
    return true;
  }

  void zoom(float factor){
    // Factors multiply, so Zoom In then Zoom Out (1.25 × 0.8 = 1) returns to the earlier zoom.
    symbolicText.setZoomFactor(symbolicText.getZoomFactor()*factor);
    // Resetting the palette model makes its list lay out the cells again at the new size.
    buildPalette();
    refresh();
  }

  void fontSizeDialog(){
    String size = JOptionPane.showInputDialog(this,"Font size:",symbolicText.getFontSize());
    // Cancel gives null and only digits are accepted, so signs, blanks and decimals are ignored
    // without a message.
    if (size != null && size.trim().matches("\\d+"))
      setFontSize(Integer.parseInt(size.trim()));
  }

  void setFontSize(int size){
    symbolicText.setFontSize(size);
    buildPalette();
    refresh();
  }

  public static void main(String[] args){
    // The window is built and shown on the event dispatch thread.
    SwingUtilities.invokeLater(() -> {
      TestText frame = new TestText();
      frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
      frame.setVisible(true);
    });
  }
}
