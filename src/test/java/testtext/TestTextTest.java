/*
 * Drives a real TestText window through its package-level fields and methods. Results are read
 * back from the page-view model, the page label, the editor, and the SymbolPanel renderer's state
 * after it has rendered a line. Setting the editor text fires the document listener, so each
 * setText leaves the page view already refreshed. Each test gets a new window from open and loses
 * it in close. Because firstInList is static, it carries over between windows, and the
 * constructor's refresh clamps it to the new text.
 */
package testtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * The window's jobs, through the classes as TestText joins them (run under a display).
 */
public class TestTextTest {
  TestText window;

  /** Runs each test, its window made and closed, on the event thread as the program does. */
  @Rule
  public TestRule onEventThread = ( base, description ) -> new Statement() {
    public void evaluate() throws Throwable {
      // A one-element array carries a failure out of the lambda, which cannot throw checked
      // exceptions.
      Throwable[] thrown = new Throwable[1];
      SwingUtilities.invokeAndWait( () -> {
        // The rule wraps the @Before and @After methods as well, so the window is made and closed
        // on the event thread too.
        try { base.evaluate(); } catch( Throwable t ) { thrown[0] = t; }
      } );
      // Rethrown on the test thread so JUnit reports the original failure.
      if( thrown[0] != null ) throw thrown[0];
    }
  };

  @Before
  public void open() {
    window = new TestText();
  }

  @After
  public void close() {
    window.dispose();
  }

  /** Renders line i of the page view and returns the cell's size. */
  Dimension cell( int i ) {
    ListModel<String> lines = window.pageView.getModel();
    // Rendering sets the panel's state for model line i, which is text line firstInList + i, so
    // the size read afterwards is that line's.
    window.symbolPanel.getListCellRendererComponent( window.pageView, lines.getElementAt( i ), i, false, false );
    return window.symbolPanel.getPreferredSize();
  }

  File macroFile( String text ) throws IOException {
    File f = File.createTempFile( "macros", ".txt" );
    f.deleteOnExit();
    // The writer is closed before the file is returned, so the text is on disk when loadMacros
    // reads it.
    try( FileWriter w = new FileWriter( f ) ) { w.write( text ); }
    return f;
  }

  @Test
  public void typedLinesAreTypesetInThePageView() {
    window.editor.setText( "x^{2}+\\alpha\n{a\\over b}\n\\nosuchword" );
    assertEquals( 3, window.pageView.getModel().getSize() );
    // A fraction line is taller than a line with a superscript.
    assertTrue( cell( 1 ).height > cell( 0 ).height );
    assertTrue( window.symbolPanel.formatOK );
    cell( 2 );
    // Rendering the unknown word sets symbolLine to this message in place of the line.
    assertEquals( "Format Error: Unrecognized escaped word symbol.", window.symbolPanel.symbolLine );
  }

  @Test
  public void pageDownAndUpMoveByPages() {
    window.editor.setText( "one\ntwo\n\\pagebreak\nthree" );
    assertEquals( "Page 1", window.pageLabel.getText() );
    window.page( false );
    // The page-break line opens page 2, so it becomes the first line shown.
    assertEquals( 2, TestText.firstInList );
    assertEquals( "Page 2", window.pageLabel.getText() );
    assertEquals( "\\pagebreak", window.pageView.getModel().getElementAt( 0 ) );
    window.page( true );
    assertEquals( 0, TestText.firstInList );
    StringBuilder many = new StringBuilder( "{a\\over b}" );
    for( int i = 0; i < 600; ++i ) many.append( "\n{a\\over b}" );
    window.editor.setText( many.toString() );
    window.page( false );
    assertTrue( TestText.firstInList > 10 && TestText.firstInList < 40 );
    assertEquals( "Page 2", window.pageLabel.getText() );
  }

  /** Runs apart from the event thread, so that a page loop that never ends fails. */
  @Test( timeout = 60000 )
  public void aLineThatFillsThePageBelowItsHeaderTakesAPage() {
    StringBuilder text = new StringBuilder( "one\n\\matrix{1" );
    for( int i = 2; i <= 37; ++i ) text.append( ';' ).append( i );
    window.editor.setText( text + "}\nthree" );
    window.page( false );
    // The 37-row matrix does not fit under the first line, so it starts page 2 itself and page
    // down stops there.
    assertEquals( 1, TestText.firstInList );
    assertEquals( "Page 2", window.pageLabel.getText() );
    cell( 0 );
    // The first rendered cell of the new page reports a new page.
    assertTrue( window.symbolPanel.isNewPage() );
    window.page( true );
    assertEquals( 0, TestText.firstInList );
  }

  @Test
  public void choosingFromThePaletteInsertsAtTheCaret() {
    window.editor.setText( "ab" );
    window.editor.setCaretPosition( 1 );
    int index = -1;
    for( int i = 0; i < window.palette.getModel().getSize(); ++i )
      if( window.palette.getModel().getElementAt( i ).equals( "fraction - macro" ) ) index = i;
    window.insertOperator( index );
    assertEquals( "a\\fraction{;}b", window.editor.getText() );
    // The caret offset puts the caret just after "\fraction{", at 11.
    assertEquals( 11, window.editor.getCaretPosition() );
    // Words follow the macros in the palette, so the last entry is a command word, inserted with a
    // trailing space.
    window.insertOperator( window.palette.getModel().getSize() - 1 );
    assertTrue( window.editor.getText().contains( "\\zeta " ) );
    javax.swing.ListCellRenderer<? super String> renderer = window.palette.getCellRenderer();
    int[] heights = new int[2];
    for( int i = 0; i < 2; ++i )
      heights[i] = renderer.getListCellRendererComponent( window.palette, "x\n".repeat( 9 + i ) + "x", 0, false, false ).getPreferredSize().height;
    assertTrue( heights[1] > heights[0] );
  }

  @Test
  public void loadedMacrosExpandAndAppearInThePalette() throws IOException {
    // Each macro is a name, two text lines and an argument count, as addMacro takes them, and
    // #macrosEnd closes the list.
    File good = macroFile( "macros\ntwice\n#0#0\n#0#0\n1\nhello\nhi\nhi\n0\n#macrosEnd\n" );
    assertEquals( "2 macros loaded.", window.loadMacros( good ) );
    String palette = window.palette.getModel().toString();
    assertTrue( palette.contains( "twice - macro" ) && palette.contains( "hello - macro" ) );
    window.editor.setText( "\\twice{x}\n\\hello" );
    assertTrue( cell( 0 ).width > 0 && window.symbolPanel.formatOK );
    cell( 1 );
    assertTrue( window.symbolPanel.formatOK );
    // Without the closing line, the message names it.
    assertTrue( window.loadMacros( macroFile( "macros\nthrice\n#0\n#0\n1\n" ) ).contains( "#macrosEnd" ) );
    // A blank count line still loads the macro.
    assertEquals( "1 macros loaded.", window.loadMacros( macroFile( "macros\nnone\nx\nx\n\n#macrosEnd\n" ) ) );
    // A file missing from a new temporary directory gives the Cannot open message.
    assertTrue( window.loadMacros( new File( Files.createTempDirectory( "m" ).toFile(), "none" ) ).startsWith( "Cannot open" ) );
  }

  @Test
  public void addedMacrosExpandUntilDeleted() {
    window.addMacro( "twice", "#0#0", 1 );
    window.editor.setText( "\\twice{x}" );
    cell( 0 );
    assertTrue( window.symbolPanel.formatOK );
    assertTrue( window.palette.getModel().toString().contains( "twice - macro" ) );
    int index = 0;
    while( !window.macro.allMacros[index].name.equals( "twice" ) ) ++index;
    window.deleteMacro( index );
    cell( 0 );
    // Once deleted, \twice is an unknown word again.
    assertFalse( window.symbolPanel.formatOK );
    for( int i = 0; i < 100; ++i ) window.macro.addMacro( window.macro.new OneMacro( "m" + i, "x", "x", 0 ) );
    // Reaching 103 after adding 100 shows the storage grows past 100 entries and that the window
    // starts with 3 macros.
    assertEquals( 103, window.macro.macroCount );
  }

  @Test
  public void findSelectsAndReplaceChangesTheNextOccurrence() {
    window.editor.setText( "a \\alpha b \\alpha" );
    window.editor.setCaretPosition( 0 );
    assertTrue( window.findNext( "alpha", null ) );
    assertEquals( "alpha", window.editor.getSelectedText() );
    // The match starts after "a \", at 3.
    assertEquals( 3, window.editor.getSelectionStart() );
    assertTrue( window.findNext( "alpha", "beta" ) );
    // The caret left at the end of the first selection skips the first alpha, so only the second
    // is replaced.
    assertEquals( "a \\alpha b \\beta", window.editor.getText() );
    // No alpha remains after the caret.
    assertFalse( window.findNext( "alpha", null ) );
  }

  @Test
  public void zoomAndFontSizeChangeTheDrawing() {
    window.editor.setText( "{a\\over b}" );
    int height = cell( 0 ).height;
    window.zoom( 2f );
    assertTrue( cell( 0 ).height > height + 10 );
    window.zoom( 0.5f );
    // Halving after doubling restores the exact height.
    assertEquals( height, cell( 0 ).height );
    window.setFontSize( 24 );
    assertTrue( cell( 0 ).height > height + 10 );
  }
}
