/*
 * Holds an operator's description, a name taken from its first word, the text to insert and a
 * caret offset.
 */
package testtext;

class OperatorInfo {
  String description, insert, name;
  int caretOffset;

  OperatorInfo( String desc, String insertText, int pos ) {
    int n = desc.indexOf( ' ' );
    // Appending a space guarantees indexOf finds one, so name becomes the whole description.
    if( n == -1 ) desc += ' ';
    description = desc;
    n = desc.indexOf( ' ' );
    name = desc.substring( 0, n );
    insert = insertText;
    caretOffset = pos;
  }

  OperatorInfo( String desc, String insertText ) {
     this( desc, insertText, 0 );
  }

  OperatorInfo( String desc ) {
    // With only a description, insert is the first word plus a space: "sum symbol" gives insert
    // "sum " and name "sum".
    int n = desc.indexOf( ' ' );
    if( n ==  -1 ) desc += ' ';
    description = desc;
    if( n >= 0 ) {
      insert = desc.substring( 0, n + 1 );
   	name = desc.substring( 0, n );
    }
    else {
      insert = desc;
    	name = desc.substring( 0, desc.length() - 1 );
    }
    caretOffset =  0;
  }

  String getInsert() { return insert; }
  int getCaretOffset() { return caretOffset; }

}
