package testtext;
import java.awt.geom.Point2D;

/**
 * Moves SymbolNode items in symbols[] for the superscript, subscript, accent, box, cancel and
 * strike-through drawing ops. y grows downward, so the largest y is the lowest point on screen.
 * The helpers share generalPt as scratch space, so each call overwrites the result of the previous
 * one.
 */
public class SymbolicText
{
   float[] thinSpace;
   float[] mediumSpace;
   float[] exHeight;
   float lineSpacing;
   private float fontSize;
   private float[] fontSizeArray;
   private static float minExponentHorizSpace;
   private static float minSubscriptHorizSpace;
   /**
    * Ranks the per-size indexes, so a larger value means a larger font.
    */
   private static int[] sizeOrder;
   private SymbolNode symbols[];
   /**
    * The x position where the next item goes after a drawing op.
    */
   private float currentColumn;
   /**
    * Shared scratch space for the min/max results of the helpers.
    */
   private Point2D generalPt;

   /**
    * Obtains the maximum y-coordinate of a character in a subexpression.
    *
    * The method obtains the maximum y-coordinate of a character in the subexpression of the symbolic text that
    * starts at <tt>startIndex</tt> and ends at <tt>endIndex</tt>. The y-coordinate corresponds to the lower part
    * of the character, so the max coordinate corresponds to the visually lowest part. Control codes (negative
    * symbols) that are not drawing ops are skipped.
    *
    * @param startIndex int: the start index of the subexpression.
    * @param endIndex   int: the end index of the subexpression.
    * @return the max coordinate of the subexpression, or 0 if it holds no character.
    */
   private float getMax(int startIndex, int endIndex)
   {
      int i;
      for(i = startIndex; i <= endIndex; i++)
         if(symbols[i].symbol >= 0 || isDrawingOp(i))
            break;
      if(i > endIndex)
         return 0f;
      // Seeding from the first counted item, not from 0, means a range that lies wholly above y=0
      // still reports its true maximum.
      float maxY = symbols[i].y + symbols[i].descent;
      for(i++; i <= endIndex; i++)
         if(symbols[i].symbol >= 0 || isDrawingOp(i))
         {
            float testY = symbols[i].y + symbols[i].descent;
            if(testY > maxY)
               maxY = testY;
         }
      return maxY;
   }

   /**
    * Obtains the minimum and maximum x-coordinates of the characters in a subexpression.
    *
    * The method obtains the minimum and maximum x-coordinates of the characters in the subexpression of the
    * symbolic text that starts at <tt>startIndex</tt> and ends at <tt>endIndex</tt>, and stores them in
    * <tt>generalPt</tt> as (min, max). The min coordinate corresponds to the visually left part. Control codes
    * (negative symbols) that are not drawing ops are skipped.
    *
    * @param startIndex int: the start index of the subexpression.
    * @param endIndex   int: the end index of the subexpression.
    * @return the index of the character which has the minimum x-coordinate in the subexpression.
    **/
   private int getMinMaxX(int startIndex, int endIndex)
   {
      int i;
      for(i = startIndex; i <= endIndex; i++)
         if(symbols[i].symbol >= 0 || isDrawingOp(i))
            break;
      if(i > endIndex)
      {
         generalPt.setLocation(0, 0);
         // An empty range reports index 0, so callers that use the index read symbols[0].
         return 0;
      }
      // The ink runs from x+lsb to x+lsb+width. For example, x=10, lsb=1 and width=6 span 11 to
      // 17.
      float minX = symbols[i].x + symbols[i].lsb;
      int minIndex = i;
      float maxX = minX + symbols[i].width;
      for(i++; i <= endIndex; i++)
         if(symbols[i].symbol >= 0 || isDrawingOp(i))
         {
            float testX = symbols[i].x + symbols[i].lsb;
            // The strict comparison keeps the first index when two items tie.
            if(testX < minX)
            {
               minX = testX;
               minIndex = i;
            }
            testX += symbols[i].width;
            if(testX > maxX)
               maxX = testX;
         }
      // Results come back through the shared generalPt, with min in the x field and max in the y
      // field. Callers take getY() - getX() as the extent; for example, min 11 and max 17 give a
      // width of 6.
      generalPt.setLocation(minX, maxX);
      return minIndex;
   }

   /**
    * Obtains the index of the character with the maximum y-coordinate in a subexpression.
    *
    * The method looks at the subexpression of the symbolic text that starts at <tt>startIndex</tt> and ends at
    * <tt>endIndex</tt>. The y-coordinate corresponds to the lower part of the character, so the max coordinate
    * corresponds to the visually lowest part. Control codes (negative symbols) that are not drawing ops are
    * skipped. The method differs from getMax() method in that the index of the maximum coordinate is obtained.
    *
    * @param startIndex int: the start index of the subexpression.
    * @param endIndex   int: the end index of the subexpression.
    * @return the index of the character which has the maximum y coordinate.
    **/
   private int getMaxIndexY(int startIndex, int endIndex)
   {
      int i;
      for(i = startIndex; i <= endIndex; i++)
         if(symbols[i].symbol >= 0 || isDrawingOp(i))
            break;
      if(i > endIndex)
         return 0;
      float maxY = symbols[i].y + symbols[i].descent;
      int maxIndex = i;
      for(i++; i <= endIndex; i++)
         if(symbols[i].symbol >= 0 || isDrawingOp(i))
         {
            float testY = symbols[i].y + symbols[i].descent;
            if(testY > maxY)
            {
               maxY = testY;
               maxIndex = i;
            }
         }
      return maxIndex;
   }

   /**
    * Obtains the index of the character with the minimum y-coordinate in a subexpression.
    *
    * The method looks at the subexpression of the symbolic text that starts at <tt>startIndex</tt> and ends at
    * <tt>endIndex</tt>. The y-coordinate corresponds to the upper part of the character, so the min coordinate
    * corresponds to the visually highest part. Control codes (negative symbols) that are not drawing ops are
    * skipped.
    *
    * @param startIndex int: the start index of the subexpression.
    * @param endIndex   int: the end index of the subexpression.
    * @return the index of the character which has the minimum y coordinate.
    **/
   private int getMinIndexY(int startIndex, int endIndex)
   {
      int i;
      for(i = startIndex; i <= endIndex; i++)
         if(symbols[i].symbol >= 0 || isDrawingOp(i))
            break;
      if(i > endIndex)
         return 0;
      // ascent is a signed offset that is negative above the baseline, as box sets it, so y+ascent
      // is the top.
      float minY = symbols[i].y + symbols[i].ascent;
      int minIndex = i;
      for(i++; i <= endIndex; i++)
         if(symbols[i].symbol >= 0 || isDrawingOp(i))
         {
            float testY = symbols[i].y + symbols[i].ascent;
            if(testY < minY)
            {
               minY = testY;
               minIndex = i;
            }
         }
      return minIndex;
   }

   /**
    * Obtains the minimum and maximum y-coordinates of the characters in a subexpression.
    *
    * The method obtains the minimum and maximum y-coordinates of the characters in the subexpression of the
    * symbolic text that starts at <tt>startIndex</tt> and ends at <tt>endIndex</tt>, and stores them in
    * <tt>generalPt</tt> as (min, max). The min coordinate corresponds to the visually highest part of the
    * characters, and the max coordinate corresponds to the visually lowest part. Control codes (negative
    * symbols) that are not drawing ops are skipped.
    *
    * @param startIndex int: the start index of the subexpression.
    * @param endIndex   int: the end index of the subexpression.
    **/
   private void getMinMaxY(int startIndex, int endIndex)
   {
      int i;
      for(i = startIndex; i <= endIndex; i++)
         if(symbols[i].symbol >= 0 || isDrawingOp(i))
            break;
      if(i > endIndex)
      {
         generalPt.setLocation(0, 0);
         return;
      }
      float minY = symbols[i].y + symbols[i].ascent;
      float maxY = symbols[i].y + symbols[i].descent;
      for(i++; i <= endIndex; i++)
         if(symbols[i].symbol >= 0 || isDrawingOp(i))
         {
            float testY = symbols[i].y + symbols[i].ascent;
            if(testY < minY)
               minY = testY;
            testY = symbols[i].y + symbols[i].descent;
            if(testY > maxY)
               maxY = testY;
         }
      generalPt.setLocation(minY, maxY);
   }

   /**
    * Drawing-op code for a superscript.
    *
    * The method positions a superscript subexpression above and to the right of its base expression. The
    * spacing depends on whether the base is shorter than its font size or not.
    *
    * @param startIndex int: the start index of the superscript.
    * @param endIndex   int: the end index of the superscript.
    **/
   private void up(int startIndex, int endIndex)
   {
      /** Make sure the superscript expression is not empty **/
      if(startIndex + 1 >= endIndex)
         return;
      /** Find the expression that is followed by the superscript **/
      int i = startIndex-2;
      // Steps left from startIndex-2 over control codes that are not drawing ops. The loop stops
      // at index 0 whatever is there.
      for(; i > 0 && symbols[i].symbol < 0 && !isDrawingOp(i); i--);
      /** While the item two places before is code -75, step back past it to find the base **/
      while(i > 2 && symbols[i-2].symbol == -75)
      {
         i -= 2;
         for(; i > 0 && symbols[i].symbol < 0 && !isDrawingOp(i); i--);
      }
      /** Get the font number of the base expression **/
      int fontNumber = symbols[i].fontNumber / 4;
      /** The font size of the base; a base shorter than this gets the normal superscript spacing,
       * a taller one gets the spacing of the second case below.
       */
      float tempFontSize = fontSizeArray[fontNumber];
      float verticalSpace;
      float horizontalSpace;
      float adjustX;
      float adjustY;
      /** Find the max y coordinate of a character in the superscript. This will be used to adjust the superscript to
       *  be in alignment with the base expression. **/
      int maxIndex = getMaxIndexY(startIndex, endIndex);
      /** CASE: base shorter than its font size **/
      if(symbols[i].height < tempFontSize)
      {
         /** The horizontal space separating the base expression and the superscript is the
          * base's advance beyond its width, but at least half a thin space (and at least
          * minExponentHorizSpace). **/
         horizontalSpace = symbols[i].advance - symbols[i].width;
         verticalSpace = exHeight[fontNumber];
         // The gap is the largest of advance-width, thinSpace/2 and minExponentHorizSpace. For
         // example, advance 8 and width 7 give 1; thinSpace 3 gives 1.5; so the gap is 1.5.
         float horizontalSpace2 = thinSpace[fontNumber] / 2.0f;
         if(horizontalSpace2 < minExponentHorizSpace)
            horizontalSpace2 = minExponentHorizSpace;
         if(horizontalSpace < horizontalSpace2)
            horizontalSpace = horizontalSpace2;
         /** A preceding code -50 scales the spacing by its width and height percentages **/
         if(symbols[startIndex-2].symbol == -50)
         {
            // The -50 item's width and height are percentages, so 150 scales the spacing by 1.5.
            // This reads startIndex-2, so startIndex must be at least 2.
            horizontalSpace *= symbols[startIndex-2].width/100.0f;
            verticalSpace *= symbols[startIndex-2].height/100.0f;
         }
         /** Find the positional change needed in the y direction to get the superscript to be high enough above
          * the base expression **/
         adjustY = symbols[i].y - verticalSpace - symbols[maxIndex].y - symbols[maxIndex].descent;
         /** If the vertical descent of a character in the superscript is negative (a quote mark, etc.), then
          * we do not need to raise the superscript quite that much. **/
         if(symbols[maxIndex].descent < 0)
            adjustY -= symbols[maxIndex].descent;
      }
      else
      /** CASE: base at least as tall as its font size **/
      {
         horizontalSpace = 2.0f;
         /** The vertical space is only used when scaled by a preceding code -50; otherwise it is zero. **/
         verticalSpace = exHeight[1]/2.0f;
         if(symbols[startIndex-2].symbol == -50)
         {
            horizontalSpace *= symbols[startIndex-2].width/100.0f;
            verticalSpace *= symbols[startIndex-2].height/100.0f;
         }
         else
            verticalSpace = 0;
         // The superscript's lowest point goes half an exHeight[1] above the base's top, less any
         // scaled space. For example, base y=0, ascent=-12, exHeight[1]=6, lowest item y=0 with
         // descent=2 gives -2 - 0 + 0 - 12 + 3 - 0 = -11. A -50 height of 100 cancels the half-ex
         // offset exactly.
         adjustY = -symbols[maxIndex].descent - symbols[maxIndex].y + symbols[i].y + symbols[i].ascent + exHeight[1]/2.0f - verticalSpace;
      }
      /** Get the new x-position of the leftmost character of the superscript, right after the base **/
      int minIndex = getMinMaxX(startIndex, endIndex);
      // Order matters here: getMinMaxX has just left (minX, maxX) in generalPt from before the
      // move. The column set after the loop adds that width to the moved leftmost item, and any
      // other helper call in between would overwrite it.
      float newXPos = symbols[i].x + symbols[i].lsb + symbols[i].width + horizontalSpace - symbols[minIndex].lsb;
      /** Determines actual change in the superscript position **/
      adjustX = newXPos - symbols[minIndex].x;
      /** Now adjust all the characters in the superscript **/
      for(i = startIndex; i <= endIndex; i++)
      {
         // The markers are moved too, and every item gets the same shift, so the layout inside the
         // script is kept.
         symbols[i].y += adjustY;
         symbols[i].x += adjustX;
      }
      /** Sets current column to the end of the superscript text plus a thin space **/
      currentColumn = symbols[minIndex].x + symbols[minIndex].lsb + (float)(generalPt.getY() - generalPt.getX()) + thinSpace[0];
   }

   /**
    * Drawing-op code for a subscript.
    *
    * The method positions a subscript expression below and to the right of its base expression. The
    * spacing depends on whether the base is shorter than its font size or not.
    *
    * @param startIndex int: the start index of the subscript.
    * @param endIndex   int: the end index of the subscript.
    **/
   private void down(int startIndex, int endIndex)
   {
      /** Make sure the subscript expression is not empty **/
      if(startIndex + 1 >= endIndex)
         return;
      /** Find the expression that is followed by the subscript **/
      int i = startIndex-2;
      for(; i > 0 && symbols[i].symbol < 0 && !isDrawingOp(i); i--);
      /** While the item two places before is code -75, step back past it to find the base **/
      while(i > 2 && symbols[i-2].symbol == -75)
      {
         i -= 2;
         for(; i > 0 && symbols[i].symbol < 0 && !isDrawingOp(i); i--);
      }
      /** Get the font number of the base expression **/
      int fontNumber = symbols[i].fontNumber / 4;
      /** The font size of the base; a base shorter than this gets the normal subscript spacing,
       * a taller one gets the spacing of the second case below.
       */
      float tempFontSize = fontSizeArray[fontNumber];
      float verticalSpace;
      float horizontalSpace;
      float adjustX;
      float adjustY;
      /** Find the min y coordinate of a character in the subscript. This will be used to adjust the subscript to
       *  be in alignment with the base expression. **/
      int minIndex = getMinIndexY(startIndex, endIndex);
      /** CASE: base shorter than its font size **/
      if(symbols[i].height < tempFontSize)
      {
         /** The horizontal space separating the base expression and the subscript
          * is half a thin space of the base's font. **/
         horizontalSpace = thinSpace[fontNumber] / 2.0f;
         /** Half the exHeight of the base expression is used for the vertical separation **/
         verticalSpace = exHeight[fontNumber]/2.0f;
         /** Ensure that there be a minimum distance between a subscript and a base **/
         if(horizontalSpace < minSubscriptHorizSpace)
            horizontalSpace = minSubscriptHorizSpace;
         /** A preceding code -50 scales the spacing by its width and height percentages **/
         if(symbols[startIndex-2].symbol == -50)
         {
            horizontalSpace *= symbols[startIndex-2].width/100.0f;
            verticalSpace *= symbols[startIndex-2].height/100.0f;
         }
         /** Find the positional change needed in the y direction to get the subscript below the base expression **/
         adjustY = symbols[i].y + verticalSpace;
      }
      else
         /** CASE: base at least as tall as its font size **/
      {
         horizontalSpace = 2.0f;
         /** The vertical space is only used when scaled by a preceding code -50; otherwise it is zero. **/
         verticalSpace = exHeight[1];
         if(symbols[startIndex-2].symbol == -50)
         {
            horizontalSpace *= symbols[startIndex-2].width/100.0f;
            verticalSpace *= symbols[startIndex-2].height/100.0f;
         }
         else
            verticalSpace = 0;
         // The subscript's top item goes exHeight[1] below the base's bottom, less any scaled
         // space. For example, base y=0, descent=3, exHeight[1]=6, top item y=0 gives 9. A -50
         // height of 50 subtracts 3, giving 6.
         adjustY = -symbols[minIndex].y + symbols[i].y + symbols[i].descent + exHeight[1] - verticalSpace;
      }
      /** Get the new x-position of the leftmost character of the subscript, right after the base **/
      minIndex = getMinMaxX(startIndex, endIndex);
      float newXPos = symbols[i].x + symbols[i].lsb + symbols[i].width + horizontalSpace - symbols[minIndex].lsb;
      /** Determines actual change in the subscript position **/
      adjustX = newXPos - symbols[minIndex].x;
      /** Now adjust all the characters in the subscript **/
      for(i = startIndex; i <= endIndex; i++)
      {
         symbols[i].y += adjustY;
         symbols[i].x += adjustX;
      }
      // The moved leftmost origin plus lsb plus the pre-move width gives the subscript's right
      // edge.
      currentColumn = symbols[minIndex].x + symbols[minIndex].lsb + (float)(generalPt.getY() - generalPt.getX()) + thinSpace[0];
   }

   /**
    * Drawing-op code for a superscript and a subscript.
    *
    * The method positions a superscript subexpression above and to the right of the base expression, then the
    * subscript expression below and to the right of it. Either part may be empty.
    *
    * @param leftIndex int: the index from which the base expression is searched backwards (minus 2).
    * @param startI1   int: the start index of the superscript part.
    * @param endI1     int: the end index of the superscript part.
    * @param startI2   int: the start index of the subscript part.
    * @param endI2     int: the end index of the subscript part.
    **/
   private void upDown(int leftIndex, int startI1, int endI1, int startI2, int endI2)
   {
      int i;
      int minIndex;
      int fontNumber;
      int maxIndex;
      float tempFontSize;
      float verticalSpace;
      float horizontalSpace;
      float adjustX;
      float adjustY;
      float currentCol;
      float newXPos;
      // Set false when the superscript is empty. The subscript alone then decides the column.
      boolean topMatters = true;

      /** Holds the end of the superscript; it starts at the current column. **/
      currentCol = currentColumn;
      /** Find the expression that is followed by the superscript **/
      leftIndex -= 2;
      for(; leftIndex > 0 && symbols[leftIndex].symbol < 0 && !isDrawingOp(leftIndex); leftIndex--);
      /** While the item two places before is code -75, step back past it to find the base **/
      while(leftIndex > 2 && symbols[leftIndex-2].symbol == -75)
      {
         leftIndex -= 2;
         for(; leftIndex > 0 && symbols[leftIndex].symbol < 0 && !isDrawingOp(leftIndex); leftIndex--);
      }
      /** Get the font number of the base expression **/
      fontNumber = symbols[leftIndex].fontNumber /4;
      /** The font size of the base; a base shorter than this gets the normal script spacing,
       * a taller one gets the spacing of the second cases below.
       */
      tempFontSize = fontSizeArray[fontNumber];

      /** If the superscript is empty, it is not placed **/
      if(startI1 + 1 >= endI1)
         topMatters = false;
      else
      {
         /** Find the max y coordinate of a character in the superscript. This will be used to adjust the
          *  superscript to be in alignment with the base expression. **/
         maxIndex = getMaxIndexY(startI1, endI1);
         /** CASE: base shorter than its font size **/
         if(symbols[leftIndex].height < tempFontSize)
         {
            /** The horizontal space separating the base expression and the superscript is the
             * base's advance beyond its width, but at least half a thin space (and at least
             * minExponentHorizSpace). **/
            horizontalSpace = symbols[leftIndex].advance - symbols[leftIndex].width;
            verticalSpace = exHeight[fontNumber];
            float horizontalSpace2 = thinSpace[fontNumber] / 2.0f;
            if(horizontalSpace2 < minExponentHorizSpace)
               horizontalSpace2 = minExponentHorizSpace;
            if(horizontalSpace < horizontalSpace2)
               horizontalSpace = horizontalSpace2;
            /** A preceding code -50 scales the spacing by its width and height percentages **/
            if(symbols[startI1-2].symbol == -50)
            {
               horizontalSpace *= symbols[startI1-2].width/100.0f;
               verticalSpace *= symbols[startI1-2].height/100.0f;
            }
            /** Find the positional change needed in the y direction to get the superscript to be high enough above
             * the base expression **/
            adjustY = symbols[leftIndex].y - verticalSpace - symbols[maxIndex].y;
            /** If the vertical descent of a character in the superscript is negative (a quote mark, etc.), then
             * we do not need to raise the superscript quite that much. **/
            if(symbols[maxIndex].descent < 0)
               adjustY -= symbols[maxIndex].descent;
         }
         else
            /** CASE: base at least as tall as its font size **/
         {
            horizontalSpace = 2.0f;
            /** The vertical space is only used when scaled by a preceding code -50; otherwise it is zero. **/
            verticalSpace = exHeight[1]/2.0f;
            if(symbols[startI1-2].symbol == -50)
            {
               horizontalSpace *= symbols[startI1-2].width/100.0f;
               verticalSpace *= symbols[startI1-2].height/100.0f;
            }
            else
               verticalSpace = 0;
            adjustY = -symbols[maxIndex].descent - symbols[maxIndex].y + symbols[leftIndex].y + symbols[leftIndex].ascent + exHeight[1]/2.0f - verticalSpace;
         }

         /** Get the new x-position of the leftmost character of the superscript, right after the base **/
         minIndex = getMinMaxX(startI1, endI1 - 1);
         newXPos = symbols[leftIndex].x + symbols[leftIndex].lsb + symbols[leftIndex].width + horizontalSpace - symbols[minIndex].lsb;
         /** Determines actual change in the superscript position **/
         adjustX = newXPos - symbols[minIndex].x;
         /** Now adjust all the characters in the superscript **/
         for(i = startI1; i < endI1; i++)
         {
            // The superscript loop moves startI1 up to but not including endI1, while the
            // subscript loop below moves startI2+1 through endI2. The two ranges are bounded
            // differently, and the getMinMaxX calls match each one.
            symbols[i].x += adjustX;
            symbols[i].y += adjustY;
         }
         /** currentCol is set to the end of the superscript text. **/
         currentCol = symbols[minIndex].lsb + symbols[minIndex].x + (float)(generalPt.getY() - generalPt.getX());
      }

      /** If the subscript is empty, only the superscript sets the current column **/
      if(startI2 + 1 >= endI2)
      {
         // With an empty subscript, the column is set only if a superscript was placed. If both
         // parts are empty, currentColumn keeps its old value.
         if(topMatters)
            currentColumn = currentCol + thinSpace[0];
         return;
      }
      /** Find the min y coordinate of a character in the subscript. This will be used to adjust the subscript to
       *  be in alignment with the base expression. **/
      minIndex = getMinIndexY(startI2, endI2-1);
      /** CASE: base shorter than its font size **/
      if(symbols[leftIndex].height < tempFontSize)
      {
         /** The horizontal space separating the base expression and the subscript
          * is half a thin space of the base's font. **/
         horizontalSpace = thinSpace[fontNumber] / 2.0f;
         /** Half the exHeight of the base expression is used for the vertical separation **/
         verticalSpace = exHeight[fontNumber]/2.0f;
         /** Ensure that there be a minimum distance between a subscript and a base **/
         if(horizontalSpace < minSubscriptHorizSpace)
            horizontalSpace = minSubscriptHorizSpace;
         /** A preceding code -50 scales the spacing by its width and height percentages **/
         if(symbols[startI2-2].symbol == -50)
         {
            horizontalSpace *= symbols[startI2-2].width/100.0f;
            verticalSpace *= symbols[startI2-2].height/100.0f;
         }
         /** Find the positional change needed in the y direction to get the subscript below the base expression **/
         adjustY = symbols[leftIndex].y - symbols[minIndex].y + verticalSpace;
      }
      else
         /** CASE: base at least as tall as its font size **/
      {
         horizontalSpace = 2.0f;
         /** The vertical space is only used when scaled by a preceding code -50; otherwise it is zero. **/
         verticalSpace = exHeight[1];
         if(symbols[startI2-2].symbol == -50)
         {
            horizontalSpace *= symbols[startI2-2].width/100.0f;
            verticalSpace *= symbols[startI2-2].height/100.0f;
         }
         else
            verticalSpace = 0;
         adjustY = -symbols[minIndex].y + symbols[leftIndex].y + symbols[leftIndex].descent + exHeight[1] - verticalSpace;
      }
      /** Get the new x-position of the leftmost character of the subscript, right after the base **/
      minIndex = getMinMaxX(startI2+1,endI2);
      newXPos = symbols[leftIndex].x + symbols[leftIndex].lsb + symbols[leftIndex].width + horizontalSpace - symbols[minIndex].lsb;
      /** Determines actual change in the subscript position **/
      adjustX = newXPos - symbols[minIndex].x;
      /** Now adjust all the characters in the subscript **/
      for(i = startI2+1; i <= endI2; i++)
      {
         symbols[i].x += adjustX;
         symbols[i].y += adjustY;
      }
      /** The current column follows whichever script ends further right **/
      newXPos = symbols[minIndex].x + symbols[minIndex].lsb + (float)(generalPt.getY() - generalPt.getX());
      // The column follows whichever script ends further right. For example, a superscript ending
      // at 30 and a subscript ending at 27 give 30 + thinSpace[0].
      if(topMatters && (newXPos < currentCol))
         newXPos = currentCol;
      currentColumn = newXPos + thinSpace[0];
   }

   /**
    * Drawing-op code for accent.
    *
    * The method positions an accent above a base expression, centering the narrower of the two over the wider.
    *
    * @param startIndex int: the start index of the accent.
    * @param endIndex   int: the end index of the accent.
    **/
   private void accent(int startIndex, int endIndex)
   {
      int i;
      float adjustY;
      float accentWidth;
      float diff;
      float topWidth;
      float whiteSpace = 1.5f;   /** default vertical gap **/
      float xWhiteSpace = 1.0f;
      /** A preceding code -50 scales the gap and the horizontal centering **/
      if(symbols[startIndex-2].symbol == -50)
      {
         whiteSpace *= symbols[startIndex-2].height/100.0f;
         // This replaces the factor of 1 rather than scaling it. A width of 50 moves the centered
         // item only half the usual offset.
         xWhiteSpace = symbols[startIndex - 2].width / 100.0f;
      }
      /** Get the index of the base item below which the accent is placed **/
      for(i = startIndex-2; i > 0 && symbols[i].symbol < 0; i--);
      /** Retrieve the upright width of the base **/
      accentWidth = symbols[i].uprightWidth;
      /** Calculate the width of the non-upright portion **/
      diff = symbols[i].width - accentWidth;
      /** Get the width of the accent placed on top of the base expression **/
      topWidth = symbols[startIndex+1].width;
      /** If the accent is not wider than the base, the accent is centered over the base.
       * Otherwise the accent takes the base's position and the base is centered under it. **/
      if(topWidth <= accentWidth)
      {
         // The accent is centered over the upright part and shifted right by the slanted part,
         // diff. For example, base x=10, lsb=1, width=10, uprightWidth=8 give diff 2; an accent of
         // width 4 with lsb 0 lands at 2 + 2 + 11 = 15.
         symbols[startIndex+1].x =  diff + xWhiteSpace * ((accentWidth - topWidth)/2.0f) + symbols[i].x + symbols[i].lsb - symbols[startIndex+1].lsb;
         // The column follows the base's advance when the base is the wider item, and the accent's
         // advance otherwise.
         currentColumn = symbols[i].x + symbols[i].advance;
      }
      else
      {
         /** Original position of the base is given to the accent **/
         symbols[startIndex+1].x = symbols[i].x;
         // The base moves under the wider accent, shifted left by diff, and the accent keeps the
         // base's old origin.
         symbols[i].x = -diff + xWhiteSpace * ((topWidth - accentWidth)/2.0f) + symbols[startIndex+1].x + symbols[startIndex+1].lsb -symbols[i].lsb;
         currentColumn = symbols[startIndex+1].x + symbols[startIndex+1].advance;
      }
      // Puts the accent's bottom at the base's top. For example, base y=0, ascent=-10 and accent
      // descent 1 give -11; less whiteSpace 1.5 gives y=-12.5.
      adjustY = symbols[i].y + symbols[i].ascent - symbols[startIndex+1].descent;
      symbols[startIndex+1].y = adjustY - whiteSpace;
   }

   /**
    * Drawing-op code for putting a box around a subexpression.
    *
    * @param startIndex int: the start index of the box subexpression.
    * @param endIndex   int: the end index of the box subexpression.
    **/
   private void box(int startIndex, int endIndex)
   {
      int i;
      int minIndex;
      float width = 0.0f;
      float height = 0.0f;
      float testX;

      // The box item sits just before startIndex, or two before when a -50 item lies between them.
      i = startIndex-1;
      if(symbols[startIndex-1].symbol == -50)  /** code -50 gives the minimum width and height **/
      {
         i = startIndex - 2;
         width = symbols[startIndex-1].width;
         height = symbols[startIndex-1].height;
      }

      // Nothing between the markers gives a box of fixed size. Without a -50 item it is fontSize
      // square.
      if(startIndex + 1 == endIndex)
      {
         if(i == startIndex-1)
            width = height = fontSize;
         // Top is fontSize above the baseline and bottom is height-fontSize below it. For example,
         // fontSize 12 and height 20 give 12 above and 8 below.
         symbols[i].ascent = -fontSize;
         symbols[i].descent = height - fontSize;
         symbols[i].width = width;
         symbols[i].height = height;
         // The item at endIndex is placed right after the box.
         symbols[endIndex].x = symbols[i].x + width;
        /** A line wrap could occur after the box if the box is at the end of
         * a line. The currentColumn should be reset just in case a line
        * wrap is not subsequently performed. **/
        currentColumn = symbols[i].x + width + mediumSpace[symbols[endIndex].fontNumber/4];
         return;
      }
      /** Get minIndex and the bounding box of the elements of the subexpression **/
      minIndex = getMinMaxX(startIndex,endIndex);
      // The width is the content width, but never less than the -50 width.
      testX = (float)(generalPt.getY() - generalPt.getX());
      if(testX > width)
         width = testX;
      // getMinMaxY overwrites generalPt, so the width must be read from it first, as the line
      // above does. From here on generalPt holds (minY, maxY), and the ascent below is taken from
      // its x field.
      getMinMaxY(startIndex,endIndex);
      testX = (float)(generalPt.getY() - generalPt.getX());
      if(testX > height)
         height = testX;
      /** The height and width of the box is increased so that it surrounds the
       * enclosed objects by a bit of lineSpacing padding on all sides. **/
      height += 2 * lineSpacing;
      width += 2 * lineSpacing;

      /** We now set the width and height of the box **/
      symbols[i].width = width;
      symbols[i].height = height;

      /** The box starts lineSpacing above the top of the enclosed objects **/
      symbols[i].ascent = (float)(generalPt.getX() - lineSpacing);
      // descent is ascent plus height. For example, minY -10, maxY 3 and lineSpacing 2 give height
      // 17, ascent -12 and descent 5.
      symbols[i].descent = height + symbols[i].ascent;

      /** Move the contents of the box so that they start lineSpacing inside its left edge **/
      float newXPos = symbols[i].x + lineSpacing - symbols[minIndex].x - symbols[minIndex].lsb;
      // Only the items strictly between the markers move, so the content's left ink lands
      // lineSpacing inside the box.
      for(int k=startIndex+1; k < endIndex; k++)
         symbols[k].x += newXPos;

      /** Now need to adjust the next item because the box has zero-width **/
      symbols[endIndex].x = symbols[i].x + width;

      /** A line wrap could occur after the box if the box is at the end of
      * a line. The currentColumn should be reset just in case a line
      * wrap is not subsequently performed. **/
      currentColumn = symbols[i].x + width + mediumSpace[symbols[endIndex].fontNumber/4];
   }

   /**
    * Drawing-op code for putting a cancel line through a subexpression.
    *
    * @param startIndex int: the start index of the cancelled subexpression.
    * @param endIndex   int: the end index of the cancelled subexpression.
    **/
   private void cancel(int startIndex, int endIndex)
   {
      int i;
      int minIndex;
      float width = 0.0f;
      float height = 0.0f;
      float testX;

      i = startIndex - 1;
      if(symbols[startIndex-1].symbol == -50)  /** code -50 gives the minimum width and height **/
      {
         i = startIndex - 2;
         width = symbols[startIndex-1].width;
         height = symbols[startIndex-1].height;
      }

      if(startIndex + 1 == endIndex)
      {
         if(i == startIndex-1)
            width = height = fontSize;
         symbols[i].ascent = -fontSize;
         symbols[i].descent = height - fontSize;
         symbols[i].width = width;
         symbols[i].height = height;
         symbols[endIndex].x = symbols[i].x + width;
        /** A line wrap could occur after the cancel arrow if the cancelled items are at the end of
         * a line. The currentColumn should be reset just in case a line
        * wrap is not subsequently performed. **/
        currentColumn = symbols[i].x + width + mediumSpace[symbols[endIndex].fontNumber/4];
         return;
      }

      /** Get minIndex and the bounding box of the elements of the subexpression **/
      minIndex = getMinMaxX(startIndex,endIndex);
      testX = (float)(generalPt.getY() - generalPt.getX());
      if(testX > width)
         width = testX;
      getMinMaxY(startIndex,endIndex);
      testX = (float)(generalPt.getY() - generalPt.getX());
      if(testX > height)
         height = testX;

      /** We now set the width, height and vertical extent of the cancel **/
      symbols[i].width = width;
      symbols[i].height = height;
      // Unlike box, there is no padding: the extent is exactly the content's.
      symbols[i].ascent = (float)(generalPt.getX());
      symbols[i].descent = height + symbols[i].ascent;

      /** Move the contents so that they start at the left edge of the cancel **/
      float newXPos = symbols[i].x - symbols[minIndex].x - symbols[minIndex].lsb;
      // The content's left ink lands on the cancel item's x.
      for(int k=startIndex+1; k < endIndex; k++)
         symbols[k].x += newXPos;

      /** Now need to adjust the next item because Cancel has zero-width **/
      symbols[endIndex].x = symbols[i].x + width;

      /** A line wrap could occur after the cancel arrow if the cancelled items are at the end of
       * a line. The currentColumn should be reset just in case a line
      * wrap is not subsequently performed. **/
      currentColumn = symbols[i].x + width + mediumSpace[symbols[endIndex].fontNumber/4];
   }

   /**
    * Drawing-op code for putting a strike line through a subexpression.
    *
    * @param startIndex int: the start index of the struck-through subexpression.
    * @param endIndex   int: the end index of the struck-through subexpression.
    **/
   private void strikeThru(int startIndex, int endIndex)
   {
      int i;
      // Size index 3 is the floor. Only a font ranked above sizeOrder[3] replaces it, and ties
      // keep the earlier one.
      int k =3;
      float width = 0.0f;
      float height = 0.0f;

      i = startIndex-1;
      // A -50 item here scales only the height, not the width.
      if(symbols[startIndex-1].symbol == -50)  /** code -50 scales the height **/
         i = startIndex-2;

      if(startIndex + 1 == endIndex)
      {
         // With nothing enclosed, the line sits at half exHeight[0] above the baseline, further
         // scaled by a -50 height.
         height = exHeight[0]/2.0f;
         if(i == startIndex-2)
            height *= symbols[startIndex-1].height/100.0f;
         symbols[i].y = -height;
         symbols[i].ascent = -height;
         symbols[i].descent = -height + 1;
         symbols[i].width = mediumSpace[0];
         symbols[i].height = height;
         // width is still 0 here, so the item at endIndex lands at symbols[i].x.
         symbols[endIndex].x = symbols[i].x + width;
        /** A line wrap could occur after the strikeThru if strikeThru is at the end of
        * a line. The currentColumn should be reset just in case a line
        * wrap is not subsequently performed. **/
        currentColumn = symbols[i].x + width + mediumSpace[symbols[endIndex].fontNumber/4];
         return;
      }

      /** Get size of strikeThru from the largest font size among the items in the expression **/
      for(int j = startIndex+1; j < endIndex; j++)
      {
         int fontNumber = symbols[j].fontNumber /4;
         if(sizeOrder[fontNumber] > sizeOrder[k])
            k = fontNumber;
      }
      /** The strike line lies at half the exHeight of that font **/
      height =  exHeight[k]/2.0f;
      /** A preceding code -50 scales this distance **/
      if(i == startIndex - 2)
         height *= symbols[startIndex-1].height/100.0f;

      /** The strikeThru's width is the width of the expression **/
      getMinMaxX(startIndex,endIndex);
      // The line spans the content's full ink width.
      width = (float)(generalPt.getY() - generalPt.getX());

      symbols[i].y = -height;
      symbols[i].width = width;
      symbols[i].height = height;
      symbols[i].ascent = -height;
      // descent minus ascent is 1, so the line is one unit thick.
      symbols[i].descent = -height + 1.0f;

      /** The strike-thru has zero width, so the next item keeps its position;
      * only the current column is moved past the expression. **/
       currentColumn = symbols[i].x + width + mediumSpace[symbols[endIndex].fontNumber/4];
   }
}
