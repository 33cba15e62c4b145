package testtext;

import java.awt.Color;

// A SymbolicText fma group contains symbolic colors and symbolic characters
// SymbolicText (this) produces a DisplayText object.
// SymbolicText provides the following phases:
//
//    (1)  Set default attributes for fma's
//            e.g. default fma color, default font size, default fontstyle,
//                   default line width
//    (2)  fma color tracking and symbolic color posting
//    (3)  fma symbolic table buildup and unbuild
//    (4)  fma box-table table buildup (mulithorizontal and multiline char tables)
//    (5)  fma symbolic color charcter
//

public class SymbolicText{

     /**
      * Callers pick a message by its position, so the order is part of the contract. The 18
      * entries run from index 0 to 17, and inserting or removing one shifts every index after it.
      */
     public static final String[] errorMessages = {

           "Unrecognized escaped word symbol.", // 0
           "Escape character at end of line.",
           "Comma expected after gaps adjustment or color.",
           "Operator with no operand at end of line.",
           "Incorrect grouping \\{ and \\}.",

           "Matrix rows (\\;) and columns (\\&) are inconsistent.", //5
           "Extra right group \\}.",
           "Right group \\} must have a corresponding operator.",
           "No operand(s) for operator.",
           "Inconsistent pairing of operators and operands.", // 9

           "Invalid above or below operator.", // 10
           "Error in summation type operator.",
           "Error in root operator.",
           "Hard page break.",
           "Error: line height exceeds page.",  // 14

           "Error: grid lines specification invalid.", // 15
           "Error: at most 10 tables per line.",
           "Error: macro expansion error"



       };

     // Symbolic codes for unary operators (1 operand)

       static final short LEFT_GROUP = - 1 ;             // \{
       static final short RIGHT_GROUP = - 2 ;            // \}
       static final short UP = - 3 ;                     // \^ or \^{....}
       static final short DOWN = - 4 ;                   // \_ or \_{....}
       /**
        * The value -5 is skipped in this range, and so are -9, -16 and -17. Any new code should
        * keep all codes distinct, because nothing but the value tells them apart.
        */
       static final short UP_DOWN = - 6 ;
       static final short DOWN_UP = - 7 ;
       static final short KERNING_OP = -8;              // \k{.....}

       static final short BOLD_ITALIC = -10;
       static final short ITALIC = -12;
       /**
        * BOLD and ITALIC are declared out of numeric order. Only the values count, so keep -10 to
        * -13 paired with these names.
        */
       static final short BOLD = -11;
       static final short PLAIN = -13;
       /**
        * This is the only positive code in the class. A test like "code < 0" that picks out
        * symbolic codes will not match it, even though its magnitude equals PLAIN's 13.
        */
       static final short FONT_ADD = 13;
       static final short CASE_OP = -14 ;                // \c{.....}
       static final short ROOT_OP = -15 ;                // \r{...}
       static final short MATRIX_RIGHT = -18 ;           // \&
       static final short MATRIX = -19 ;                 // \=
       static final short MATRIX_LEFT = -20 ;
       static final short COL_DELIMITER = -21 ;
       static final short ROW_DELIMITER = -22 ;
       static final short NO_OP = -23;

      // Symbolic codes for operators with two operands

        static final short FRACTION = -126;              // \/
        static final short SQRT = -127;                  // \sq{ ..... }

      // Symbolic codes for symbolic operators followed by operands

        static final short SUMMATION_OP = -128 ;          // sw{ upper }{ lower }{ exp }
        static final short LEFT_PARENS = -129 ;           // lp{ ..... }
        static final short LEFT_BRACE = -130 ;
        static final short LEFT_BRACKET = -131 ;
        static final short LCEIL = -132 ;
        static final short LEFT_ABSOLUTE = -133;
        static final short LFLOOR = -134;
        static final short RIGHT_PARENS = -135 ;
        static final short RIGHT_BRACE = -136 ;
        static final short RIGHT_BRACKET = -137 ;
        static final short RCEIL = -138 ;
        static final short RIGHT_ABSOLUTE = -139;
        static final short RFLOOR = -140;
        static final short ABSOLUTE = -141;
        static final short UNDERLINE = -142;             // underline{ ....}
        static final short OVERLINE = -143;
        static final short BOX = - 144;
        static final short OVER_TILDE = -145;            // \o{ .... ~}
        static final short TABLE = - 146;                // \tbling{ ~} or \table2{ ~}
        static final short TABLE2 = - 147;
        static final short UNDER_BRACE = - 148;          // uder{ ~}
        static final short OVER_BRACE = - 149;
        static final short OVER_ARC = - 150;             // xover.. ~}
        static final short OVER_HAT = - 151;             // hover.. ~}
        static final short OVER_ARROW = - 152;           // arrover.. ~}
        static final short OVER_LEFT_ARROW = - 153;      // larrover.. ~}
        static final short OVER_DOUBLE_ARROW = - 154;    // darrover.. ~}
        static final short LONG_LEFT_ARROW = - 155;      // eleft..{ ~}{ ~}
        static final short LONG_RIGHT_ARROW = - 156;     // eright..{ ~}{ ~}
        static final short LONG_DOUBLE_ARROW = - 157;    // edouble..{ ~}{ ~}
        static final short CANCEL_LINE = -158;           // cancel..{  ~}
        static final short STRIKE_THRU = -159;           // sthru..{  ~}
        static final short INTO_DIV = -160;
        static final short CASE_BRACE = -161 ;
        static final short HORIZ_LINE = -163 ;

      // Symbolic codes for symbolic operators followed by symbolic font descriptions

          static final short BLACK_COLOR = -164;
          static final short RED_COLOR = -165;
          static final short GREEN_COLOR = -166;
          static final short BLUE_COLOR = -167;
          static final short COLOR = -168;


          // the following quantities are factors times quad_space to adjust
          // left gap and right gap of characters

          float quadSpace;
          float[] thinSpace;
          float[] mediumSpace;
          float[] thickSpace;
          float[] exHeight;
          float emWidth;

          int justifyPosition;
          
          /**
           * No initializer is given here, so as a blank final field every constructor must assign
           * it exactly once.
           */
          final float tabWidth;

      // symbolic codes for horizontal positioning operators

          static final short FLUSH_LEFT = - 47;
          static final short FLUSH_CENTER = - 48;
          static final short FLUSH_RIGHT = - 49;
          static final short GAPS = - 50;
          static final short FONT_SIZE = - 51;
          static final short FONT_STYLE = -52;
          static final short TAB_SPACE = -53;
          static final short ABOVE_OP = -54;
          static final short BELOW_OP = -55;
          static final short EVALUATE = -56;
          static final short NORMAL_SIZE = -57;
          static final short SMALL_SIZE = -58;
          static final short LARGE_SIZE = -59;
          static final short PARENS = -60;
          static final short BRACKET = -61;
          static final short BRACE = -62;
          static final short ABSOLUTE_PAIR = -63;
          static final short FLOOR = -64;
          static final short CEIL = -65;
          static final short SUM = -66;
          static final short PRODUCT = -67;

          static final short INTERSECTION = -68;
          static final short UNION = -69;
          static final short INTEGRAL = -70;
          static final short PAGE_BREAK = -71;
          static final short JUSTIFY_CENTER = -72;
          static final short JUSTIFY_RIGHT = -73;
          static final short HANGING_INDENT = -74;
          static final short ACCENT =-75;
          static final short VECTOR =-76;
          static final short DOT =-77;
          static final short DDOT =-78;
          static final short TDOT =-79;
          static final short HAT =-80;
          static final short TILDE =-81;
          static final short SMILE =-82;
          static final short FROWN =-83;
          static final short RING =-84;
          static final short LVECTOR =-85;
          static final short GRAVE =-86;
          static final short ACUTE =-87;
          static final short DVECTOR =-88;

          static final short TABLE_LINES = -89;
          static  final short DOTTED_LINES = -90;
          static  final short WIDE_LINES = -91;

          static  final short MATH_ON = -92;
          static  final short MATH_OFF = -93;
          static  final short AUTO_MATH_ON = -94;
          static  final short AUTO_MATH_OFF = -95;
          static  final short SQRT_FIXED = -96;
          static  final short ROOT_FIXED = -97;
          static  final short UNDERLINE_FIXED = -98;
          static  final short OVERLINE_FIXED = -99;

          /**
           * The starting values are 3 colors and color index 0.
           */
          int colorCount = 3;
          short currentColor = 0;

          /**
           * Static, so all SymbolicText instances share these 10 slots. A slot stays null until
           * something assigns it.
           */
          static Color[] primaryColors = new Color[10];




}
