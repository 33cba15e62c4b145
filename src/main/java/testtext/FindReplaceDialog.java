/*
 * A Find / Replace dialog with two text fields and three buttons. Each button, or Enter in a text
 * field, stores the chosen action in exitAction and hides the dialog. Callers open it through
 * showDialog, which first resets the action to CANCEL, and read exitAction and the field contents
 * once it is hidden. For a modal dialog, setVisible(true) blocks until one of the listeners hides
 * it, so the caller's read comes after the user's choice.
 */
package testtext;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

class FindReplaceDialog extends JDialog {
  /**
   * Values stored in exitAction that tell the caller which control closed the dialog.
   */
  final static int CANCEL = 0;
  final static int FIND = 1;
  final static int REPLACE = 2;

  /**
   * showDialog sets this to CANCEL, so closing the window by its frame, which no listener handles,
   * reports CANCEL.
   */
  int exitAction = CANCEL;
  JPanel panel = new JPanel();
  JTextField findText = new JTextField();
  JTextField replaceText = new JTextField();
  JButton findButton = new JButton("Find");
  JButton replaceButton = new JButton("Replace");
  JButton cancelButton = new JButton("Cancel");

  public FindReplaceDialog( Frame frame,
    String title, boolean modal ) {
    super( frame, title, modal );
    // jgInit declares Exception. If building the layout fails, the stack trace is printed and pack
    // is skipped, so the dialog is left unsized.
    try {
      jgInit();
      pack();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  void jgInit() throws Exception {
    panel.setLayout( new GridBagLayout() );
    panel.setBorder( new EmptyBorder( new Insets( 5, 5, 5, 5 ) ) );
    // One GridBagConstraints is reused for every add. Fields that are not reset carry over from
    // the previous add; for example, the button row inherits weightx 1 and anchor WEST.
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2,2,2,2);
    // Right padding of 5 pixels separates each label from its field.
    EmptyBorder border = new EmptyBorder(0,0,0,5);

    JLabel label1 = new JLabel("Find:");
    label1.setBorder(border);
    c.anchor = GridBagConstraints.EAST;
    panel.add( label1, c );
    // The preferred size 120x24 fixes the field's width in the packed dialog, while weightx 1 and
    // HORIZONTAL fill let it widen when the dialog is resized.
    findText.setPreferredSize(new Dimension(120, 24));
    c.gridx = 1;
    c.weightx = 1;
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add( findText, c );

    JLabel label2 = new JLabel("Replace with:");
    label2.setBorder(border);
    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 0;
    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    panel.add( label2, c );
    replaceText.setPreferredSize(new Dimension(120, 24));
    c.gridx = 1;
    c.weightx = 1;
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add( replaceText, c );

    JPanel p = new JPanel();
    p.add( findButton );
    p.add( replaceButton );
    p.add( cancelButton );
    c.gridx = 0;
    c.gridy = 2;
    // The button row spans all three columns below the two text rows.
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add( p, c );

    getContentPane().add( panel, "Center" );
    // Focus goes to the find field when the window first opens.
    addWindowListener( new WindowAdapter() {
      public void windowOpened( WindowEvent e ) {
        findText.requestFocus();
      }
    } );

    findButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        exitAction = FIND;
        setVisible( false );
      }
    } );
    // Enter in the find field acts like the Find button, and Enter in the replace field acts like
    // Replace.
    findText.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        exitAction = FIND;
        setVisible( false );
      }
    } );
    replaceButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        exitAction = REPLACE;
        setVisible( false );
      }
    } );
    replaceText.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        exitAction = REPLACE;
        setVisible( false );
      }
    } );
    cancelButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        exitAction = CANCEL;
        setVisible( false );
      }
    } );
  }
  
  public void showDialog() {
    // Resetting here keeps an action from an earlier use from being reported again.
    exitAction = CANCEL;
    setVisible( true );
    findText.requestFocus();      
  }   
}
