/*
 * Plain record of one placed symbol's metrics, position, font, colour and code. copy overwrites
 * every field with another node's values.
 */
package testtext;

class SymbolNode {
  float width, height, x, y, lsb, uprightWidth, ascent, descent, advance;
  short symbol, fontNumber, binOrRel_Ptr = 0, color = 0;

  void copy( SymbolNode n ) {
    width = n.width;
    uprightWidth = n.uprightWidth;
    height = n.height;
    x = n.x;
    y = n.y;
    lsb = n.lsb;
    ascent = n.ascent;
    descent = n.descent;
    advance = n.advance;

    symbol = n.symbol;
    fontNumber = n.fontNumber;
    color = n.color;
    binOrRel_Ptr = n.binOrRel_Ptr;
  }
}
