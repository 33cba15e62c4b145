package testtext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import world2d.WorldMatrix2d;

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
          float emWidth;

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
   * Layout state for symbolic text. It keeps the command-word table, font and glyph-vector caches,
   * matrix and table sizing arrays, and a pair of stacks for operators and operands.
   */

    /*
     * Command words with their character or operation codes.
     */
    static WordSymbol[] wordTable = {
        new WordSymbol("Alpha", (short) 913, 0),
        new WordSymbol("Beta", (short) 914, 0),
        new WordSymbol("Gamma", (short) 915, 0),
        new WordSymbol("Delta", (short) 916, 0),
        new WordSymbol("Epsilon", (short) 917, 0),
        new WordSymbol("Zeta", (short) 918, 0),
        new WordSymbol("Eta", (short) 919, 0),
        new WordSymbol("Theta", (short) 920, 0),
        new WordSymbol("Iota", (short) 921, 0),
        new WordSymbol("Kappa", (short) 922, 0),
        new WordSymbol("Lambda", (short) 923, 0),
        new WordSymbol("Mu", (short) 924, 0),
        new WordSymbol("Nu", (short) 925, 0),
        new WordSymbol("Xi", (short) 926, 0),
        new WordSymbol("Omicrom", (short) 927, 0),
        new WordSymbol("Pi", (short) 928, 0),
        new WordSymbol("Rho", (short) 929, 0),
        new WordSymbol("Sigma", (short) 931, 0),
        new WordSymbol("Tau", (short) 932, 0),
        new WordSymbol("Upsilon", (short) 933, 0),
        new WordSymbol("Phi", (short) 934, 0),
        new WordSymbol("Chi", (short) 935, 0),
        new WordSymbol("Psi", (short) 936, 0),
        new WordSymbol("Omega", (short) 937, 0),
        new WordSymbol("alpha", (short) 945, 0),
        new WordSymbol("beta", (short) 946, 0),
        new WordSymbol("gamma", (short) 947, 0),
        new WordSymbol("delta", (short) 948, 0),
        new WordSymbol("epsilon", (short) 949, 0),
        new WordSymbol("zeta", (short) 950, 0),
        new WordSymbol("eta", (short) 951, 0),
        new WordSymbol("theta", (short) 952, 0),
        new WordSymbol("iota", (short) 953, 0),
        new WordSymbol("kappa", (short) 954, 0),
        new WordSymbol("lambda", (short) 955, 0),
        new WordSymbol("mu", (short) 956, 0),
        new WordSymbol("nu", (short) 957, 0),
        new WordSymbol("xi", (short) 958, 0),
        new WordSymbol("omicrom", (short) 959, 0),
        new WordSymbol("pi", (short) 960, 0),
        new WordSymbol("rho", (short) 961, 0),
        new WordSymbol("sigma", (short) 963, 0),
        new WordSymbol("tau", (short) 964, 0),
        new WordSymbol("upsilon", (short) 965, 0),
        new WordSymbol("phi", (short) 966, 0),
        new WordSymbol("chi", (short) 967, 0),
        new WordSymbol("psi", (short) 968, 0),
        new WordSymbol("omega", (short) 969, 0),
        new WordSymbol("forall", (short) 8704, 0),
        new WordSymbol("complement", (short) 8705, 0),
        new WordSymbol("partial", (short) 8706, 0),
        new WordSymbol("exists", (short) 8707, 0),
        new WordSymbol("existsx", (short) 8708, 0),
        new WordSymbol("emptyset", (short) 8709, 0),
        new WordSymbol("increment", (short) 8710, 0),
        new WordSymbol("del", (short) 8711, 0),
        new WordSymbol("nabla", (short) 8711, 0),
        new WordSymbol("in", (short) 8712, 2),
        new WordSymbol("notin", (short) 8713, 2),
        new WordSymbol("ni", (short) 8715, 2),
        new WordSymbol("nix", (short) 8716, 2),
        new WordSymbol("qed", (short) 8718, 0),
        new WordSymbol("prodc", (short) 8719, 0),
        new WordSymbol("coprodc", (short) 8720, 0),
        new WordSymbol("sumc", (short) 8721, 0),
        new WordSymbol("mp", (short) 8723, 1),
        new WordSymbol("pm", (short) 177, 1),
        new WordSymbol("divslash", (short) 8725, 1),
        new WordSymbol("div", (short) 247, 1),
        new WordSymbol("times", (short) 215, 1),
        new WordSymbol("prime", (short) 8242, 0),
        new WordSymbol("dprime", (short) 8243, 0),
        new WordSymbol("tprime", (short) 8244, 0),
        new WordSymbol("setminus", (short) 8726, 1),
        new WordSymbol("ast", (short) 8727, 1),
        new WordSymbol("compose", (short) 8728, 1),
        new WordSymbol("degree", (short) 176, 0),
        new WordSymbol("bullet", (short) 8729, 1),
        new WordSymbol("propto", (short) 8733, 2),
        new WordSymbol("infty", (short) 8734, 0),
        new WordSymbol("rightangle", (short) 8735, 0),
        new WordSymbol("angle", (short) 8736, 0),
        new WordSymbol("measangle", (short) 8737, 0),
        new WordSymbol("anglearc", (short) 8738, 0),
        new WordSymbol("mid", (short) 8739, 2),
        new WordSymbol("divides", (short) 8739, 2),
        new WordSymbol("midx", (short) 8740, 2),
        new WordSymbol("parallel", (short) 8741, 2),
        new WordSymbol("parallelx", (short) 8742, 2),
        new WordSymbol("wedge", (short) 8743, 1),
        new WordSymbol("vee", (short) 8744, 1),
        new WordSymbol("cap", (short) 8745, 1),
        new WordSymbol("cup", (short) 8746, 1),
        new WordSymbol("sintegral", (short) 8747, 0),
        new WordSymbol("dintegral", (short) 8748, 0),
        new WordSymbol("tintegral", (short) 8749, 0),
        new WordSymbol("contourintegral", (short) 8750, 0),
        new WordSymbol("therefore", (short) 8756, 0),
        new WordSymbol("because", (short) 8757, 0),
        new WordSymbol("ratio", (short) 8758, 0),
        new WordSymbol("proportion", (short) 8759, 0),
        new WordSymbol("sim", (short) 8764, 2),
        new WordSymbol("revsim", (short) 8765, 2),
        new WordSymbol("sine", (short) 8767, 0),
        new WordSymbol("wr", (short) 8768, 1),
        new WordSymbol("simeq", (short) 8771, 2),
        new WordSymbol("simeqx", (short) 8772, 2),
        new WordSymbol("cong", (short) 8773, 2),
        new WordSymbol("congx", (short) 8774, 2),
        new WordSymbol("approx", (short) 8776, 2),
        new WordSymbol("approxx", (short) 8777, 2),
        new WordSymbol("asymp", (short) 8781, 2),
        new WordSymbol("doteq", (short) 8784, 2),
        new WordSymbol("coloneq", (short) 8788, 2),
        new WordSymbol("defeq", (short) 8797, 2),
        new WordSymbol("questioneq", (short) 8799, 2),
        new WordSymbol("ne", (short) 8800, 2),
        new WordSymbol("noteq", (short) 8800, 2),
        new WordSymbol("equiv", (short) 8801, 2),
        new WordSymbol("equivx", (short) 8802, 2),
        new WordSymbol("identical", (short) 8801, 2),
        new WordSymbol("leq", (short) 8804, 2),
        new WordSymbol("geq", (short) 8805, 2),
        new WordSymbol("ll", (short) 8810, 2),
        new WordSymbol("gg", (short) 8811, 2),
        new WordSymbol("ltx", (short) 8814, 2),
        new WordSymbol("gtx", (short) 8815, 2),
        new WordSymbol("leqx", (short) 8816, 2),
        new WordSymbol("geqx", (short) 8817, 2),
        new WordSymbol("prec", (short) 8826, 2),
        new WordSymbol("succ", (short) 8827, 2),
        new WordSymbol("preeq", (short) 8828, 2),
        new WordSymbol("succeq", (short) 8829, 2),
        new WordSymbol("subset", (short) 8834, 2),
        new WordSymbol("supset", (short) 8835, 2),
        new WordSymbol("subsetx", (short) 8836, 2),
        new WordSymbol("supsetx", (short) 8837, 2),
        new WordSymbol("subseteq", (short) 8838, 2),
        new WordSymbol("supseteq", (short) 8839, 2),
        new WordSymbol("subseteqx", (short) 8840, 2),
        new WordSymbol("supseteqx", (short) 8841, 2),
        new WordSymbol("uplus", (short) 8846, 1),
        new WordSymbol("sqsubseteq", (short) 8849, 2),
        new WordSymbol("sqsupseteq", (short) 8850, 2),
        new WordSymbol("sqcap", (short) 8851, 1),
        new WordSymbol("sqcup", (short) 8852, 1),
        new WordSymbol("oplus", (short) 8853, 1),
        new WordSymbol("ominus", (short) 8854, 1),
        new WordSymbol("otimes", (short) 8855, 1),
        new WordSymbol("oslash", (short) 8856, 1),
        new WordSymbol("odot", (short) 8857, 1),
        new WordSymbol("vdash", (short) 8866, 2),
        new WordSymbol("dashv", (short) 8867, 2),
        new WordSymbol("top", (short) 8868, 2),
        new WordSymbol("perp", (short) 8869, 2),
        new WordSymbol("models", (short) 8871, 2),
        new WordSymbol("normal", (short) 8882, 1),
        new WordSymbol("triangleright", (short) 8883, 1),
        new WordSymbol("normaleq", (short) 8884, 1),
        new WordSymbol("diamond", (short) 8900, 1),
        new WordSymbol("cdot", (short) 8901, 1),
        new WordSymbol("star", (short) 8902, 1),
        new WordSymbol("bowtie", (short) 8904, 2),
        new WordSymbol("vellipsis", (short) 8942, 2),
        new WordSymbol("cellipsis", (short) 8943, 2),
        new WordSymbol("ellipsis", (short) 8230, 2),
        new WordSymbol("nellipsis", (short) 8944, 2),
        new WordSymbol("sellipsis", (short) 8945, 2),
        new WordSymbol("leftarrow", (short) 8592, 2),
        new WordSymbol("uparrow", (short) 8593, 2),
        new WordSymbol("rightarrow", (short) 8594, 2),
        new WordSymbol("downarrow", (short) 8595, 2),
        new WordSymbol("leftrightarrow", (short) 8596, 2),
        new WordSymbol("updownarrow", (short) 8597, 2),
        new WordSymbol("nwarrow", (short) 8598, 2),
        new WordSymbol("nearrow", (short) 8599, 2),
        new WordSymbol("searrow", (short) 8600, 2),
        new WordSymbol("swarrow", (short) 8601, 2),
        new WordSymbol("mapsto", (short) 8614, 2),
        new WordSymbol("hookleftarrow", (short) 8617, 2),
        new WordSymbol("hookrightarrow", (short) 8618, 2),
        new WordSymbol("leftharpoonup", (short) 8636, 2),
        new WordSymbol("leftharpoondown", (short) 8637, 2),
        new WordSymbol("rightharpoonup", (short) 8640, 2),
        new WordSymbol("rightharpoondown", (short) 8641, 2),
        new WordSymbol("Leftarrowx", (short) 8653, 2),
        new WordSymbol("iffx", (short) 8654, 2),
        new WordSymbol("Rightarrowx", (short) 8655, 2),
        new WordSymbol("implyx", (short) 8655, 2),
        new WordSymbol("Leftarrow", (short) 8656, 2),
        new WordSymbol("Uparrow", (short) 8657, 2),
        new WordSymbol("Rightarrow", (short) 8658, 2),
        new WordSymbol("imply", (short) 8658, 2),
        new WordSymbol("Downarrow", (short) 8659, 2),
        new WordSymbol("iff", (short) 8660, 2),
        new WordSymbol("Updownarrow", (short) 8661, 2),
        new WordSymbol("complex", (short) 8450, 0),
        new WordSymbol("euler", (short) 8455, 0),
        new WordSymbol("scriptg", (short) 8458, 0),
        new WordSymbol("hamiltonian", (short) 8459, 0),
        new WordSymbol("hilbert", (short) 8460, 0),
        new WordSymbol("planck", (short) 8462, 0),
        new WordSymbol("hbar", (short) 8463, 0),
        new WordSymbol("scriptI", (short) 8464, 0),
        new WordSymbol("Im", (short) 8465, 0),
        new WordSymbol("laplace", (short) 8466, 0),
        new WordSymbol("ell", (short) 8467, 0),
        new WordSymbol("naturals", (short) 8469, 0),
        new WordSymbol("wp", (short) 8472, 0),
        new WordSymbol("rationals", (short) 8474, 0),
        new WordSymbol("riemann", (short) 8475, 0),
        new WordSymbol("Re", (short) 8476, 0),
        new WordSymbol("reals", (short) 8477, 0),
        new WordSymbol("integers", (short) 8484, 0),
        new WordSymbol("ohm", (short) 8486, 0),
        new WordSymbol("egamo", (short) 8487, 0),
        new WordSymbol("scriptB", (short) 8492, 0),
        new WordSymbol("scriptE", (short) 8496, 0),
        new WordSymbol("scriptF", (short) 8497, 0),
        new WordSymbol("scriptM", (short) 8499, 0),
        new WordSymbol("alef", (short) 8501, 0),
        new WordSymbol("bet", (short) 8502, 0),
        new WordSymbol("gimel", (short) 8503, 0),
        new WordSymbol("dalet", (short) 8504, 0),
        new WordSymbol("club", (short) 9827, 0),
        new WordSymbol("carddiamond", (short) 9830, 0),
        new WordSymbol("heart", (short) 9829, 0),
        new WordSymbol("spade", (short) 9824, 0),
        new WordSymbol("rm", PLAIN, 0),
        new WordSymbol("it", ITALIC, 0),
        new WordSymbol("bd", BOLD, 0),
        new WordSymbol("bdit", BOLD_ITALIC, 0),
        new WordSymbol("fontsize", FONT_SIZE, 0),
        new WordSymbol("font", FONT_STYLE, 0),
        new WordSymbol("over", FRACTION, 0),
        new WordSymbol("sqrt", SQRT, 0),
        new WordSymbol("Sqrt", SQRT_FIXED, 0),
        new WordSymbol("Root", ROOT_FIXED, 0),
        new WordSymbol("into", INTO_DIV, 0),
        new WordSymbol("matrix", MATRIX, 0),
        new WordSymbol("matrixL", MATRIX_LEFT, 0),
        new WordSymbol("matrixR", MATRIX_RIGHT, 0),
        new WordSymbol("cases", CASE_OP, 0),
        new WordSymbol("flushL", FLUSH_LEFT, 0),
        new WordSymbol("flushC", FLUSH_CENTER, 0),
        new WordSymbol("flushR", FLUSH_RIGHT, 0),
        new WordSymbol("gaps", GAPS, 0),
        new WordSymbol("box", BOX, 0),
        new WordSymbol("cancel", CANCEL_LINE, 0),
        new WordSymbol("strikethru", STRIKE_THRU, 0),
        new WordSymbol("table", TABLE, 0),
        new WordSymbol("tableA", TABLE2, 0),
        new WordSymbol("lines", TABLE_LINES, 0),
        new WordSymbol("dottedlines", DOTTED_LINES, 0),
        new WordSymbol("widelines", WIDE_LINES, 0),
        new WordSymbol("above", ABOVE_OP, 0),
        new WordSymbol("below", BELOW_OP, 0),
        new WordSymbol("underline", UNDERLINE, 0),
        new WordSymbol("Underline", UNDERLINE_FIXED, 0),
        new WordSymbol("overline", OVERLINE, 0),
        new WordSymbol("Overline", OVERLINE_FIXED, 0),
        new WordSymbol("tildeover", OVER_TILDE, 0),
        new WordSymbol("arcover", OVER_ARC, 0),
        new WordSymbol("hatover", OVER_HAT, 0),
        new WordSymbol("arrowover", OVER_ARROW, 0),
        new WordSymbol("leftarrowover", OVER_LEFT_ARROW, 0),
        new WordSymbol("doublearrowover", OVER_DOUBLE_ARROW, 0),
        new WordSymbol("longleftarrow", LONG_LEFT_ARROW, 0),
        new WordSymbol("longrightarrow", LONG_RIGHT_ARROW, 0),
        new WordSymbol("longdoublearrow", LONG_DOUBLE_ARROW, 0),
        new WordSymbol("evaluate", EVALUATE, 0),
        new WordSymbol("normalsize", NORMAL_SIZE, 0),
        new WordSymbol("smallsize", SMALL_SIZE, 0),
        new WordSymbol("largesize", LARGE_SIZE, 0),
        new WordSymbol("parenthesis", PARENS, 0),
        new WordSymbol("leftparenthesis", LEFT_PARENS, 0),
        new WordSymbol("rightparenthesis", RIGHT_PARENS, 0),
        new WordSymbol("bracket", BRACKET, 0),
        new WordSymbol("leftbracket", LEFT_BRACKET, 0),
        new WordSymbol("rightbracket", RIGHT_BRACKET, 0),
        new WordSymbol("brace", BRACE, 0),
        new WordSymbol("leftbrace", LEFT_BRACE, 0),
        new WordSymbol("rightbrace", RIGHT_BRACE, 0),
        new WordSymbol("absolute", ABSOLUTE_PAIR, 0),
        new WordSymbol("floor", FLOOR, 0),
        new WordSymbol("ceiling", CEIL, 0),
        new WordSymbol("overbrace", OVER_BRACE, 0),
        new WordSymbol("underbrace", UNDER_BRACE, 0),
        new WordSymbol("hline", HORIZ_LINE, 0),
        new WordSymbol("sum", SUM, 0),
        new WordSymbol("product", PRODUCT, 0),
        new WordSymbol("union", UNION, 0),
        new WordSymbol("intersection", INTERSECTION, 0),
        new WordSymbol("integral", INTEGRAL, 0),
        new WordSymbol("root", ROOT_OP, 0),
        new WordSymbol("pagebreak", PAGE_BREAK, 0),
        new WordSymbol("center", JUSTIFY_CENTER, 0),
        new WordSymbol("justifyright", JUSTIFY_RIGHT, 0),
        new WordSymbol("hangingindent", HANGING_INDENT, 0),
        new WordSymbol("vector", VECTOR, 0),
        new WordSymbol("dot", DOT, 0),
        new WordSymbol("ddot", DDOT, 0),
        new WordSymbol("tdot", TDOT, 0),
        new WordSymbol("hat", HAT, 0),
        new WordSymbol("tilde", TILDE, 0),
        new WordSymbol("smile", SMILE, 0),
        new WordSymbol("frown", FROWN, 0),
        new WordSymbol("ring", RING, 0),
        new WordSymbol("lvector", LVECTOR, 0),
        new WordSymbol("dvector", DVECTOR, 0),
        new WordSymbol("grave", GRAVE, 0),
        new WordSymbol("acute", ACUTE, 0),
        new WordSymbol("mathon", MATH_ON, 0),
        new WordSymbol("mathoff", MATH_OFF, 0),
        new WordSymbol("automathon", AUTO_MATH_ON, 0),
        new WordSymbol("automathoff", AUTO_MATH_OFF, 0),
        new WordSymbol("bk", BLACK_COLOR, 0),
        new WordSymbol("rd", RED_COLOR, 0),
        new WordSymbol("gn", GREEN_COLOR, 0),
        new WordSymbol("be", BLUE_COLOR, 0),
        new WordSymbol("color", COLOR, 0)
    };

    /**
     * Filled by getMathChars, which allocates a new array on each call. Its first seven slots are
     * always the combining marks, and the rest follow the current order of wordTable.
     */
    public char[] mathCharacters;

    /*
     * Fill mathCharacters with seven combining accent marks followed by the
     * codes of the wordTable entries up to and including the first "rm".
     */
    private void getMathChars() {
        // This scan requires a "rm" entry. Without one, it runs off the end of wordTable and
        // throws ArrayIndexOutOfBoundsException. Only the first "rm" counts.
        int i = 0;
        while (!wordTable[i].word.equals("rm")) {
            i++;
        }
        // Eight extra slots cover the seven combining marks plus "rm" itself, because the copy
        // includes the matching entry. For example, if "rm" sat at index 3, the array would have
        // 11 slots: 7 marks followed by the codes of entries 0 to 3.
        i += 8;
        mathCharacters = new char[i];
        // These are combining dot above, diaeresis, circumflex, tilde, breve, inverted breve and
        // ring above. Code that reads slots 0 to 6 depends on this order.
        mathCharacters[0] = '\u0307';
        mathCharacters[1] = '\u0308';
        mathCharacters[2] = '\u0302';
        mathCharacters[3] = '\u0303';
        mathCharacters[4] = '\u0306';
        mathCharacters[5] = '\u0311';
        mathCharacters[6] = '\u030a';
        // Slot j holds wordTable[j - 7], so the codes collected depend on the table order when
        // this runs. After sortWordTable, the prefix before "rm" is the alphabetically earlier
        // words, not the declared ones.
        for (int j = 7; j < i; j++) {
            mathCharacters[j] = (char) wordTable[j - 7].code;
        }
    }

    /*
     * Sort wordTable by word using insertion sort.
     */
    private void sortWordTable() {
        // Sorts the shared static table in place. Every instance sees the new order, including any
        // later call to getMathChars.
        WordSymbol save;
        int j;
        for (int i = 1; i < wordTable.length; i++) {
            save = wordTable[i];
            // Because the comparison is a strict "< 0", equal words keep their relative order.
            // compareTo orders by UTF-16 value, so uppercase sorts before lowercase: "Alpha"
            // precedes "alpha" and "Sqrt" precedes "sqrt".
            for (j = i - 1;
                    j >= 0 && save.word.compareTo(wordTable[j].word) < 0; j--) {
                wordTable[j + 1] = wordTable[j];
            }
            // When the inner loop stops, j is the last index whose word is not greater than save.
            // If every earlier word was greater, j is -1, so save goes to slot 0.
            wordTable[j + 1] = save;
        }
    }
    private static final int MAX_FONTS = 16;
    /**
     * Font.BOLD + Font.ITALIC equals Font.BOLD | Font.ITALIC because the two flags are separate
     * bits. Index order is plain, italic, bold, bold-italic.
     */
    private static final int[] fontStyles = {Font.PLAIN, Font.ITALIC, Font.BOLD,
        Font.BOLD + Font.ITALIC};
    // basic font, when not in Symbol or math modes
    private Font defaultFont;
    private static final int MAX_MATRIX_SIZE = 100;
    private static final int MAX_SYMBOLS = 500;
    /** top entry on the operator stack*/
    private int operatorTop;
    /** top entry on the operand stack */
    private int operandTop;
    private char[] smallChars;
    private char[] regChars;
    private int currentFont;
    private int strLength;
    // true in equation mode
    private boolean mathMode;
    // automatically make the Latin and
    // Greek alphabets italic fonts
    private boolean automaticMath;
    // set when a size change command is seen
    private boolean sizeChange;
    static final int MAX_TABLE_DIMENSION = 20;
    static final int MAX_TABLES = 10;

  /*	Draws TeX-like symbolic text: glyphs are laid out into a symbol list,
  	then drawn together with lines and shapes such as fractions, roots,
  	braces and grids.
  */
	/**
	* Static, so all SymbolicText instances share these 10 slots. A slot stays null until
	* something assigns it.
	*/
	static Color [] primaryColors = new Color[10];
	// the following quantities are factors times quad_space to adjust
	// left gap and right gap of characters
	float quadSpace = 10;
	/** thin space width */
	float [] thinSpace = new float[4];
	float [] mediumSpace = new float[4];
	/** thick space width */
	float [] thickSpace = new float[4];
	float [] exHeight = new float[4];
	// the variables below are only used in rendering, not in length
	// computations, and are passed from renderer to renderer through
	// instance variables for convenience only.
	// normal=0, flush left=1, flush right=2
	// justification
	int justifyPosition = 0;
	final float tabWidth = 36f;
	private boolean [] fontsPresent = new boolean[MAX_FONTS];		// flag for presence
	// The fonts of the symbolic text (box).
	/** font palette */
	private Font [] allFonts = new Font[MAX_FONTS];					// fonts used for drawing
	private GlyphVector [] glyphVectors = new GlyphVector[MAX_FONTS];
	private char[] [] gvChars = new char[MAX_FONTS] [];
	private int [] gvLengths =  new int[MAX_FONTS];  //counters
	private int [] gvIndices = new int[MAX_FONTS];  //counters
	private Font mainFont;		// user font selection
	/**
	* This array is static, so every instance shares the same 100 slots, and a layout in one
	* instance can overwrite cells another instance is using. Slots start out null.
	*/
	private static MatrixCell[] matrixCells = new MatrixCell[MAX_MATRIX_SIZE];
	private float [] rowHeights = new float[MAX_MATRIX_SIZE];
	private float [] rowAscents = new float[MAX_MATRIX_SIZE];
	private float [] columnWidths= new float[MAX_MATRIX_SIZE];
	private int [] columnAnchors= new int[MAX_MATRIX_SIZE];
	public float rowInsets = 8;
	public float columnInsets = 8;
	// an array of SymbolNodes storing symbols' positions and tags.
	// the symbols array contains the Latex expression, converted into a
	// sequence of "SymbolNode"s. As we process the symbols from the input
	// stream, the true nature of the glyphs is determined, as well as their
	// native size and placement.
	/** "tokenized" text */
	private SymbolNode[] symbols = new SymbolNode[MAX_SYMBOLS];
	/** length of symbols array */
	private int symbolsLength;
	/** stack of pending operators to be processed */
	private short [] operatorStack = new short[50];
	/** stack of pending operands to be processed */
	private int [] operandStack = new int[100];
	float [] fontSizeFractions = new float [] {1f, .7f, 1.5f, .5f};
	float globalFontSize = 12, globalSmallSize = .7f, globalLargeSize = 1.5f;
	/** additional line spacing added to those in fonts */
	float lineSpacing = 6;
	// determines how the text will be magnified
	float zoomFactor = 1f;
	// this is the default main font size
	private float fontSize = 10;
	private float [] fontSizeArray = new float [4];
	// the font choices below are the default fonts that are applicable at
	// the lowest level
	Font [] fontChoices;
	boolean isPrinterText;
	Macro theMacro;
	/**
	* Shared by all instances, so any reassignment affects every SymbolicText.
	*/
	static BasicStroke dottedStroke, wideStroke;
	static { float [] dash = { 2, 3 };
		dottedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, 
		BasicStroke.JOIN_ROUND, 10, dash, 0);
		wideStroke = new BasicStroke(2);
	}
	/**
	* Static, so shared by all instances like the strokes above.
	*/
	static Stroke [] gridStrokes = new Stroke [] {null, dottedStroke, wideStroke};

	
	private WorldMatrix2d trans = new WorldMatrix2d();
	private AffineTransform at = new AffineTransform();
	private Point2D drawPoint = new Point2D.Float();
	/**
	* Reused buffer for building one-character strings.
	*/
	// An array storing one character.
	private char [] oneChar = new char[1];
	/**
	* Reused scratch path. Every draw method resets it before building a new shape.
	*/
	GeneralPath path = new GeneralPath();
	
	class Grid
	{
		float x, y;      // top left coords
		float totalWidth, totalHeight;
		int rowCount, columnCount;
		GridLine [] allLines = new GridLine [60];
		int lineCount;
		float [] rowHeights;
		float [] columnWidths;
		boolean linesSpecified, strokesSpecified;
	
		Grid()
		{
			for (int i = 0; i < allLines.length; i++)
				allLines[i] = new GridLine();
		}
		
		void enlargeAllLines(int delta)
		{
			// Fresh nodes are made and contents copied, so old GridLine objects are not carried
			// over. delta must not be negative, or the copy loop runs past the new array.
			GridLine [] temp = new GridLine [allLines.length + delta];
			for (int i = 0; i < temp.length; i++)
				temp[i] = new GridLine();
			for (int i = 0; i < allLines.length; i++)
				temp[i].copy(allLines[i]);
			allLines = temp;
		}

	}

	private Grid[] allTables;
	private float totalMatrixHeight, totalMatrixWidth;
	private int matrixColCount;
	private char [] char2 = new char[2];
	float hangingIndent = 0;
	/**
	* The x position where the next item goes after a drawing op.
	*/
	private float currentColumn;
	private int [] lineBreaks = new int[100];
	private int lineBreakCount = 0;
	
	/**
	 * The Unicode parenthesis pieces: upper hook, extension and lower hook for the left paren,
	 * then the same three for the right.
	 */
	/**
	* parenChars and parenArray are static and shared across instances.
	*/
	// The characters used to synthesize big parentheses.
	static private char  [] parenChars = new char []
	{'\u239B', '\u239C', '\u239D', '\u239E', '\u239F', '\u23A0'};
	/**
	* Static scratch array shared by every instance. drawBigTilde needs at least 14 entries, and
	* each method rewrites the entries it uses before drawing.
	*/
	private static float [] parenArray = new float [18];
	
	private char [] allChars = new char[1];
	// utility array used for the delimiter-drawing
	// functions.
	// raw character input
	private char [] rawChars = new char[500];
	private short [] summationOpChars = new short[] {8721, 8719, 8745, 8746, 8747};
		// ∑ 0x2211, ∏ 0x220F, ∩ 0x2229, ∪ 0x222A, ∫ 0x222B
	/**
	* Static spacing minimums shared by all instances. Setting them from one instance changes them
	* for all.
	*/
	private static float minExponentHorizSpace = 1.5f;
	private static float  minSubscriptHorizSpace = 1.5f;
	/**
	* Ranks the per-size indexes, so a larger value means a larger font.
	*/
	private static int [] sizeOrder = new int [] {2, 1, 3, 0};
	/**
	* Shared scratch space for the min/max results of the helpers.
	*/
	private Point2D generalPt = new Point2D.Float();
	
	private float [] middleEqualAscent = new float[4];
	/**
	* Final, so every constructor must assign it exactly once.
	*/
	private final float rootWidthFactor = .5f;
	private float divWidthFactor = .25f;
	
	// number of grid tables currently in the expression
	int tableCount = 0;
	
	public void setFontChoices(String[] available)
	{
		fontChoices = new Font[available.length];
		for (int i = 0; i < available.length; i++)
			fontChoices[i] = new Font(available[i], 0, 12);
	}
	
	public void setFontSize(int size)
	{
		globalFontSize = size;
	}

	public int getFontSize()
	{
		// The fractional part of the size is dropped.
		return (int) globalFontSize;
	}

	public void setLineSpacing(int percent)
	{
		lineSpacing = percent;
		// The insets follow the spacing by 2. The default spacing of 6 gives the default insets of
		// 8.
		rowInsets = percent + 2;
	}

	public void setZoomFactor(float zoom)
	{
		zoomFactor = zoom;
	}

	public float getZoomFactor()
	{
		return zoomFactor;
	}

	public void setFont(Font other)
	{
		// The font is fixed at the size current at this call. A later setFontSize does not resize
		// it.
		mainFont = other.deriveFont(globalFontSize);
	}

	public Font getFont()
	{
		return mainFont;
	}

	public SymbolicText(boolean printerFile, Macro theMacro)
	{
		// These colors and matrixCells are static, so every new instance overwrites state shared
		// by all instances.
		primaryColors[0] = new Color (0xFF, 0, 0);	// red
		primaryColors[1] = new Color (0, 0xFF, 0);	// green
		primaryColors[2] = new Color (0, 0, 0xFF);	// blue
		for (int i = 0; i < MAX_MATRIX_SIZE; i++)
			matrixCells[i] = new MatrixCell();
		allTables = new Grid [MAX_TABLES];
		for (int i = 0; i < MAX_TABLES; i++)
			allTables[i] = new Grid();
		isPrinterText = printerFile;
		this.theMacro = theMacro;
		mainFont = new Font("Monospaced", 0, 12);
		fontChoices = new Font[3];
		fontChoices[0] = new Font("Monospaced", 0, 12);
		fontChoices[1] = new Font("SansSerif", 0, 12);
		fontChoices[2] = new Font("Serif", 0, 12);
		// Capacities are fixed: 500 symbol nodes, 10 tables and 100 matrix cells, all preallocated
		// for reuse.
		for (int i = 0; i < MAX_SYMBOLS; i++)
			symbols[i] = new SymbolNode();
		getMathChars();
		sortWordTable();
	}

	public int getBounds(Graphics2D g2, String input, Rectangle2D bounds, 
			    						 float wrapWidth, float availableHeight)
	{
		// The size is recomputed on every call from the zoom, so the results are in zoomed units.
		// For example, 12 at zoom 1.5 lays out at 18. wrapWidth is scaled the same way so the wrap
		// point follows the glyphs.
		fontSize = zoomFactor*globalFontSize;
		wrapWidth *= zoomFactor;
		input = theMacro.expandMacro(input);
		if (theMacro.macroError)
			return 18;
		int err;
		if ((err = makeList(g2, input)) != 0)
		{
			return err;
		}
		if ((err = formatem(g2,wrapWidth)) != 0)
		{
			return err;
		}
		int last = symbolsLength - 1;
		// generalPt is reused as a (min, max) pair, not a point. X holds the minimum and Y the
		// maximum.
		getMinMaxX(1, last);
		float boundsLeft = (float) generalPt.getX();
		float boundsRight = (float) generalPt.getY();	
		getMinMaxY(1, last);
		float boundsTop = (float) generalPt.getX();
		float boundsBottom = (float) generalPt.getY();
		float boundsWidth = boundsRight - boundsLeft;
		bounds.setRect(boundsLeft, boundsTop, boundsWidth, boundsBottom - boundsTop);
		// The rectangle is set even when 15 is returned, so callers can still read the needed
		// size.
		if (boundsBottom - boundsTop >= availableHeight)
			return 15;	// notify that box is too small
		return 0;
	}
	
	private boolean isDrawingOp(int index)
	{
		short code = symbols[index].symbol;
		// Codes from -163 to -126 inclusive are drawing operations; non-negative codes are Unicode
		// characters. Any other negative code is neither, so both draw loops skip it.
		return (FRACTION >= code   &&    code >= HORIZ_LINE);
	}

	public int draw(Graphics2D g2, String input, float xAnchor, float yAnchor, double rotationAngle,
									 float wrapWidth, float availableHeight)
	{
		fontSize = zoomFactor*globalFontSize;
		wrapWidth *= zoomFactor;
		input = theMacro.expandMacro(input);
		if (theMacro.macroError)
			return 18;
		int err;
		if ((err = makeList(g2, input)) != 0)
		{
			return err;
		}
		if ((err = formatem(g2,wrapWidth)) != 0)
		{
			return err;
		}
		// Screen text turned by an angle goes through finishDraw, which rotates glyphs and shapes.
		if (isPrinterText || rotationAngle == 0)
			finishPrinterDraw(g2, xAnchor, yAnchor, rotationAngle, wrapWidth, availableHeight);
		else
			finishDraw(g2, xAnchor, yAnchor, rotationAngle, wrapWidth, availableHeight);
		return 0;
	}
	
	public void finishDraw(Graphics2D g2, float xAnchor, float yAnchor, double rotationAngle,
									 float wrapWidth, float availableHeight)
	{
		int j;
		if (rotationAngle != 0)
		{
			// The transform uses the negated angle, and each glyph and shape point is passed
			// through it.
			trans.setRotation(-rotationAngle);
			trans.toAffineTransform(at);
		}
		int smallCount = 0, regCount = 0;
		for  (j = 0; j < MAX_FONTS; j++)
		{
			gvLengths[j] = gvIndices[j] = 0;
		}
		// Two passes per font slot: this one counts glyphs so each gvChars array is allocated at
		// its exact length. The next pass fills them using gvIndices as cursors. Index 0 of
		// symbols is never drawn.
		for  (j = 1; j < symbolsLength; j++)   // count chars in each GlyphVector
		{
			if (symbols[j].symbol >= 0)	// means unicode
			{
				gvLengths[symbols[j].fontNumber]++;
			}
		}
		// A slot with no glyphs keeps its old array. It is still never read, because later loops
		// check gvLengths first.
		for (int k = 0; k < MAX_FONTS; k++)
			if (gvLengths[k] > 0)
				gvChars[k] = new char[gvLengths[k]];
		// Drawing operations are painted during this collection pass, so lines and shapes land
		// underneath the glyphs drawn at the end.
		for  (j = 1; j < symbolsLength; j++)    // collect chars for each GlyphVector
		{
			short sym = symbols[j].symbol;
			if (sym >= 0)	// means unicode
			{
				int k = symbols[j].fontNumber;
				gvChars[k][gvIndices[k]++] = (char) sym;
			}
			else if (isDrawingOp(j))
			{	switch (sym)
				{
				case CASE_BRACE:
				case LEFT_BRACE:
				case RIGHT_BRACE:  drawBigBrace(g2, xAnchor, yAnchor, rotationAngle, j);
					break;
				case INTO_DIV:  drawIntoDiv(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case SQRT:  drawSqrt(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case HORIZ_LINE:
				case OVERLINE:
				case UNDERLINE:
				case STRIKE_THRU:
				case FRACTION:  drawFraction(g2, xAnchor, yAnchor, rotationAngle, j);
					break;
				case CANCEL_LINE: drawCancelLine(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case LONG_DOUBLE_ARROW:
				case OVER_DOUBLE_ARROW:  drawBigArrow(g2, xAnchor, yAnchor, rotationAngle, j, 2); break;
				case LONG_RIGHT_ARROW:
				case OVER_ARROW:  drawBigArrow(g2, xAnchor, yAnchor, rotationAngle, j, 0); break;
				case LONG_LEFT_ARROW:
				case OVER_LEFT_ARROW:  drawBigArrow(g2, xAnchor, yAnchor, rotationAngle, j, 1); break;
				case OVER_HAT: drawBigHat(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case OVER_ARC: drawBigSmile(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case TABLE2:
				case TABLE: drawGrid(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case OVER_TILDE: drawBigTilde(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case BOX: drawBox(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case ABSOLUTE:
				case RIGHT_ABSOLUTE:
				case LEFT_ABSOLUTE: drawAbsolute(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case RCEIL:
				case LFLOOR: 
				case LCEIL:
				case RIGHT_BRACKET: 
				case RFLOOR:
				case LEFT_BRACKET: drawBigBracket(g2,  xAnchor, yAnchor, rotationAngle, j); break; 
				case RIGHT_PARENS:
				case LEFT_PARENS:  drawBigParen(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case OVER_BRACE:
				case UNDER_BRACE:  drawUnderOverBrace(g2, xAnchor, yAnchor, rotationAngle, j); break;
				}
			}
		}
		for  (j = 0; j < MAX_FONTS; j++)	// make GlyphVectors
			if (gvLengths[j] > 0)
				glyphVectors[j] = allFonts[j].createGlyphVector(g2.getFontRenderContext(), gvChars[j]);
		// The collection pass left each cursor equal to its gvLengths entry. They must restart at
		// 0, or setGlyphPosition would index past the end of each GlyphVector.
		for  (j = 0; j < MAX_FONTS; j++)   // reset the counters
			gvIndices[j] = 0;
		for  (j = 1; j < symbolsLength; j++)   	// position each unicode glyph
			if (symbols[j].symbol >= 0)
			{
				if (rotationAngle != 0)
					trans.transform(symbols[j].x, symbols[j].y, drawPoint);
				else
					drawPoint.setLocation(symbols[j].x, symbols[j].y);
				int k = symbols[j].fontNumber;
				glyphVectors[k].setGlyphPosition(gvIndices[k], drawPoint);
				if (rotationAngle != 0)
					try
					{glyphVectors[k].setGlyphTransform(gvIndices[k], at);}
					catch (IndexOutOfBoundsException ex) {}
				gvIndices[k]++;
			}
		for  (j = 0; j < MAX_FONTS; j++)	// do the drawing
		{
			if (gvLengths[j] > 0)
				g2.drawGlyphVector(glyphVectors[j], xAnchor, yAnchor);
		}
	}
	
	public void finishPrinterDraw(Graphics2D g2, float 
			xAnchor, float yAnchor, double rotationAngle,
			float wrapWidth, float availableHeight)
	{
		Color saveColor = g2.getColor();
		for  (int j = 1; j < symbolsLength; j++)
		{
			// Color 0 keeps the current color. Values 1 to 3 select red, green or blue, and the
			// saved color is put back after each symbol.
			if (symbols[j].color != 0) //  per-symbol primary color
				g2.setColor(primaryColors[symbols[j].color - 1]);
			short sym = symbols[j].symbol;
			// Each glyph gets its own one-character GlyphVector placed at anchor plus symbol
			// offset. Spaces are skipped because they draw nothing.
			if (sym >= 0  &&  sym != 0x20 )
			{
				int k = symbols[j].fontNumber;
				oneChar[0] = (char) sym;
				GlyphVector gv = allFonts[k].createGlyphVector(g2.getFontRenderContext(), oneChar);
				g2.drawGlyphVector(gv, xAnchor + symbols[j].x, yAnchor + symbols[j].y);
			}
			else if (isDrawingOp(j))
			{	switch (sym)
				{
				case CASE_BRACE:
				case LEFT_BRACE:
				case RIGHT_BRACE:  drawBigBrace(g2, xAnchor, yAnchor, rotationAngle, j);
					break;
				case OVER_BRACE:
				case UNDER_BRACE:  drawUnderOverBrace(g2, xAnchor, yAnchor, rotationAngle, j);
					break;
				case INTO_DIV:  drawIntoDiv(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case SQRT:  drawSqrt(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case HORIZ_LINE:
				case OVERLINE:
				case UNDERLINE:
				case STRIKE_THRU:
				case FRACTION:  drawFraction(g2, xAnchor, yAnchor, rotationAngle, j);
					break;
				case CANCEL_LINE: drawCancelLine(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case LONG_DOUBLE_ARROW:
				case OVER_DOUBLE_ARROW:
					drawBigArrow(g2, xAnchor, yAnchor, rotationAngle, j, 2); break;
				case LONG_RIGHT_ARROW:
				case OVER_ARROW:
					drawBigArrow(g2, xAnchor, yAnchor, rotationAngle, j, 0); break;
				case LONG_LEFT_ARROW:
				case OVER_LEFT_ARROW:
					drawBigArrow(g2, xAnchor, yAnchor, rotationAngle, j, 1); break;
				case OVER_HAT: 
					drawBigHat(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case OVER_ARC: 
					drawBigSmile(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case TABLE2:
				case TABLE: drawGrid(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case OVER_TILDE: drawBigTilde(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case BOX: drawBox(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case ABSOLUTE:
				case RIGHT_ABSOLUTE:
				case LEFT_ABSOLUTE: drawAbsolute(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case RCEIL:
				case LFLOOR: 
				case LCEIL:
				case RIGHT_BRACKET: 
				case RFLOOR:
				case LEFT_BRACKET: drawBigBracket(g2,  xAnchor, yAnchor, rotationAngle, j); break; 
				case RIGHT_PARENS:  // big parens
				case LEFT_PARENS: 
					 drawBigParen(g2, xAnchor, yAnchor, rotationAngle, j); break;
				}
			}
			if (symbols[j].color != 0)
				g2.setColor(saveColor);
		}
	}
	
	private void drawFraction(Graphics2D g2, float xAnchor, float yAnchor, double rotationAngle, int j)
	{	
		float x0 = symbols[j].x;
		float x1 = x0 + symbols[j].width;
		float y0 = symbols[j].y;
		float y1 = y0;
		// A rotated rule is drawn with rounded integer ends and the caller's antialiasing setting.
		if (rotationAngle != 0)
		{
			trans.transform(x0, y0, drawPoint);
			x0 = (float) drawPoint.getX();
			y0 = (float) drawPoint.getY();
			trans.transform(x1, y1, drawPoint);
			x1 = (float) drawPoint.getX();
			y1 = (float) drawPoint.getY();
			g2.drawLine(Math.round(x0 + xAnchor), Math.round(y0 + yAnchor), 
								Math.round(x1 + xAnchor), Math.round(y1 + yAnchor));
			return;
		}
		Object save = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		// Antialiasing is turned off so the horizontal rule stays a crisp single line. The
		// previous hint is restored.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		path.reset();
		path.moveTo(x0 + xAnchor, y0 + yAnchor);
		path.lineTo(x1 + xAnchor, y1 + yAnchor);
		g2.draw(path);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, save);
	}
	
	private void drawGrid(Graphics2D g2, float xAnchor, float yAnchor, double rotationAngle, int j)
	{
		int tableIndex = symbols[j].binOrRel_Ptr;
		Grid g = allTables[tableIndex];
		// Slot 0 holds whatever stroke is current, so a line with stroke 0 draws in the caller's
		// stroke. Slot 1 is dotted and slot 2 is 2 wide. The same slot restores the stroke at the
		// end.
		gridStrokes[0] = g2.getStroke(); 
		int x;
		Object save = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		int k = j;
		float xTemp, yTemp,
		 x0 = symbols[k].x + xAnchor,
		 y0 = symbols[k].y + symbols[k].ascent + yAnchor;
		for (int i = 0; i < g.lineCount; i++)
		{
			float x1 = x0, y1 = y0;
			int lineNumber = g.allLines[i].line,
				  start = g.allLines[i].start,
				  stop = g.allLines[i].stop;
			if (g.allLines[i].horizontal)
			{
				// A horizontal line may sit on row boundary rowCount (the bottom edge). Its span
				// must start inside the columns and be non-empty. An overlong stop is clamped
				// rather than rejected.
				if (lineNumber < 0	||  lineNumber > g.rowCount
				  	||	start < 0  ||  start >= g.columnCount
				  	||	stop < 0  ||  start >= stop)
						continue;
				if (stop > g.columnCount)
					stop = g.columnCount;
				y0 = y1;
				for (x = 0; x < lineNumber; x++)
					y0 += g.rowHeights[x];
				for (x = 0; x < start; x++)
					x0 += g.columnWidths[x];
				// x already equals start here, so this sums the widths from start up to stop. With
				// widths {20, 30, 40}, start 1 and stop 3, the line runs from x0+20 to x0+90.
				xTemp = x0;
				while (x < stop)
					xTemp += g.columnWidths[x++];
				g2.setStroke(gridStrokes[g.allLines[i].stroke]);
				g2.drawLine(Math.round(x0), Math.round(y0), Math.round(xTemp), Math.round(y0));
				// Resets to the grid origin so each line is measured independently of the previous
				// one.
				x0 = x1; y0 = y1;
			}
			else
			{
				// Same rules as horizontal lines, with columns and rows swapped.
				if (lineNumber < 0	||  lineNumber > g.columnCount
					  ||	start < 0  ||  start >= g.rowCount
					  ||	stop < 0  ||  start >= stop)
						continue;
				if (stop > g.rowCount)
					stop = g.rowCount;
				x0 = x1;
				for (x = 0; x < lineNumber; x++)
					x0 += g.columnWidths[x];
				for (x = 0; x < start; x++)
					y0 += g.rowHeights[x];
				yTemp = y0;
				while (x < stop)
					yTemp += g.rowHeights[x++];
				g2.setStroke(gridStrokes[g.allLines[i].stroke]);
				g2.drawLine(Math.round(x0), Math.round(y0), Math.round(x0), Math.round(yTemp));
				x0 = x1; y0 = y1;
			}
		}
		g2.setStroke(gridStrokes[0]);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, save);
	}
	
	float [] sqrtArray = new float [10];
	
	private void drawSqrt(Graphics2D g2, float xAnchor, float yAnchor, double rotationAngle, int j)
	{
		path.reset();
		sqrtArray[0] = symbols[j].x;
		// Five points form the radical: a start partway down the ascent, a 1-unit tick, a stroke
		// down to y, a rise to the end of the head, then the bar. With x 10, advance 8 and width
		// 40, the x values are 10, 11, 15, 18 and 50.
		sqrtArray[1] = symbols[j].y + 0.375f*symbols[j].ascent;
		sqrtArray[2] = sqrtArray[0] + 1;
		sqrtArray[3] = sqrtArray[1] - 1;
		sqrtArray[4] = sqrtArray[2] + symbols[j].advance/2;
		sqrtArray[5] = symbols[j].y;
		sqrtArray[6] = symbols[j].x + symbols[j].advance;	// right end of sqrt head
		sqrtArray[7] = symbols[j].y + symbols[j].ascent;
		// This reduces to x + width, so the bar ends at the symbol's full width.
		sqrtArray[8] = sqrtArray[6] + symbols[j].width - symbols[j].advance;
		sqrtArray[9] = sqrtArray[7];									// right end of line 
		if (rotationAngle != 0)
            at.transform(sqrtArray, 0, sqrtArray, 0, 5);
		for (int k = 0; k < 10; k += 2)
		{
			sqrtArray[k] += xAnchor;
			sqrtArray[k + 1] += yAnchor;
		}
		Object save = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		// Antialiasing is turned on for the slanted strokes and restored afterwards.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		path.moveTo(sqrtArray[0], sqrtArray[1]);
		for (int k = 2; k < 10; k += 2)
			path.lineTo(sqrtArray[k], sqrtArray[k + 1]);
		g2.draw(path);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, save);
	}
	

  /**
   * Draws stretched symbols as Java2D paths. Each draw method takes an offset (x, y), a rotation
   * angle theta and the index of the symbol in symbols. The code treats y + ascent as a symbol's top
   * edge and that value plus height as its bottom edge.
   */

    private void drawIntoDiv(Graphics2D g2d, float x, float y, double theta, int i) {
        path.reset();

        sqrtArray[0] = symbols[i].x;
        sqrtArray[1] = symbols[i].y;
        sqrtArray[2] = sqrtArray[0] + 2.0f * symbols[i].advance;
        sqrtArray[3] = sqrtArray[1] - symbols[i].height / 2.0f;
        sqrtArray[4] = symbols[i].x;
        sqrtArray[5] = symbols[i].y + symbols[i].ascent;
        sqrtArray[6] = symbols[i].x + symbols[i].width;
        sqrtArray[7] = sqrtArray[5];

        // Rotation is applied to symbol-local coordinates before the (x, y) offset is added, so
        // the symbol turns about its own origin rather than about the drawing origin.
        if(theta != 0)
            at.transform(sqrtArray, 0, sqrtArray, 0, 5);

        // Move this symbol to (x, y).

        for(int k=0; k<8; k+=2) {
            sqrtArray[k] += x;
            sqrtArray[k+1] += y;
        }

        // The antialiasing hint is restored afterwards because the Graphics2D is shared with later
        // drawing.
        Object savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        path.moveTo(sqrtArray[0], sqrtArray[1]);
        path.quadTo(sqrtArray[2], sqrtArray[3], sqrtArray[4], sqrtArray[5]);
        path.lineTo(sqrtArray[6], sqrtArray[7]);
        g2d.draw(path);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawIntoDiv() method

    // Builds a big parenthesis from the top, extension and bottom glyphs in parenChars.
    private void synthesizeBigParen(Graphics2D g2d, float x, float y, double theta, int i) {
        GlyphVector gv = allFonts[0].createGlyphVector(g2d.getFontRenderContext(), parenChars);
        int j = 0;
        // parenChars holds top, extension and bottom for one parenthesis at 0..2 and for the other
        // at 3..5. Code -0x81 selects the first group.
        if(symbols[i].symbol != LEFT_PARENS)
            j += 3;

        GlyphMetrics gm = gv.getGlyphMetrics(j);
        Rectangle2D rect0 = gm.getBounds2D();
        gm = gv.getGlyphMetrics(j+1);
        Rectangle2D rect1 = gm.getBounds2D();
        gm = gv.getGlyphMetrics(j+2);
        Rectangle2D rect2 = gm.getBounds2D();

        // gm refers to the bottom glyph here, so its left side bearing aligns all three pieces
        // horizontally.
        float x2 = symbols[i].x - gm.getLSB();

        float ry0 = (float)rect0.getY();
        float rh0 = (float)rect0.getHeight();
        float ry1 = (float)rect1.getY();
        float rh1 = (float)rect1.getHeight();
        float ry2 = (float)rect2.getY();
        float rh2 = (float)rect2.getHeight();

        // Places the bottom glyph's baseline so that its lowest inked point (ry2 + rh2 below the
        // baseline) lands on the symbol's descent line.
        float y0 = symbols[i].y + symbols[i].descent - (rh2+ry2);
        oneChar[0] = parenChars[j+2];
        String str = new String(oneChar);
        g2d.setFont(allFonts[0]);
        g2d.drawString(str, x2+x, y0+y);
        // Places the top glyph's baseline so that its highest inked point (ry0 relative to the
        // baseline) lands on the symbol's top edge.
        float y1 = symbols[i].y + symbols[i].ascent - ry0;
        oneChar[0] = parenChars[j];
        str = new String(oneChar);
        g2d.drawString(str, x2+x, y1+y);

        // The top and bottom glyphs already cover the requested height, so no extension pieces are
        // drawn.
        if(rh0 + rh2 >= symbols[i].height) return;

        // Draw all the extensible parts.
        float remainingHeight = symbols[i].height - (rh0 + rh2);
        // Each extension piece advances one pixel less than its height so that adjacent pieces
        // overlap and no seam shows. For example, 25 px left over with 11 px pieces gives floor(25
        // / 10) = 2 pieces.
        int extN = (int)Math.floor(remainingHeight / (rh1-1.0f));

        // y0 now marks the top of the bottom glyph, where the first extension piece ends.
        y0 += ry2;
        oneChar[0] = parenChars[j+1];
        str = new String(oneChar);
        for(int k=0; k<extN; k++) {
            g2d.drawString(str, x2+x, y0-(ry1+rh1)+y+1.0f);
            y0 -= rh1-1.0f;
            remainingHeight -= (rh1-1.0f);
        }

        y1 += rh0 + ry0;
        // Centres one last extension piece in the gap between the stacked pieces and the bottom of
        // the top glyph. It spans (y0 + y1 - rh1) / 2 to (y0 + y1 + rh1) / 2, so it overlaps both
        // neighbours when the gap is smaller than a piece.
        y0 = (y0 + y1 + rh1) / 2.0f;
        g2d.drawString(str, x2+x, y0-(ry1+rh1)+y);
    } // End of synthesizeBigParen() method

    private void drawBigParen(Graphics2D g2d, float x, float y, double theta, int i) {
        // The glyph-built parenthesis is used only when the default font reports no undisplayable
        // character in parenChars. Otherwise the parenthesis is drawn as two curves.
        if(defaultFont.canDisplayUpTo(parenChars, 0, parenChars.length) == -1) {
            synthesizeBigParen(g2d, x, y, theta, i);
            return;
        }

        if(symbols[i].symbol == LEFT_PARENS) {
            parenArray[0] = symbols[i].x + symbols[i].width;
            parenArray[1] = symbols[i].y + symbols[i].ascent;
            parenArray[2] = symbols[i].x;
            // Both control points sit on the same vertical line as the midpoint, so the two
            // quadratic halves join smoothly. With height 20 and the top at 0, the controls sit at
            // 3 and 17 and the join at 10.
            parenArray[3] = parenArray[1] + 0.15f * symbols[i].height;
            parenArray[4] = parenArray[2];
            parenArray[5] = parenArray[1] + symbols[i].height / 2.0f;
            parenArray[6] = parenArray[2];
            // Index 9 is set before 7 because 7 is derived from it.
            parenArray[9] = parenArray[1] + symbols[i].height;
            parenArray[8] = parenArray[0];
            parenArray[7] = parenArray[9] - 0.15f * symbols[i].height;
        } else {
            parenArray[0] = symbols[i].x;
            parenArray[1] = symbols[i].y + symbols[i].ascent;
            parenArray[2] = parenArray[0] + symbols[i].width;
            parenArray[3] = parenArray[1] + 0.15f * symbols[i].height;
            parenArray[4] = parenArray[2];
            parenArray[5] = parenArray[1] + symbols[i].height / 2.0f;
            parenArray[6] = parenArray[2];
            parenArray[9] = parenArray[1] + symbols[i].height;
            parenArray[8] = parenArray[0];
            parenArray[7] = parenArray[9] - 0.15f * symbols[i].height;
        }

        if(theta != 0)
            at.transform(parenArray, 0, parenArray, 0, 5);

        for(int k=0; k<10; k+=2) {
            parenArray[k] += x;
            parenArray[k+1] += y;
        }

        Object savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        path.reset();
        path.moveTo(parenArray[0], parenArray[1]);
        path.quadTo(parenArray[2], parenArray[3], parenArray[4], parenArray[5]);
        path.quadTo(parenArray[6], parenArray[7], parenArray[8], parenArray[9]);
        g2d.draw(path);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawBigParen() method

    private void drawBigBracket(Graphics2D g2d, float x, float y, double theta, int i) {
        short code = symbols[i].symbol;
        float t = symbols[i].width;
        if(code != LEFT_BRACKET && code != LFLOOR && code != LCEIL) {
            parenArray[0] = symbols[i].x;
            parenArray[1] = symbols[i].y + symbols[i].ascent;
            parenArray[2] = parenArray[0] + t;
            parenArray[3] = parenArray[1];
            parenArray[4] = parenArray[2];
            parenArray[5] = parenArray[1] + symbols[i].height;
            parenArray[6] = parenArray[0];
            parenArray[7] = parenArray[5];
        } else {
            // Mirror the bracket horizontally.
            parenArray[0] = symbols[i].x + t;
            parenArray[1] = symbols[i].y + symbols[i].ascent;
            parenArray[2] = symbols[i].x;
            parenArray[3] = parenArray[1];
            parenArray[4] = parenArray[2];
            parenArray[5] = parenArray[1] + symbols[i].height;
            parenArray[6] = parenArray[0];
            parenArray[7] = parenArray[5];
        }

        if(theta != 0)
            at.transform(parenArray, 0, parenArray, 0, 4);

        for(int k=0; k<8; k+=2) {
            parenArray[k] += x;
            parenArray[k+1] += y;
        }

        path.reset();
        // Codes -0x86 and -0x8C draw the vertical stroke and the bottom stroke only. All other
        // codes start with the top stroke, and only -0x83 and -0x89 add the bottom stroke as well.
        if(code == LFLOOR || code == RFLOOR) {
            path.moveTo(parenArray[2], parenArray[3]);
            path.lineTo(parenArray[4], parenArray[5]);
            path.lineTo(parenArray[6], parenArray[7]);
        } else {
            path.moveTo(parenArray[0], parenArray[1]);
            path.lineTo(parenArray[2], parenArray[3]);
            path.lineTo(parenArray[4], parenArray[5]);
            if(code == LEFT_BRACKET || code == RIGHT_BRACKET)
                path.lineTo(parenArray[6], parenArray[7]);
        }

        Object savedHint = null;
        // Antialiasing is turned off only for unrotated, axis-aligned strokes. It is restored
        // under the same condition, since savedHint is set only then.
        if(theta == 0) {
            savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        g2d.draw(path);
        if(theta == 0) g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawBigBracket() method

    private void drawAbsolute(Graphics2D g2d, float x, float y, double theta, int i) {
        parenArray[0] = symbols[i].x;
        parenArray[1] = symbols[i].y + symbols[i].ascent;
        parenArray[2] = parenArray[0];
        parenArray[3] = parenArray[1] + symbols[i].height;

        if(theta != 0)
            at.transform(parenArray, 0, parenArray, 0, 2);

        parenArray[0] += x;
        parenArray[2] += x;
        parenArray[1] += y;
        parenArray[3] += y;

        Object savedHint = null;
        if(theta == 0) {
            savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        path.reset();
        path.moveTo(parenArray[0], parenArray[1]);
        path.lineTo(parenArray[2], parenArray[3]);
        g2d.draw(path);

        if(theta == 0) g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawAbsolute() method

    private void drawBigTilde(Graphics2D g2d, float x, float y, double theta, int i) {
        // The two cubic curves share a collinear control, join and control triple, which makes the
        // S-shape smooth at x + 3t. With width 12, t is 2 and the curve ends at x + 12.
        float h = 2.0f * symbols[i].height / 3.0f * symbols[i].binOrRel_Ptr;

        float t = symbols[i].width / 6.0f;
        parenArray[0] = symbols[i].x;
        parenArray[1] = symbols[i].y - symbols[i].height / 2.0f;
        parenArray[2] = parenArray[0] + t;
        parenArray[3] = parenArray[1] - h;
        parenArray[4] = parenArray[2] + t;
        parenArray[5] = parenArray[3];
        parenArray[6] = parenArray[4] + t;
        parenArray[7] = parenArray[1];
        parenArray[8] = parenArray[6] + t;
        parenArray[9] = parenArray[1] + h;
        parenArray[10] = parenArray[8] + t;
        parenArray[11] = parenArray[9];
        parenArray[12] = parenArray[10] + t;
        parenArray[13] = parenArray[1];

        for(int k=0; k<14; k+=2) {
            parenArray[k] += x;
            parenArray[k+1] += y;
        }

        Object savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        path.reset();
        path.moveTo(parenArray[0], parenArray[1]);
        path.curveTo(parenArray[2], parenArray[3], parenArray[4], parenArray[5], parenArray[6], parenArray[7]);
        path.curveTo(parenArray[8], parenArray[9], parenArray[10], parenArray[11], parenArray[12], parenArray[13]);
        g2d.draw(path);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawBigTilde() method

    private void drawBigSmile(Graphics2D g2d, float x, float y, double theta, int i) {
        // A quadratic curve's apex reaches half of the control point's offset, so doubling the
        // height makes the apex rise exactly height * binOrRel_Ptr. With height 10 and a factor of
        // 1, the control sits 20 above and the apex 10 above.
        float h = 2.0f * symbols[i].height * symbols[i].binOrRel_Ptr;

        float t = symbols[i].width / 2.0f;
        parenArray[0] = symbols[i].x;
        parenArray[1] = symbols[i].y;
        // A negative h flips the curve, so the baseline is moved up by the height to keep the
        // curve inside the symbol's box.
        if(h < 0.0f) parenArray[1] -= symbols[i].height;
        parenArray[2] = parenArray[0] + t;
        parenArray[3] = parenArray[1] - h;
        parenArray[4] = parenArray[2] + t;
        parenArray[5] = parenArray[1];

        for(int k=0; k<6; k+=2) {
            parenArray[k] += x;
            parenArray[k+1] += y;
        }

        Object savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        path.reset();
        path.moveTo(parenArray[0], parenArray[1]);
        path.quadTo(parenArray[2], parenArray[3], parenArray[4], parenArray[5]);
        g2d.draw(path);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawBigSmile() method

    private void drawBigHat(Graphics2D g2d, float x, float y, double theta, int i) {
        // Straight lines pass through the control point itself, so the apex rises exactly h and no
        // doubling is needed.
        float h = symbols[i].height * symbols[i].binOrRel_Ptr;

        float t = symbols[i].width / 2.0f;
        parenArray[0] = symbols[i].x;
        parenArray[1] = symbols[i].y;
        if(h < 0.0f) parenArray[1] -= symbols[i].height;
        parenArray[2] = parenArray[0] + t;
        parenArray[3] = parenArray[1] - h;
        parenArray[4] = parenArray[2] + t;
        parenArray[5] = parenArray[1];

        for(int k=0; k<6; k+=2) {
            parenArray[k] += x;
            parenArray[k+1] += y;
        }

        Object savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        path.reset();
        path.moveTo(parenArray[0], parenArray[1]);
        path.lineTo(parenArray[2], parenArray[3]);
        path.lineTo(parenArray[4], parenArray[5]);
        g2d.draw(path);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawBigHat() method

        // 0 : head on the right end, 1 : head on the left end, 2 : heads on both ends
    private void drawBigArrow(Graphics2D g2d, float x, float y, double theta, int i, int arrowCode) {
        Object savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Each arrowhead is as wide as it is tall. The quadratic curve through the point 2w/3 from
        // the tip cuts a notch into the back of the filled head.
        float h = symbols[i].height, w = h;
        float xleft = 0.0f, xright = 0.0f;

        if(arrowCode == 0 || arrowCode == 2) {
            parenArray[0] = symbols[i].x + symbols[i].lsb + symbols[i].width;
            parenArray[1] = symbols[i].y + symbols[i].descent - h / 2.0f;
            parenArray[2] = parenArray[0] - w;
            parenArray[3] = parenArray[1] - h / 2.0f;
            parenArray[4] = parenArray[0] - 2.0f * w / 3.0f;
            parenArray[5] = parenArray[1];
            parenArray[6] = parenArray[2];
            parenArray[7] = parenArray[1] + h / 2.0f;

            for(int k=0; k<8; k+=2) {
                parenArray[k] += x;
                parenArray[k+1] += y;
            }

            path.reset();
            path.moveTo(parenArray[0], parenArray[1]);
            path.lineTo(parenArray[2], parenArray[3]);
            path.quadTo(parenArray[4], parenArray[5], parenArray[6], parenArray[7]);
            path.closePath();
            // The shaft ends halfway into the head, so no gap appears between the head and the
            // shaft.
            xleft = parenArray[0] - w / 2.0f;
            g2d.fill(path);
        } else
            xleft = symbols[i].x + symbols[i].lsb + symbols[i].width + x;

        if(arrowCode == 1 || arrowCode == 2) {
            parenArray[0] = symbols[i].x + symbols[i].lsb;
            parenArray[1] = symbols[i].y + symbols[i].descent - h / 2.0f;
            parenArray[2] = parenArray[0] + w;
            parenArray[3] = parenArray[1] - h / 2.0f;
            parenArray[4] = parenArray[0] + 2.0f * w / 3.0f;
            parenArray[5] = parenArray[1];
            parenArray[6] = parenArray[2];
            parenArray[7] = parenArray[1] + h / 2.0f;

            for(int k=0; k<8; k+=2) {
                parenArray[k] += x;
                parenArray[k+1] += y;
            }

            path.reset();
            path.moveTo(parenArray[0], parenArray[1]);
            path.lineTo(parenArray[2], parenArray[3]);
            path.quadTo(parenArray[4], parenArray[5], parenArray[6], parenArray[7]);
            path.closePath();
            xright = parenArray[0] + w / 2.0f;
            g2d.fill(path);
        } else
            xright = symbols[i].x + symbols[i].lsb + x;

        path.reset();
        // The shaft uses the y value left in parenArray[1] by the head drawn last. Only arrowCode
        // 0, 1 or 2 sets it in this method.
        path.moveTo(xright, parenArray[1]);
        path.lineTo(xleft, parenArray[1]);
        g2d.draw(path);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawBigArrow() method

    private void drawBox(Graphics2D g2d, float x, float y, double theta, int i) {
        parenArray[0] = symbols[i].x;
        parenArray[1] = symbols[i].y + symbols[i].ascent;
        parenArray[2] = parenArray[0];
        parenArray[3] = parenArray[1] + symbols[i].height;
        parenArray[4] = symbols[i].x + symbols[i].width;
        parenArray[5] = parenArray[3];
        parenArray[6] = parenArray[4];
        parenArray[7] = parenArray[1];
        if(theta != 0)
            at.transform(parenArray, 0, parenArray, 0, 4);

        for(int k=0; k<8; k+=2) {
            parenArray[k] += x;
            parenArray[k+1] += y;
        }

        Object savedHint = null;
        if(theta == 0) {
            savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
        path.reset();
        path.moveTo(parenArray[0], parenArray[1]);
        path.lineTo(parenArray[2], parenArray[3]);
        path.lineTo(parenArray[4], parenArray[5]);
        path.lineTo(parenArray[6], parenArray[7]);
        // The outline is closed by a line back to the first corner. The corners run top-left,
        // bottom-left, bottom-right, top-right.
        path.lineTo(parenArray[0], parenArray[1]);
        g2d.draw(path);
        if(theta == 0) g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawBox() method

    private void drawCancelLine(Graphics2D g2d, float x, float y, double theta, int i) {
        // The offset is added directly and theta is not applied. The line runs from the
        // bottom-left, at the descent line, up to the top-right.
        parenArray[0] = x + symbols[i].x;
        parenArray[1] = y + symbols[i].y + symbols[i].descent;
        parenArray[2] = parenArray[0] + symbols[i].width;
        parenArray[3] = parenArray[1] - symbols[i].height;

        path.reset();
        path.moveTo(parenArray[0], parenArray[1]);
        path.lineTo(parenArray[2], parenArray[3]);
        g2d.draw(path);

    } // End of drawCancelLine() method


	/**
	 * Draws a tall brace as one path of 9 points (18 floats in parenArray): a straight run, a
	 * curve, a point at the middle of the height, a curve, a straight run. angleHt is half the
	 * width, capped at 3, so a width of 10 gives 3 and a width of 4 gives 2.
	 */
	private void drawBigBrace(Graphics2D g2, float offsetX,
		float offsetY, double theta, int idx)
	{
		float angleHt = symbols[idx].width / 2.0f;
		if (angleHt > 3.0f)
		{
			angleHt = 3.0f;
		}

		// Codes -130 and -161 mirror the brace horizontally: it starts at the right edge and the
		// middle point sits on x; every other code starts at x and the middle point sits on x +
		// width.
		if ((symbols[idx].symbol == LEFT_BRACE) || (symbols[idx].symbol == CASE_BRACE))
			// closing accolade
		{
			parenArray[0] = symbols[idx].x + symbols[idx].width;
			parenArray[1] = symbols[idx].y + symbols[idx].ascent;
			// beginning point

			parenArray[2] = symbols[idx].x
				+ 0.75f * symbols[idx].width;
			parenArray[3] = parenArray[1];
			// line to

			parenArray[4] = symbols[idx].x + angleHt;
			parenArray[5] = parenArray[1];
			// control

			parenArray[6] = parenArray[4];
			parenArray[7] = parenArray[1]
				+ 0.5f * symbols[idx].height - angleHt;
			// end

			parenArray[8] = symbols[idx].x;
			parenArray[9] = parenArray[1]
				+ 0.5f * symbols[idx].height;
			// middle point

			parenArray[10] = parenArray[6];
			parenArray[11] = parenArray[1]
				+ 0.5f * symbols[idx].height + angleHt;
			// line to inside

			parenArray[12] = parenArray[4];
			parenArray[13] = parenArray[1] + symbols[idx].height;
			// control

			parenArray[14] = parenArray[2];
			parenArray[15] = parenArray[1] + symbols[idx].height;
			// end

			parenArray[16] = parenArray[0];
			parenArray[17] = parenArray[1] + symbols[idx].height;
			// opposite end

		}
		else
		{
			parenArray[0] = symbols[idx].x;
			parenArray[1] = symbols[idx].y + symbols[idx].ascent;
			// beginning point

			parenArray[2] = symbols[idx].x
				+ 0.25f * symbols[idx].width;
			parenArray[3] = parenArray[1];
			// line to

			parenArray[4] = symbols[idx].x + symbols[idx].width
				- angleHt;
			parenArray[5] = parenArray[1];
			// control

			parenArray[6] = parenArray[4];
			parenArray[7] = parenArray[1]
				+ 0.5f * symbols[idx].height - angleHt;
			// end

			parenArray[8] = symbols[idx].x + symbols[idx].width;
			parenArray[9] = parenArray[1]
				+ 0.5f * symbols[idx].height;
			// middle point

			parenArray[10] = parenArray[6];
			parenArray[11] = parenArray[1]
				+ 0.5f * symbols[idx].height + angleHt;
			// line to inside

			parenArray[12] = parenArray[4];
			parenArray[13] = parenArray[1] + symbols[idx].height;
			// control

			parenArray[14] = parenArray[2];
			parenArray[15] = parenArray[1] + symbols[idx].height;
			// end

			parenArray[16] = parenArray[0];
			parenArray[17] = parenArray[1] + symbols[idx].height;
			// opposite end

		}

		if (theta != 0)
		{
			// Rotation is applied in place to all 9 points before the baseline offset is added, so
			// the brace turns about the symbol's own origin. at is expected to already hold the
			// rotation for theta; it is not built here.
			at.transform(parenArray, 0, parenArray, 0, 9);
		}

		// shift the coordinates according the position of the baseline

		for (int j = 0; j < 18; j += 2)
		{
			parenArray[j] += offsetX;
			parenArray[j + 1] += offsetY;
		}

		// The caller's antialiasing hint is saved and restored below so that drawing a brace
		// leaves the Graphics2D state unchanged.
		Object save = g2
			.getRenderingHint (RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);

		// path is shared between calls, so it must be reset or earlier braces would be drawn
		// again.
		path.reset ();
		path.moveTo (parenArray[0], parenArray[1]);
		path.lineTo (parenArray[2], parenArray[3]);
		path.quadTo (parenArray[4], parenArray[5], parenArray[6],
			parenArray[7]);
		path.lineTo (parenArray[8], parenArray[9]);
		path.lineTo (parenArray[10], parenArray[11]);
		path.quadTo (parenArray[12], parenArray[13], parenArray[14],
			parenArray[15]);
		path.lineTo (parenArray[16], parenArray[17]);
		g2.draw (path);

		g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING, save);
	}

	/**
	 * Horizontal counterpart of drawBigBrace: angleHt comes from the height instead of the width,
	 * and code -149 picks the variant whose point is at y - height.
	 */
	private void drawUnderOverBrace(Graphics2D g2, float offsetX,
		float offsetY, double theta, int idx)
	{
		float angleHt = symbols[idx].height / 2.0f;
		if (angleHt > 3.0f)
		{
			angleHt = 3.0f;
		}

		if (symbols[idx].symbol == OVER_BRACE)
		{
			parenArray[0] = symbols[idx].x;
			parenArray[1] = symbols[idx].y;
			// beginning point

			parenArray[2] = parenArray[0];
			parenArray[3] = symbols[idx].y + 0.25f
				* symbols[idx].ascent;
			// line to

			parenArray[4] = parenArray[0];
			parenArray[5] = symbols[idx].y + symbols[idx].ascent
				+ angleHt;
			// control

			parenArray[6] = symbols[idx].x + 0.5f
				* symbols[idx].width - angleHt;
			parenArray[7] = parenArray[5];
			// end

			parenArray[8] = parenArray[6] + angleHt;
			parenArray[9] = symbols[idx].y - symbols[idx].height;

			// middle point

			parenArray[10] = parenArray[8] + angleHt;
			parenArray[11] = parenArray[7];
			// line to inside

			parenArray[12] = symbols[idx].x + symbols[idx].width;
			parenArray[13] = parenArray[5];
			// control

			parenArray[14] = parenArray[12];
			parenArray[15] = parenArray[3];
			// end

			parenArray[16] = parenArray[12];
			parenArray[17] = parenArray[1];
			// opposite end

		}
		else
		{
			parenArray[0] = symbols[idx].x;
			parenArray[1] = symbols[idx].y;
			// beginning point

			parenArray[2] = parenArray[0];
			parenArray[3] = symbols[idx].y + 0.25f
				* symbols[idx].height;
			// line to

			parenArray[4] = parenArray[0];
			parenArray[5] = symbols[idx].y + symbols[idx].height
				- angleHt;
			// control

			parenArray[6] = symbols[idx].x + 0.5f
				* symbols[idx].width - angleHt;
			parenArray[7] = parenArray[5];
			// end

			parenArray[8] = parenArray[6] + angleHt;
			parenArray[9] = symbols[idx].y + symbols[idx].height;

			// middle point

			parenArray[10] = parenArray[6];
			parenArray[11] = parenArray[1] + 0.5f
				* symbols[idx].height + angleHt;
			// line to inside

			parenArray[10] = parenArray[8] + angleHt;
			parenArray[11] = parenArray[7];
			// line to inside

			parenArray[12] = symbols[idx].x + symbols[idx].width;
			parenArray[13] = parenArray[5];
			// control

			parenArray[14] = parenArray[12];
			parenArray[15] = parenArray[3];
			// end

			parenArray[16] = parenArray[12];
			parenArray[17] = parenArray[1];
			// opposite end

		}

		if (theta != 0)
		{
			at.transform(parenArray, 0, parenArray, 0, 9);
		}

		// shift the coordinates according the position of the baseline

		for (int j = 0; j < 18; j += 2)
		{
			parenArray[j] += offsetX;
			parenArray[j + 1] += offsetY;
		}

		Object save = g2
			.getRenderingHint (RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);

		path.reset ();
		path.moveTo (parenArray[0], parenArray[1]);
		path.lineTo (parenArray[2], parenArray[3]);
		path.quadTo (parenArray[4], parenArray[5], parenArray[6],
			parenArray[7]);
		path.lineTo (parenArray[8], parenArray[9]);
		path.lineTo (parenArray[10], parenArray[11]);
		path.quadTo (parenArray[12], parenArray[13], parenArray[14],
			parenArray[15]);
		path.lineTo (parenArray[16], parenArray[17]);
		g2.draw (path);

		g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING, save);

	}

	/**
	 * Binary search for the first entry not less than s. wordTable must be sorted ascending by
	 * String.compareTo. Returns that index on an exact match, otherwise -1; if s sorts after every
	 * word, hi stays on the last entry and the equals test fails.
	 */
	int findWord(String s)
	{
		int lo = 0;
		int hi = wordTable.length - 1;
		while (lo < hi)
		{
			int mid = (lo + hi) / 2;
			if (wordTable[mid].word.compareTo (s) < 0)
			{
				lo = mid + 1;
			}
			else
			{
				hi = mid;
			}
		}
		if (wordTable[hi].word.equals (s))
		{
			return hi;
		}
		return -1;
	}

	/**
	 * Parses "{h h ...; v v ...}" into the lines of the most recent table. Each entry is
	 * index[,start[,stop]][d|w]: index is at most 20, start defaults to 0, stop to 20, and d or w
	 * sets stroke 1 or 2. For example "{0 3,1,4d;2}" gives horizontal line 0 over 0..20,
	 * horizontal line 3 over 1..4 with stroke 1, and vertical line 2. Returns the position after
	 * '}', or -16.
	 */
	private int setGridLines(int pos, int length)
	{
		if ((rawChars[pos] == '{') && (tableCount != 0))
		{
			// This scan only checks that a '}' exists. The loops below index rawChars without
			// length checks and rely on stopping at that brace.
			int scan = ++pos;
			while ((scan < length) && (rawChars[scan] != '}'))
			{
				scan++;
			}
			if (scan == length)
			{
				return -16;
				// no closing brace
			}

			Grid g = allTables[tableCount - 1];
			g.linesSpecified = true;

			int lineCount = 0; // the number of lines separating cells.

			// horizontal lines come first; a ';' switches to vertical lines

			boolean horizontal = true;
			while (rawChars[pos] != '}')
			{
				while (Character.isSpaceChar (rawChars[pos]))
				{
					pos++;
				}

				if (rawChars[pos] == '}')
				{
					break;
				}

				if (rawChars[pos] == ';')
				{
					horizontal = false;
					pos++;
					while (Character.isSpaceChar (rawChars[pos]))
					{
						pos++;
					}
				}

				if (rawChars[pos] == '}')
				{
					break;
				}

				int index = 0;
				int v = 0;
				int endV = MAX_TABLE_DIMENSION;

				if (Character.isDigit (rawChars[pos]))
				{
					while (Character.isDigit (rawChars[pos]))
					{
						index = 10 * index + rawChars[pos++]
							- '0';
					}

					if (index > MAX_TABLE_DIMENSION)
					{
						return -16;
					}

					if (rawChars[pos] == ',') // we have v,w pairs
					{
						pos++;
						while (Character.isDigit (rawChars[pos]))
						{
							v = 10 * v + rawChars[pos++]
								- '0';
						}
						if (rawChars[pos] == ',') // specify
						// endpoints
						{
							endV = 0;
							pos++;
							while (Character.isDigit (rawChars[pos]))
							{
								endV = 10 * endV
									+ rawChars[pos++] - '0';
							}
						}

					}

					// now set the stroke widths

					char ch = Character.toLowerCase (rawChars[pos]);
					if ((ch == 'd') || (ch == 'w'))
					{
						if (ch == 'd')
						// a double line
						{
							g.allLines[lineCount].stroke = 1;
						}
						else
						{
							g.allLines[lineCount].stroke = 2;
						}
						pos++;
					}

					g.allLines[lineCount].line = index;
					g.allLines[lineCount].start = v;
					g.allLines[lineCount].stop = endV;
					g.allLines[lineCount++].horizontal = horizontal;

					// Growing right after each store keeps allLines[lineCount] in range for the
					// next entry.
					if (lineCount >= g.allLines.length)
					{
						g.enlargeAllLines (10);
					}
				}
				else
				{
					return -16;
					// must be a digit
				}

			}
			if (rawChars[pos] != '}')
			{
				return -16;
			}

			g.lineCount = lineCount;
			return pos + 1;
		}
		return -16;

	}

	/**
	 * Components are capped at 255. primaryColors is static, so all instances share it, while
	 * colorCount is per instance and starts at 3. The array grows by 10 when full. The return
	 * value is the count after adding.
	 */
	int updatePrimaryColors(int r, int g, int b)
	{
		r = Math.min (255, r);
		g = Math.min (255, g);
		b = Math.min (255, b);

		if (colorCount >= primaryColors.length)
		{
			Color[] tempColor = new Color[primaryColors.length + 10];
			int j;
			for (j = 0; j < colorCount; j++)
			{
				tempColor[j] = primaryColors[j];
			}
			primaryColors = tempColor;
		}
		primaryColors[colorCount] = new Color(r, g, b);
		colorCount ++;
		return colorCount;
	}

	/**
	 * start is the first character after the backslash. Returns the number of characters consumed,
	 * or -2 (end of input), -1 (unknown word), -3 (malformed number list), -14 (code -71) or -16
	 * (table or grid error). A single space after a command word is consumed with it.
	 */
	private int handleEscape(int start, int symIndex, int length)
	{
		// this routines takes care of strings starting with a back slash. The
		// returned integer will indicate the number of consumed characters in
		// the stream, or a negative error code

		int pos = start;
		// character input pos for easier references

		if (pos == length) // we are at the line's end
		{
			return -2;
		}

		if (Character.isLetter (rawChars[pos]))
		{
			while ((pos < length)
				&& Character.isLetter (rawChars[pos]))
			{
				pos++;
			}
			int k;
			if ((k = findWord (new String(rawChars, start, pos
				- start))) == -1)
			{
				return -1;
				// word not there
			}

			if (pos < length) // advance over the space
			{
				if (rawChars[pos] == ' ')
				{
					pos++;
				}
			}

			short c = wordTable[k].code;

			// some symbols must be tackled immediately

			if (c == PAGE_BREAK)
			{
				return -14;
			}

			if (c == JUSTIFY_CENTER)
			{
				justifyPosition = 1; // left justified
			}

			if (c == JUSTIFY_RIGHT)
			{
				justifyPosition = 2; // right justified
			}

			// Maps codes -13..-10 to fonts 0..3, e.g. -13 gives 0. This value fills the low two
			// bits of fontNumber.
			if (PLAIN <= c && c <= BOLD_ITALIC) // font code
			{
				currentFont = c - PLAIN;
			}

			if (c == MATH_ON)
			{
				mathMode = true;
			}
			else if (c == MATH_OFF)
			{
				mathMode = false;
			}

			if (c == AUTO_MATH_ON)
			{
				automaticMath = true;
			}
			else if (c == AUTO_MATH_OFF)
			{
				automaticMath = false;
			}

			// remember that a font size command was encountered; the sizes
			// are adjusted later for the entire expression.

			if (NORMAL_SIZE >= c && c >= LARGE_SIZE) // size changed command
			{
				sizeChange = true;
			}

			if (BLACK_COLOR >= c && c >= BLUE_COLOR) //  set a current color
			{
				// Maps codes -164..-167 to colors 0..3.
				currentColor = (short) (BLACK_COLOR - c);
			}

			if (c == COLOR) // set a custom color
			{
				int r = 0, g = 0, b = 0;
				while ((pos < length)
					&& (Character.isDigit (rawChars[pos])))
				{
					r = 10 * r + rawChars[pos++] - '0';
				}
				if (rawChars[pos] != ',')
				{
					return -3;
				}
				pos++;
				while ((pos < length)
					&& (Character.isDigit (rawChars[pos])))
				{
					g = 10 * g + rawChars[pos++] - '0';
				}
				if (rawChars[pos] != ',')
				{
					return -3;
				}
				pos++;
				while ((pos < length)
					&& (Character.isDigit (rawChars[pos])))
				{
					b = 10 * b + rawChars[pos++] - '0';
				}
				currentColor = (short) updatePrimaryColors (r, g, b);
			}

			initializeSymbol (symIndex, c, wordTable[k].binOrRel_Ptr);
			if (automaticMath)
			{
				char greek = (char) symbols[symIndex].symbol;
				if (Character.isLetter (greek))
				{
					symbols[symIndex].fontNumber |= 1;
				}
			}

			if (c == HORIZ_LINE)
			// width given in digits, in units of 12
			{
				int v1 = 0;
				if ((pos < length) && (rawChars[pos] == ' '))
					pos++;
				while ((pos < length)
					&& (Character.isDigit (rawChars[pos])))
				{
					v1 = 10 * v1 + rawChars[pos++] - '0';
				}
				// The width is in units of 12, so "3" gives 36.
				v1 *= 12;
				symbols[symIndex].width = v1;
				return pos - start;
			}

			else if ((c == LONG_LEFT_ARROW) || (c == LONG_RIGHT_ARROW) || (c == LONG_DOUBLE_ARROW)) // an arrow
			{
				int v1 = 0;
				while ((pos < length)
					&& Character.isDigit (rawChars[pos]))
				{
					v1 = 10 * v1 + rawChars[pos++] - '0';
				}
				// A missing length parses as 0, so any value of 2 or less becomes 150. The length
				// is stored in binOrRel_Ptr; 8592, 8594 and 8596 are the Unicode left, right and
				// left-right arrows.
				if (v1 <= 2)
				{
					v1 = 150;
				}
				symbols[symIndex].binOrRel_Ptr = (short) v1;
				if (c == LONG_LEFT_ARROW)
				{
					symbols[symIndex].symbol = (short) 8592; // left
				}
				else if (c == LONG_RIGHT_ARROW)
				{
					symbols[symIndex].symbol = (short) 8594; // right
				}
				else
				{
					symbols[symIndex].symbol = (short) 8596; // left
				// right
				}
				return pos - start;
			}

			else if (c == TABLE_LINES) // grid line specification
			{
				pos = setGridLines (pos, length);
				if (pos < 0)
				{
					return pos;
				}
				else
				{
					return pos - start;
				}

			}

			else if ((TABLE >= c) && (c >= TABLE2))
			{
				if (tableCount == MAX_TABLES)
				{
					// no more tables allowed
					return -16;
				}

				symbols[symIndex].binOrRel_Ptr = (short) tableCount; // ordinal of
				// the table in

				// this expression

				if (c == TABLE)
				// the draw table has the lines
				// through the table from 0-20 in
				{
					// each direction
					Grid grid = allTables[tableCount];
					grid.linesSpecified = false;
					grid.strokesSpecified = false;

					// 21 horizontal lines plus 21 vertical lines (0..20 each) make 42, which fits
					// in the 60 slots a Grid starts with.
					grid.lineCount = 42;

					for (k = 0; k <= MAX_TABLE_DIMENSION; k++)
					{
						grid.allLines[k].horizontal = true;
						grid.allLines[k].line = k;
						grid.allLines[k].start = 0;
						grid.allLines[k].stop = MAX_TABLE_DIMENSION;
						grid.allLines[k].stroke = 0;
					}

					// k is 21 after the first loop, so the vertical lines fill slots 21..41.
					int l = k;
					for (k = 0; k <= MAX_TABLE_DIMENSION; k++)
					{
						grid.allLines[l].horizontal = false;
						grid.allLines[l].line = k;
						grid.allLines[l].start = 0;
						grid.allLines[l].stop = MAX_TABLE_DIMENSION;
						grid.allLines[l++].stroke = 0;
					}
				}

				tableCount++;
			}

			else if ((c == DOTTED_LINES) || (c == WIDE_LINES)) // do all strokes for last
			// table
			{
				if (tableCount == 0)
				{
					return -16;
				}
				int strokeType = 1;
				if (c == WIDE_LINES)
				{
					strokeType = 2;
				}

				// Every allocated slot gets the stroke, not just the first lineCount, so lines
				// later set without a d or w suffix keep it.
				int allLinesSize = allTables[tableCount - 1].allLines.length;
				for (k = 0; k < allLinesSize; k++)
				{
					allTables[tableCount - 1].allLines[k].stroke = strokeType;
				}
				allTables[tableCount - 1].strokesSpecified = true;
			}

			// get the controls numbers, if present.

			if ((c <= GAPS) && (c >= FONT_STYLE))
			{
				int gapSign = 1;
				if ((c == GAPS) && (rawChars[pos] == '-'))
				{
					gapSign = -1;
					pos++;
				}
				int v = 0;
				while ((pos < length)
					&& (Character.isDigit (rawChars[pos])))
				{
					v = 10 * v + rawChars[pos++] - '0';
				}

				if (c == FONT_SIZE) // font size
				{
					if (v < 6)
					{
						v = 6;
					}
					// minimum font size allowed is 6
					else if (v > 30)
					{
						v = 30;
					} // maximum is 30
					fontSize = (int) (zoomFactor * v);
				}
				else if (c == FONT_STYLE) // default font choice
				{
					if (v >= fontChoices.length)
					{
						v = fontChoices.length - 1;
					}
					defaultFont = fontChoices[v];
				}

				else // horizontal and vertical gap
				{
					symbols[symIndex].width = gapSign * v;
					if (rawChars[pos] == ',')
					{
						pos++;
					}
					else
					{
						return -3;
					}

					if (rawChars[pos] == '-')
					{
						gapSign = -1;
						pos++;
					}
					else
					{
						gapSign = 1;
					}

					v = 0;

					while ((pos < length)
						&& (Character.isDigit (rawChars[pos])))
					{
						v = 10 * v + rawChars[pos++] - '0';
					}
					symbols[symIndex].height = gapSign * v;
				}
			}
			return pos - start;
		}

		// pos points to a non-alphabetic character

		char ch = rawChars[pos];

		// Spacing commands become code -8 with width in units: ',' 1, '!' -1, '>' 5/3, '.' 0.5,
		// '@' -0.5. A negative width moves backward.
		if ((ch == ',') || (ch == '!') || (ch == '>') || (ch == '.')
			|| (ch == '@'))
		{
			initializeSymbol (symIndex, KERNING_OP, (short) 0);
			if (ch == ',')
			{
				symbols[symIndex].width = 1.0f;
			}
			else if (ch == '!')
			{
				symbols[symIndex].width = -1.0f;
			}
			else if (ch == '>')
			{
				symbols[symIndex].width = 5 / 3f;
			}
			else if (ch == '.')
			{
				symbols[symIndex].width = 0.5f;
			}
			else
			{
				symbols[symIndex].width = -0.5f;
			}
			return 1;
		}

		// Any other escaped character is stored as its own positive code.
		short sym = (short) ch;
		initializeSymbol (symIndex, sym, (short) 0);
		return 1;
	}

	/**
	 * Grows the array by 500 and keeps the existing node objects; only the new slots get fresh
	 * nodes.
	 */
	private void enlargeSymbolArray()
	{
		SymbolNode[] temp = new SymbolNode[symbols.length + 500];
		int i;
		for (i = 0; i < symbols.length; i++)
		{
			temp[i] = symbols[i];
		}
		for (; i < temp.length; i++)
		{
			temp[i] = new SymbolNode();
		}
		symbols = temp;
	}

	private void initializeSymbol(int symIndex, short sym, short binRel)
	{
		// A single enlargement adds 500 slots, so symIndex must lie within that margin.
		if (symIndex >= symbols.length)
		{
			enlargeSymbolArray();
		}

		SymbolNode node = symbols[symIndex];
		node.symbol = sym;
		node.lsb = 0;
		node.y = 0;
		node.x = 0;
		node.height = 0;
		node.width = 0;
		node.advance = 0;
		node.descent = 0;
		node.ascent = 0;
		node.fontNumber = (short) currentFont;
		node.color = currentColor;

		if (mathMode && Character.isLetter ((char) sym))
		{
			node.fontNumber |= 1;
		}

		node.binOrRel_Ptr = binRel;
	}

	/**
	 * Each size command expects a '{' right after it; counting starts at i + 2. The size bits
	 * (fontNumber / 4) are replaced through the matching '}', which is included, and the font bits
	 * (& 3) are kept. For example, -58 gives base 4, so fontNumber 1 becomes 5. Outer commands are
	 * handled first, so nested ones overwrite their inner range. Returns 4 if a command sits at
	 * the end or its braces are unmatched.
	 */
	private int changeCharSize()
	{ // go through the array testing for size change commands and set the
		// size part of the fontNumber of everything inside the following
		// braces.
		for (int i = 0; i < symbolsLength; i++)
		{
			short c = symbols[i].symbol;
			if (NORMAL_SIZE >= c && c >= LARGE_SIZE)
			{
				short base = (short) (4 * (NORMAL_SIZE - c));

				if (i + 2 >= symbolsLength)
				{
					return 4;
				}

				int lBrace = 1;
				int j;
				for (j = i + 2; j < symbolsLength && lBrace > 0; j++)
				{
					symbols[j].fontNumber = (short) (base + (short) (symbols[j].fontNumber & 3));
					c = symbols[j].symbol;
					if (c == LEFT_GROUP)
					{
						lBrace++;
					}
					else if (c == RIGHT_GROUP)
					{
						lBrace--;
					}
				}
				if (lBrace > 0)
				{
					return 4;
					// unmatched braces
				}
			}
		}
		return 0;
	}

	/**
	 * Requires '{' at index. Remaps the size of each node up to and including the matching '}':
	 * size 0 becomes 1, 1 becomes 3, 2 becomes 0, and 3 is left as is. Returns the index of that
	 * '}', or -4.
	 */
	private int toSmallSize(int index)
	{
		if (index == symbolsLength || symbols[index].symbol != LEFT_GROUP)
		{
			return -4;  // this should be {
		}
		int lBrace = 1;
		int i;
		for (i = index + 1; i < symbolsLength && lBrace > 0; i++)
		{
			short c = symbols[i].symbol;
			int n = symbols[i].fontNumber;
			int m = n / 4;

			if (m == 0)
			{
				symbols[i].fontNumber = (short) (4 + (n & 3));
			}
			else if (m == 1)
			{
				symbols[i].fontNumber = (short) (12 + (n & 3));
			}
			else if (m == 2)
			{
				symbols[i].fontNumber = (short) (0 + (n & 3));
			}

			if (c == RIGHT_GROUP)
			{
				lBrace--;
			}
			else if (c == LEFT_GROUP)
			{
				lBrace++;
			}
		}
		if (lBrace > 0)
		{
			return -4;  // left and right braces must match
		}

		return i - 1;
	}

	/**
	 * Turns the symbol into -75 followed by '{', the accent character and '}' at symIndex + 1..3,
	 * overwriting those slots. Arrows and dots get fontNumber 4 (size 1, font 0); the other
	 * accents get 0.
	 */
	private void insertAccent(int symIndex)
	{
		short sym = symbols[symIndex].symbol;
		char ch;
		int fNumber = 0;

		switch (sym)
		{
		case DVECTOR: // left right arrow

			ch = '\u2194';
			fNumber = 4;
			break;

		case ACUTE: // acute

			ch = '\u0301';
			break;

		case GRAVE: // grave

			ch = '\u0300';
			break;

		case LVECTOR: // left arrow

			ch = '\u2190';
			fNumber = 4;
			break;

		case RING: // ring accent

			ch = '\u030a'; // adds to main font
			break;

		case FROWN: // inverted breve accent

			ch = '\u0311';
			break;

		case SMILE: // breve accent

			ch = '\u0306';
			break;

		case TILDE: // tilde accent

			ch = '\u0303';
			break;

		case HAT: // hat accent

			ch = '\u0302';
			break;

		case TDOT: // dots accent

			ch = '\u22ef';
			fNumber = 4;
			break;

		case DDOT: // double dots accent

			ch = '\u0308';
			break;

		case DOT: // dot accent

			ch = '\u0307';
			break;

		case VECTOR: // right arrow

			ch = '\u2192';
			fNumber = 4;
			break;

		default: // right arrow

			ch = '\u2192';
			break;
		}

		symbols[symIndex].symbol = ACCENT;

		if (symIndex + 3 >= symbols.length)
		{
			enlargeSymbolArray();
		}

		initializeSymbol (symIndex + 1, LEFT_GROUP, (short) 0); // {
		initializeSymbol (symIndex + 2, (short) ch, (short) 0);
		symbols[symIndex + 2].fontNumber = (short) fNumber;
		initializeSymbol (symIndex + 3, RIGHT_GROUP, (short) 0); // }
	}


  /**
   * Moves SymbolNode items in symbols[] for the superscript, subscript, accent, box, cancel and
   * strike-through drawing ops. y grows downward, so the largest y is the lowest point on screen.
   * The helpers share generalPt as scratch space, so each call overwrites the result of the previous
   * one.
   */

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
      while(i > 2 && symbols[i-2].symbol == ACCENT)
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
         if(symbols[startIndex-2].symbol == GAPS)
         {
            // The -50 item's width and height are percentages, so 150 scales the spacing by 1.5.
            // This reads startIndex-2, so startIndex must be at least 2.
            horizontalSpace *= symbols[startIndex-2].width/100.0f;
            verticalSpace *= symbols[startIndex-2].height/100.0f;
         }
         /** Find the positional change needed in the y direction to get the superscript to be high enough above
          * the base expression **/
         adjustY = symbols[i].y - verticalSpace - symbols[maxIndex].y;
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
         if(symbols[startIndex-2].symbol == GAPS)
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
      while(i > 2 && symbols[i-2].symbol == ACCENT)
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
         if(symbols[startIndex-2].symbol == GAPS)
         {
            horizontalSpace *= symbols[startIndex-2].width/100.0f;
            verticalSpace *= symbols[startIndex-2].height/100.0f;
         }
         /** Find the positional change needed in the y direction to get the subscript below the base expression **/
         adjustY = symbols[i].y - symbols[minIndex].y + verticalSpace;
      }
      else
         /** CASE: base at least as tall as its font size **/
      {
         horizontalSpace = 2.0f;
         /** The vertical space is only used when scaled by a preceding code -50; otherwise it is zero. **/
         verticalSpace = exHeight[1];
         if(symbols[startIndex-2].symbol == GAPS)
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
      while(leftIndex > 2 && symbols[leftIndex-2].symbol == ACCENT)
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
            if(symbols[startI1-2].symbol == GAPS)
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
            if(symbols[startI1-2].symbol == GAPS)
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
         if(symbols[startI2-2].symbol == GAPS)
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
         if(symbols[startI2-2].symbol == GAPS)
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
      if(symbols[startIndex-2].symbol == GAPS)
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
      if(symbols[startIndex-1].symbol == GAPS)  /** code -50 gives the minimum width and height **/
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
      if(symbols[startIndex-1].symbol == GAPS)  /** code -50 gives the minimum width and height **/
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
      if(symbols[startIndex-1].symbol == GAPS)  /** code -50 scales the height **/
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

    /**
     * Lays the operand out as a two-row matrix, numerator over denominator, then places the bar.
     * The divide node is marked -22 so that matrix() treats it as the row break, and it becomes
     * the -126 bar afterwards. fontNumber / 4 is the size index. Returns matrix()'s error, or 0.
     */
    private int fraction(int curlyStart, int divideSym, int curlyOpen) {
        symbols[divideSym].symbol = ROW_DELIMITER;

        float saveR = rowInsets;
        float saveC = columnInsets;

        int temp = symbols[divideSym].fontNumber;
        float numSpace = 2f;
        float denomSpace = 3f;
        float overhang = 1f;
        // a preceding -50 node supplies explicit gap and overhang values
        if (symbols[curlyStart - 1].symbol == GAPS) {
            symbols[curlyStart - 1].symbol = NO_OP;
            if (symbols[curlyStart - 1].height != 0) {
                numSpace = symbols[curlyStart - 1].height;
                denomSpace = numSpace + 1.0f;
            }
            overhang = symbols[curlyStart - 1].width;
        }

        // numerator and denominator are laid out as a two row matrix
        rowInsets = numSpace + denomSpace + 1f;
        columnInsets = 0f;
        // matrix() reads only the entries below operandTop, so this makes the entry at the current
        // top part of the matrix.
        operandTop++;
        int error = matrix(curlyOpen, (short) 0, (short) 2, 0);
        rowInsets = saveR;
        columnInsets = saveC;
        if (error != 0) {
            return error;
        }

        int size = symbols[divideSym].fontNumber / 4;
        // Row 2 is aligned, so the denominator keeps its baseline. This shift moves everything
        // down so the denominator top sits denomSpace below the bar, which is drawn at
        // middleEqualAscent.
        float yAdj = middleEqualAscent[size] - matrixCells[1].ascent + denomSpace;

        int k = curlyStart + 1;
        while (k < curlyOpen && symbols[k].symbol < 0 && !isDrawingOp(k)) {
            k++;
        }

        // If no glyph or drawing node comes before curlyOpen, k equals curlyOpen and that node's
        // position is used.
        float minValue = symbols[k].x + symbols[k].lsb;

        for (; k < curlyOpen; k++) {
            if (symbols[k].symbol >= 0 || isDrawingOp(k)) {
                if (minValue > symbols[k].x + symbols[k].lsb) {
                    minValue = symbols[k].x + symbols[k].lsb;
                }
            }
            symbols[k].x += overhang;
            symbols[k].y += yAdj;
        }

        symbols[divideSym].symbol = FRACTION;
        // minValue is taken before the operand is moved right by overhang. The bar therefore
        // sticks out by overhang on both sides.
        symbols[divideSym].width = totalMatrixWidth + 2f * overhang;
        symbols[divideSym].ascent = 0f;
        symbols[divideSym].descent = 1f;
        symbols[divideSym].x = minValue;
        symbols[divideSym].y = middleEqualAscent[size];
        currentColumn += 2f * overhang + thinSpace[temp / 4];
        return 0;
    }

    /**
     * With -149 the last row is aligned and the brace is drawn over the second cell. Otherwise the
     * first row is aligned and the brace is drawn under the first cell. The row gap holds the
     * brace height (emWidth) plus both gaps.
     */
    private void underOverBrace(int curlyStart, int braceIndex, int curlyOpen) {
        short which = symbols[braceIndex].symbol;
        symbols[braceIndex].symbol = ROW_DELIMITER;

        float saveR = rowInsets;
        float saveC = columnInsets;

        float numSpace = 4f;
        float denomSpace = 4f;
        // Unlike fraction(), both values are taken from the -50 node with no check for zero.
        if (symbols[curlyStart - 1].symbol == GAPS) {
            symbols[curlyStart - 1].symbol = NO_OP;
            numSpace = symbols[curlyStart - 1].width;
            denomSpace = symbols[curlyStart - 1].height;
        }

        rowInsets = emWidth + numSpace + denomSpace;
        columnInsets = 0f;
        operandTop++;
        matrix(curlyOpen, (short) 0, which == OVER_BRACE ? (short) -1 : (short) 1, 0);
        rowInsets = saveR;
        columnInsets = saveC;

        symbols[braceIndex].symbol = which;
        int k = which == OVER_BRACE ? 1 : 0;
        symbols[braceIndex].width = matrixCells[k].width;

        if (which == OVER_BRACE) {
            k = matrixCells[1].minIndex;
            symbols[braceIndex].x = symbols[k].x;
            symbols[braceIndex].y = matrixCells[1].ascent - denomSpace;
            symbols[braceIndex].ascent = -emWidth;
            symbols[braceIndex].descent = 0f;
            symbols[braceIndex].height = emWidth;
        } else {
            k = matrixCells[0].minIndex;
            symbols[braceIndex].x = symbols[k].x;
            symbols[braceIndex].y = matrixCells[0].descent + numSpace;
            symbols[braceIndex].ascent = 0f;
            symbols[braceIndex].descent = emWidth;
            symbols[braceIndex].height = emWidth;
        }

    }

    /**
     * The radical is w wide, half the font size. Its width covers the operand ink width plus w, a
     * thin space, the operand's lsb and the overhang.
     */
    private void sqrt(Graphics2D g2, int divideSym, int curlyOpen, float deltaAdjust, int gapsIndex,
            boolean cropRootHeight) {
        symbols[divideSym].symbol = SQRT;

        int k = divideSym + 1;

        // skip the leading non-glyph nodes of the operand
        while (k < curlyOpen && symbols[k].symbol < 0) {
            k++;
        }
        int temp = symbols[k].fontNumber / 4;
        float w = fontSizeArray[temp];

        w *= 0.5f;
        symbols[divideSym].advance = w;
        float xAdj = w + deltaAdjust;
        float rootGap = thinSpace[temp] + 1f;
        float overHang = 1f;
        if (symbols[gapsIndex].symbol == GAPS) {
            if (symbols[gapsIndex].height != 0) {
                rootGap = symbols[gapsIndex].height;
            }
            overHang = symbols[gapsIndex].width;
        }

        k = getMinMaxX(divideSym + 1, curlyOpen);
        // generalPt is read as a range, X the lower bound and Y the upper, as
        // getMinMaxX/getMinMaxY leave it.
        symbols[divideSym].width = ((float) (generalPt.getY() - generalPt.getX()))
                + w + thinSpace[temp] + symbols[k].lsb + overHang;
        xAdj += thinSpace[temp];

        getMinMaxY(divideSym + 1, curlyOpen);

        float ht = (float) (generalPt.getY() - generalPt.getX());
        // Only an operand at least one font size tall lets the root reach below it. Otherwise
        // overHang is zeroed and y stays.
        if (ht >= fontSizeArray[temp]) {
            symbols[divideSym].y = ((float) generalPt.getY()) + overHang;
        } else {
            overHang = 0f;
        }

        // with a fixed height the root is at least as tall as an 'M'
        ht = -((float) (generalPt.getX()));
        if (cropRootHeight && ht < fontSizeArray[temp]) {
            char2[0] = 'M';
            GlyphVector gv = allFonts[4 * temp].createGlyphVector(g2.getFontRenderContext(), char2);
            GlyphMetrics gm = gv.getGlyphMetrics(0);
            Rectangle2D rect = gm.getBounds2D();

            float ht2 = -((float) rect.getY());
            if (ht < ht2) {
                ht = ht2;
            }
        }

        // Ascent is negative upward. For ht 10, y 2, rootGap 3 and overHang 1 this gives ascent
        // -15, height 16 and descent 1.
        symbols[divideSym].ascent = -ht - symbols[divideSym].y - rootGap;
        symbols[divideSym].height = -symbols[divideSym].ascent;
        if (overHang != 0f) {
            symbols[divideSym].height = symbols[divideSym].height + 1f;
        }

        symbols[divideSym].descent = symbols[divideSym].height + symbols[divideSym].ascent;

        // The bound is inclusive, so the closing node moves with the operand.
        for (k = divideSym + 1; k <= curlyOpen; k++) {
            symbols[k].x += xAdj;
        }
        currentColumn = symbols[divideSym].x + symbols[divideSym].width + thinSpace[temp];

    }

    /**
     * The node before the operator, or before its -50 gaps node, becomes the -160 bracket. Unlike
     * sqrt(), the bracket always reaches overHang below the operand.
     */
    private void divideInto(int operatorSym, int curlyOpen) {
        int intoIndex = operatorSym - 1;
        if (symbols[operatorSym - 1].symbol == GAPS) {
            intoIndex = operatorSym - 2;
        }

        symbols[intoIndex].symbol = INTO_DIV;
        int k = operatorSym + 1;

        // skip the leading non-glyph nodes of the operand
        while (k < curlyOpen && symbols[k].symbol < 0) {
            k++;
        }
        int temp = symbols[k].fontNumber / 4;
        float w = mediumSpace[temp];

        symbols[intoIndex].advance = w;
        float xAdj = w;
        float rootGap = thinSpace[temp] + 1f;
        float overHang = 2f;
        int gapsIndex = operatorSym - 1;
        if (symbols[gapsIndex].symbol == GAPS) {
            if (symbols[gapsIndex].height != 0) {
                rootGap = symbols[gapsIndex].height;
            }
            overHang = symbols[gapsIndex].width;
        }

        k = getMinMaxX(operatorSym + 1, curlyOpen);
        symbols[intoIndex].width = ((float) (generalPt.getY() - generalPt.getX()))
                + w + thinSpace[temp] + symbols[k].lsb + overHang;
        symbols[intoIndex].x += thinSpace[temp];
        xAdj += 2f * thinSpace[temp];

        getMinMaxY(operatorSym + 1, curlyOpen);

        symbols[intoIndex].y = ((float) generalPt.getY()) + overHang;

        float ht = -((float) (generalPt.getX()));

        symbols[intoIndex].ascent = -ht - symbols[intoIndex].y - rootGap;
        symbols[intoIndex].height = -symbols[intoIndex].ascent;

        symbols[intoIndex].descent = symbols[intoIndex].height + symbols[intoIndex].ascent;

        for (k = operatorSym + 1; k <= curlyOpen; k++) {
            symbols[k].x += xAdj;
        }
        currentColumn = symbols[intoIndex].x + symbols[intoIndex].width + thinSpace[temp];

    }

    /**
     * Returns 13 when fewer than two operands are stacked, when spot is not a -22 node, or when
     * the index holds no glyph. Otherwise it returns 0.
     */
    private int rootOp(Graphics2D g2, int spot, int curlyOpen, boolean cropRootHeight) {
        if (operandTop < 2 || symbols[spot].symbol != ROW_DELIMITER) {
            return 13;
        }

        symbols[spot].symbol = SQRT;
        if (symbols[spot - 1].symbol == LEFT_GROUP) {
            // plain square root without an index
            if (spot > 2 && symbols[spot - 2].symbol == GAPS) {
                sqrt(g2, spot, curlyOpen, 0f, spot - 2, cropRootHeight);
            } else {
                sqrt(g2, spot, curlyOpen, 0f, spot, cropRootHeight);
            }
            operandTop--;

            return 0;
        } else {
            // the root index lies between operandStack[operandTop] and spot
            operandTop--;
            int operandStart = operandStack[operandTop];
            int k = spot - 1;
            while (k > operandStart && symbols[k].symbol < 0) {
                k--;
            }
            if (k == operandStart) {
                return 13;
            }
            int temp = symbols[spot].fontNumber;
            float w = fontSizeArray[temp / 4];

            w *= 0.5f;
            // Pulls the radical left under the last glyph of the index, by that glyph's trailing
            // space plus a quarter of the font size.
            float deltaX = -(symbols[k].advance - symbols[k].width - symbols[k].lsb + w / 2f);

            if (operandStart > 1 && symbols[operandStart - 1].symbol == GAPS) {
                sqrt(g2, spot, curlyOpen, deltaX, operandStart - 1, cropRootHeight);
            } else {
                sqrt(g2, spot, curlyOpen, deltaX, operandStart, cropRootHeight);
            }

            symbols[spot].x += deltaX;
            float max = getMax(operandStart + 1, spot - 1);
            // Lifts the index so its lowest point sits 3 units above a point three eighths up the
            // radical.
            float deltaY = symbols[spot].y + .375f * symbols[spot].ascent - 3f - max;

            for (k = operandStart + 1; k < spot; k++) {
                symbols[k].y += deltaY;
            }
            currentColumn = symbols[spot].x + symbols[spot].width + thinSpace[temp / 4];
        }

        return 0;

    }

    /**
     * A cell with nothing between its delimiters gets zero metrics and minIndex 0. minX is
     * truncated to a whole number.
     */
    private void initializeMatrixCell(int row, int col, int i, int j) {
        MatrixCell cell = matrixCells[matrixColCount * row + col];
        cell.i = i;
        cell.j = j;

        if (i + 1 > j - 1) {
            cell.minIndex = 0;
            cell.descent = 0f;
            cell.ascent = 0f;
            cell.width = 0f;
            cell.minX = 0f;
        } else {
            cell.minIndex = getMinMaxX(i + 1, j - 1);
            cell.minX = (short) generalPt.getX();
            cell.width = ((float) (generalPt.getY() - generalPt.getX()));
            getMinMaxY(i + 1, j - 1);
            cell.ascent = (float) (generalPt.getX());
            cell.descent = (float) (generalPt.getY());
        }
    }

    /**
     * Adds 100 slots. Every cell and per-row and per-column array starts afresh, so this runs
     * before any cell of the matrix is filled.
     */
    private void enlargeMatrixArrays() {
        int n = matrixCells.length + 100;
        MatrixCell[] temp = new MatrixCell[n];
        for (int i = 0; i < n; i++) {
            temp[i] = new MatrixCell();
        }
        matrixCells = temp;
        float[] temp1 = new float[n];
        rowHeights = temp1;
        temp1 = new float[n];
        rowAscents = temp1;
        temp1 = new float[n];
        columnWidths = temp1;
        int[] temp2 = new int[n];
        columnAnchors = temp2;
    }

    class GridLine {

        boolean horizontal;
        int line;
        int start;
        int stop;
        int stroke;

        void copy(GridLine l) {
            horizontal = l.horizontal;
            line = l.line;
            start = l.start;
            stop = l.stop;
            stroke = l.stroke;
        }
    }

    /**
     * rows and cols must hold at least table 0's row and column counts. If no -146 node follows
     * index 0, the node at symbolsLength is read.
     */
    public void getTableDimensions(float[] rows, float[] cols, Rectangle2D rect) {

        int i;
        for (i = 0; i < allTables[0].rowCount; i++) {
            rows[i] = allTables[0].rowHeights[i];
        }
        for (i = 0; i < allTables[0].columnCount; i++) {
            cols[i] = allTables[0].columnWidths[i];
        }
        for (i = 1; i < symbolsLength && symbols[i].symbol != TABLE; i++) {
        }
        float x = symbols[i].x;
        float y = symbols[i].y + symbols[i].ascent;
        rect.setRect(x, y, allTables[0].totalWidth, allTables[0].totalHeight);

    }

    /**
     * Returns 0 on success and 5 when no opening -1 entry (or table -146 node) is found. It
     * returns 6 when the cells do not fill the rows evenly and 16 when the table slot is 10 or
     * more. On success the cell entries are popped from operandStack.
     */
    private int matrix(int rightCurly, short anchor, short verticalPosition, int table) {
        // The cells are delimited by entries on operandStack: a -1 node opens the
        // matrix and every -22 node starts a new row.
        int n = operandTop - 1;
        int matrixRowCount = 1;
        int cellCount = 0;
        int curIndex;
        int prevIndex;
        int k;
        float xAdj = 0f;
        float yAdj = 0f;

        short sym = symbols[operandStack[n]].symbol;
        if (sym == LEFT_GROUP) {
            cellCount = 1;
            n--;
        }
        // The opening entry counts as a cell. The scan gives 5 once n drops below 0, so that entry
        // must lie above stack index 0.
        while (sym != LEFT_GROUP) {
            cellCount++;
            sym = symbols[operandStack[n]].symbol;
            if (sym == ROW_DELIMITER) {
                matrixRowCount++;
            }
            n--;
            if (n < 0) {
                return 5;
            }

        }
        n++;
        // For example, 6 cells in 2 rows give 3 columns, while 5 cells in 2 rows are rejected.
        if (cellCount % matrixRowCount != 0) {
            return 6;
        }

        while (cellCount > matrixCells.length) {
            enlargeMatrixArrays();
        }

        float hGap = columnInsets;
        float vGap = rowInsets;
        int tableIndex = operandStack[n] - 1;
        // A -50 node right before the opening entry sets both gaps. Otherwise tables widen the
        // inset gaps by half.
        if (symbols[operandStack[n] - 1].symbol == GAPS) {
            hGap = symbols[operandStack[n] - 1].width;
            vGap = symbols[operandStack[n] - 1].height;
        } else if (table > 0) {
            hGap *= 1.5f;
            vGap *= 1.5f;
        }

        if (table > 0) {
            while (tableIndex > 0 && symbols[tableIndex].symbol != TABLE) {
                tableIndex--;
            }
            if (tableIndex == 0) {
                return 5;
            }
        }

        float leftX = symbols[operandStack[n]].x;
        matrixColCount = cellCount / matrixRowCount;
        int i = 0;
        int j = 0;

        curIndex = operandStack[n];

        // Every cell starts with the caller's anchor.
        for (i = 0; i < cellCount; i++) {
            columnAnchors[i] = anchor;

        }

        // every row after the first must start with a -22 node
        i = operandTop - matrixColCount;
        for (int r = 1; r < matrixRowCount; r++) {
            if (symbols[operandStack[i]].symbol != ROW_DELIMITER) {
                return 6;
            }
            i -= matrixColCount;
        }

        i = 0;
        while (true) {
            n++;
            if (n >= operandTop) {
                break;
            }

            prevIndex = curIndex;
            curIndex = operandStack[n];

            // an anchor node (-47..-49) after the delimiter sets the column alignment
            if (symbols[prevIndex + 1].symbol <= FLUSH_LEFT
                    && symbols[prevIndex + 1].symbol >= FLUSH_RIGHT) {
                for (k = i; k < matrixRowCount; k++) {
                    columnAnchors[matrixColCount * k + j] = FLUSH_CENTER - symbols[prevIndex + 1].symbol;
                }
            }
            initializeMatrixCell(i, j, prevIndex, curIndex);

            j++;
            if (j == matrixColCount) {
                i++;
                j = 0;
            }

        }

        // The last cell ends at rightCurly rather than at a stack entry.
        if (symbols[curIndex + 1].symbol <= FLUSH_LEFT
                && symbols[curIndex + 1].symbol >= FLUSH_RIGHT) {
            columnAnchors[matrixColCount * i + j] = FLUSH_CENTER - symbols[curIndex + 1].symbol;
        }
        initializeMatrixCell(i, j, curIndex, rightCurly);

        k = 0;
        float max;
        float min;

        MatrixCell cell;
        for (i = 0; i < matrixRowCount; i++) {
            cell = matrixCells[k];

            max = cell.descent;
            min = cell.ascent;
            k++;
            for (j = 1; j < matrixColCount; j++) {
                cell = matrixCells[k];
                if (cell.descent > max) {
                    max = cell.descent;
                }
                if (cell.ascent < min) {
                    min = cell.ascent;
                }
                k++;
            }
            // With ascents negative upward, a row with min ascent -8 and max descent 3 is 11 high.
            rowHeights[i] = max - min;
            rowAscents[i] = min;
        }

        totalMatrixWidth = 0f;
        for (j = 0; j < matrixColCount; j++) {
            max = matrixCells[j].width;
            for (i = 1; i < matrixRowCount; i++) {
                if (matrixCells[matrixColCount * i + j].width > max) {
                    max = matrixCells[matrixColCount * i + j].width;
                }
            }
            columnWidths[j] = max;
            totalMatrixWidth += max;
        }
        // Gaps go between columns only. Widths 10, 12 and 8 with hGap 2 give 34.
        totalMatrixWidth += (matrixColCount - 1) * hGap;

        totalMatrixHeight = rowHeights[0];
        for (j = 1; j < matrixRowCount; j++) {
            totalMatrixHeight += rowHeights[j];
        }
        totalMatrixHeight += (matrixRowCount - 1) * vGap;

        // 0 centres the matrix, -1 aligns its last row, n > 0 aligns row n
        float topY;
        if (verticalPosition == 0) {
            topY = -totalMatrixHeight / 2f - .33f * fontSize;
        } else if (verticalPosition == -1) {
            topY = -totalMatrixHeight + rowAscents[matrixRowCount - 1] + rowHeights[matrixRowCount - 1];
        } else {
            topY = 0f;
            // A row number past the last row is clamped to it.
            if (verticalPosition > matrixRowCount) {
                verticalPosition = (short) matrixRowCount;
            }
            for (j = 0; j < verticalPosition - 1; j++) {
                topY += rowHeights[j] + vGap;
            }
            topY = -topY + rowAscents[verticalPosition - 1];
        }

        if (table >= 1) {
            // Together with the frame's x and width below, this leaves half a gap on each side of
            // the table.
            leftX += hGap / 2f;
        }

        float x = leftX;
        float y = topY;
        int m = rightCurly;
        int index = 0;

        for (i = 0; i < matrixRowCount; i++) {
            x = leftX;
            yAdj = y - rowAscents[i];
            for (j = 0; j < matrixColCount; j++) {
                cell = matrixCells[index];
                int cellAnchor = columnAnchors[index];
                xAdj = x - cell.minX;
                // Anchor -1 keeps the cell at the column's left edge.
                if (cell.width < columnWidths[j] && cellAnchor != -1) {
                    if (cellAnchor == 0) {
                        xAdj += (columnWidths[j] - cell.width) / 2f;
                    } else {
                        xAdj += columnWidths[j] - cell.width;
                    }
                }
                int l = cell.i;

                m = cell.j;

                // The range includes the cell's opening delimiter but not the next one.
                for (k = l; k < m; k++) {
                    symbols[k].x += xAdj;
                    symbols[k].y += yAdj;
                }

                x += columnWidths[j] + hGap;
                index++;
            }

            y += rowHeights[i] + vGap;
        }

        // The closing node belongs to no cell, so it follows the last cell's shift.
        symbols[m].x += xAdj;
        symbols[m].y += yAdj;

        operandTop -= cellCount;
        if (table == 0) {
            currentColumn = leftX + totalMatrixWidth;
            return 0;
        }
        // binOrRel_Ptr of the -146 node selects the table slot.
        cellCount = symbols[tableIndex].binOrRel_Ptr;
        if (cellCount >= MAX_TABLES) {
            return 16;
        }

        Grid grid = allTables[cellCount];

        grid.rowCount = matrixRowCount;
        grid.columnCount = matrixColCount;
        grid.totalHeight = totalMatrixHeight + vGap;
        grid.totalWidth = totalMatrixWidth + hGap;
        grid.rowHeights = new float[matrixRowCount];
        grid.columnWidths = new float[matrixColCount];

        for (i = 0; i < matrixRowCount; i++) {
            grid.rowHeights[i] = rowHeights[i] + vGap;
        }
        for (i = 0; i < matrixColCount; i++) {
            grid.columnWidths[i] = columnWidths[i] + hGap;
        }

        symbols[tableIndex].ascent = topY - vGap / 2f;
        symbols[tableIndex].descent = grid.totalHeight + topY - vGap / 2f;
        symbols[tableIndex].height = grid.totalHeight;
        symbols[tableIndex].width = grid.totalWidth;
        symbols[tableIndex].x = leftX - hGap / 2f;

        currentColumn = leftX + totalMatrixWidth + hGap;

        switch (table) {
            case 1:
                if (grid.linesSpecified) {
                    break;
                }
                // Draws a full grid: rows + 1 horizontal and columns + 1 vertical lines. Strokes
                // are kept when they were given.
                grid.lineCount = matrixRowCount + matrixColCount + 2;
                if (grid.lineCount > grid.allLines.length) {
                    grid.enlargeAllLines(grid.lineCount);
                }
                for (i = 0; i <= matrixRowCount; i++) {
                    grid.allLines[i].horizontal = true;
                    grid.allLines[i].line = i;
                    grid.allLines[i].start = 0;
                    grid.allLines[i].stop = matrixColCount;
                    if (!grid.strokesSpecified) {
                        grid.allLines[i].stroke = 0;
                    }
                }
                j = i;
                for (i = 0; i <= matrixColCount; i++) {
                    grid.allLines[j].horizontal = false;
                    grid.allLines[j].line = i;
                    grid.allLines[j].start = 0;
                    grid.allLines[j].stop = matrixRowCount;
                    if (!grid.strokesSpecified) {
                        grid.allLines[j].stroke = 0;
                    }
                    j++;
                }

                break;

            case 2:
                // Horizontal lines run under each row. Vertical lines start at row 1, leaving the
                // first row undivided. The line under the first row, the bottom line and the two
                // outer verticals get stroke 2.
                grid.lineCount = matrixRowCount + matrixColCount + 1;
                if (grid.lineCount > grid.allLines.length) {
                    grid.enlargeAllLines(grid.lineCount);
                }

                for (i = 0; i < matrixRowCount; i++) {
                    grid.allLines[i].horizontal = true;
                    grid.allLines[i].line = i + 1;
                    grid.allLines[i].start = 0;
                    grid.allLines[i].stop = matrixColCount;
                    grid.allLines[i].stroke = 0;
                }

                grid.allLines[0].stroke = 2;
                grid.allLines[matrixRowCount - 1].stroke = 2;

                j = i;
                for (i = 0; i <= matrixColCount; i++) {
                    grid.allLines[j].horizontal = false;
                    grid.allLines[j].line = i;
                    grid.allLines[j].start = 1;
                    grid.allLines[j].stop = matrixRowCount;
                    grid.allLines[j++].stroke = 0;

                }
                grid.allLines[matrixRowCount].stroke = 2;
                grid.allLines[j - 1].stroke = 2;

                break;
        }

        return 0;
    }

  /**
   * SymbolicText lays out tokenized symbolic text.
   * @see GlyphVector
   */

	private void finishLineBreaks() {
		// The starting bottom is the maximum y of the symbols before the first break.
		float yMaxPrev = getMax(1,lineBreaks[0] - 1);
		for (int i = 0; i < lineBreakCount; i++) {
			/* find first and last index on line, minimum y and max y */
			int j = lineBreaks[i];
			int last;
			if (i == lineBreakCount - 1) last = symbolsLength - 1;
			else last = lineBreaks[i+1] - 1;
			getMinMaxY(j,last);
			// After getMinMaxY, generalPt x holds the line's minimum y and generalPt y its
			// maximum. Each line is shifted so its top sits lineSpacing below the previous line's
			// bottom. For example, a previous bottom of 20, spacing 4 and a minimum of -12 give a
			// shift of 36.
			float yAdj = yMaxPrev + lineSpacing - (float)generalPt.getX();
			for (int k = j; k <= last; k++) {
				symbols[k].y += yAdj;
			}
			/* update Ys */
			yMaxPrev = (float)generalPt.getY() + yAdj;
		}
	}


	private void setJustification(float width) {
		// With no breaks, all symbols from index 1 form a single line.
		if (lineBreakCount == 0) {
		/* have to check all of them */
			int minIndex = getMinMaxX(1,symbolsLength-1);
			float lineWidth = (float)(generalPt.getY() - generalPt.getX());
			float xAdj;
			// A value of 1 centres the line, and any other nonzero value aligns it to the right.
			// For example, width 200, line width 120 and a minimum x of 10 give a centring shift
			// of 30.
			if (justifyPosition == 1) {
				xAdj = (width - lineWidth)/2 - symbols[minIndex].x;
			}
			else {
				xAdj = width - 2 - lineWidth - symbols[minIndex].x;
			}
			for (int i = 0; i < symbolsLength; i++) {
				symbols[i].x += xAdj;
			}
			return;
		}
		
		for (int i = 0; i < lineBreakCount; i++) {
			/* find first and last index on line, minimum x and max x */
			int last;
			if (i == lineBreakCount - 1) last = symbolsLength - 1;
			else last = lineBreaks[i+1] - 1;
			int minIndex = getMinMaxX(lineBreaks[i],last);
			float lineWidth = (float)(generalPt.getY() - generalPt.getX());
			float xAdj;
			if (justifyPosition == 1) {
				xAdj = (width - lineWidth)/2 - symbols[minIndex].x;
			}
			else {
				xAdj = width - lineWidth - symbols[minIndex].x;
			}
			for (int j = lineBreaks[i]; j <= last; j++) {
				symbols[j].x += xAdj;
			}
		}
	}

	private void replaceRowDelimiter(Graphics2D g2, int i) {
		/* replace row delimiter with ; and take its glyph metrics */
		symbols[i].symbol = ';';
		oneChar[0] = ';';
		Font f = allFonts[symbols[i].fontNumber];
		GlyphVector gv = f.createGlyphVector(g2.getFontRenderContext(),oneChar);
		GlyphMetrics gm = gv.getGlyphMetrics(0);
		Rectangle2D rect = gm.getBounds2D();
		symbols[i].width = (float)rect.getWidth();
		// The bounds y is negative above the baseline, so descent ends up as the bottom edge, y +
		// height.
		symbols[i].ascent = (float)rect.getY();
		symbols[i].height = (float)rect.getHeight();	 	
		symbols[i].descent = symbols[i].height + symbols[i].ascent;
		symbols[i].lsb = gm.getLSB();
		symbols[i].advance = gm.getAdvance();
	}
	
    private int formatem(Graphics2D g2,float width) {

		operandTop = 0;
		operatorTop = 0;
		lineBreakCount = 0;
		// Operand 0 is a base entry, so operandTop == 1 means the outermost level. Symbol 0 is
		// never laid out.
		pushOperand(0);
		currentColumn = 0.0f;
		hangingIndent = 0.0f;
		int semiColonOps = 0;

		int error;
		float maxWidth;
		boolean currentItal;
		boolean nextItal;
		float italicExtent;
		float minItalicSpace;
		float v;


		/* first pass = layout left to right */
		short sym;
		int k;
		int j2, i2;
		int i;
		for (i=1; i<symbolsLength; i++) {
			// This must run before sym is read, so a row delimiter outside any row-delimited
			// operator is laid out below as the ordinary character ';'.
			if (symbols[i].symbol == ROW_DELIMITER && semiColonOps == 0) { 
				/* row delimiter outside of a row-delimited operator */
				replaceRowDelimiter(g2, i);
			}
			sym = symbols[i].symbol;
			if (sym >= 0 && 
			    symbols[i].binOrRel_Ptr > 0 && 
			    insertExtraSpace(i)) continue;
			
			symbols[i].x = currentColumn;
			if (sym >= 0) {
				/* character symbol */
				currentColumn += symbols[i].advance;
				// take care of italic correction, see how it fits
				if ((i + 1 < symbolsLength) && (symbols[i+1].symbol > 0)) {
					// Bit 0 of fontNumber marks italic, and fontNumber/4 selects the space widths.
					// When the font changes between italic and upright, the next glyph keeps at
					// least half a thin space clear of this glyph's ink.
					currentItal =(symbols[i].fontNumber & 1) != 0;
					nextItal = (symbols[i+1].fontNumber & 1) != 0;
					if ( ((currentItal) && (nextItal == false)) || 
							((currentItal == false) && (nextItal))) {
						italicExtent = symbols[i].x +
										  symbols[i].lsb + symbols[i].width;
						minItalicSpace = thinSpace[symbols[i].fontNumber/4] / 2; 
						if ((currentColumn + symbols[i+1].lsb) <  
							  (italicExtent + minItalicSpace)) 
							 currentColumn = italicExtent +
							      minItalicSpace -
							      symbols[i+1].lsb;
					}
				}
			}
			else {
				/* operator */
				switch (sym) {
					case HORIZ_LINE :
						currentColumn += symbols[i].width;
						continue;
					case INTO_DIV :
					case STRIKE_THRU :
					case CANCEL_LINE :
					case OVER_DOUBLE_ARROW :
					case OVER_LEFT_ARROW :
					case OVER_ARROW :
					case OVER_HAT :
					case OVER_ARC :
					case OVER_TILDE :
					case BOX :
					case OVERLINE :
					case UNDERLINE :
					case RIGHT_BRACKET :
					case RIGHT_BRACE :
					case RIGHT_PARENS :
					case LEFT_BRACKET :
					case LEFT_BRACE :
					case LEFT_PARENS :
					case OVERLINE_FIXED :
					case UNDERLINE_FIXED :
					case ACCENT :
					case CEIL :
					case FLOOR :
					case ABSOLUTE_PAIR :
					case BRACE :
					case BRACKET :
					case PARENS :
					case EVALUATE :
					case DOWN_UP :
					case UP_DOWN :
					case DOWN :
					case UP :
						break;
					case LONG_DOUBLE_ARROW :
					case LONG_RIGHT_ARROW :
					case LONG_LEFT_ARROW :
						/* pad with a thick space on both sides */
						symbols[i].x += thickSpace[symbols[i].fontNumber/4];
						currentColumn = symbols[i].x + symbols[i].lsb + symbols[i].width +
															thickSpace[symbols[i].fontNumber/4];
						continue;
					case OVER_BRACE :
					case UNDER_BRACE :
					case FRACTION :
						pushOperand(i);
						pushOperator(sym);
						continue;
					case TABLE2 :
					case TABLE :
					case SUMMATION_OP :
					case BELOW_OP :
					case ABOVE_OP :
					case MATRIX_LEFT :
					case MATRIX :
					case MATRIX_RIGHT :
					case CASE_OP :
						semiColonOps++;
						break;
					case ROOT_FIXED :
					case ROOT_OP :
						semiColonOps++;
						// fall through
					case SQRT :
					case SQRT_FIXED :
						pushOperator(sym);
						continue;
					case HANGING_INDENT :
					case TAB_SPACE :
						/* tab to the next 36 point stop on the outermost level */
						if (operandTop == 1) {
							// The column always advances to the next multiple of 36, even when
							// already on one. 50 goes to 72, and 72 goes to 108.
							k = (int)Math.floor(currentColumn / 36);
							currentColumn = (k + 1) * 36.0f;
							if (sym == HANGING_INDENT && currentColumn < width) {
								hangingIndent = currentColumn;
							}
						}
						continue;
					case LARGE_SIZE :
					case SMALL_SIZE :
					case NORMAL_SIZE :
						pushOperator(sym);
						continue;
					case ROW_DELIMITER :
					case COL_DELIMITER :
					case LEFT_GROUP :
						pushOperand(i);
						continue;
					case RIGHT_GROUP :
						/* end of an operand: apply the pending operator */
						if (operatorTop == 0) { 
							/* no operator for the expression */
							return 7;
						}
						// From here on, sym holds the popped operator, not -2, so the inner switch
						// dispatches on the operator.
						sym = operatorStack[--operatorTop];						
						if (operandTop <= 1) { 
							/* only one expression left on the stack */
							return 8;
						}
						/* set operands in reverse order, topmost is second */
						j2 = i;
						// The operand start is popped and paired with the closing index i. Binary
						// operators take their first operand from operandStack[operandTop-1],
						// which stays on the stack.
						i2 = operandStack[--operandTop];
						switch (sym) {
							case INTO_DIV :
								divideInto(i2,j2);
								continue;
							case STRIKE_THRU :
								strikeThru(i2,j2);
								continue;
							case CANCEL_LINE :
								cancel(i2,j2);
								continue;
							case OVER_DOUBLE_ARROW :
							case OVER_LEFT_ARROW :
							case OVER_ARROW :
								arrowAccent(i2,j2,2);
								continue;
							case OVER_HAT :
							case OVER_ARC :
								wideAccent(i2,j2,2,2);
								continue;
							case OVER_BRACE :
							case UNDER_BRACE :
								if (operandTop <= 1) { 
									/* brace operator missing an expression */
									return 9;
								}
								underOverBrace(operandStack[(operandTop-1)],i2,i);
								continue;
							case TABLE2 :
							case TABLE :
								semiColonOps--;
								// This undoes the pop a few lines up, so the callee sees the
								// operand stack as it was when the closing symbol arrived.
								operandTop++;
								if ((error = matrix(i,(short)0,(short)0,TABLE - sym + 1)) != 0) {
									return error;
								}
								continue;
							case OVER_TILDE :
								wideAccent(i2,j2,2,3);
								continue;
							case BOX :
								box(i2,j2);
								continue;
							case OVERLINE :
							case UNDERLINE :
							case OVERLINE_FIXED :
							case UNDERLINE_FIXED :
								if (sym == UNDERLINE_FIXED) {
									// -98 and -99 reuse the -142 and -143 layout with the flag
									// set.
									underOverLineOp(g2,i2-1,j2,UNDERLINE,true);
									continue;
								}
								if (sym == OVERLINE_FIXED) {
									underOverLineOp(g2,i2-1,j2,OVERLINE,true);
									continue;
								}
								underOverLineOp(g2,i2-1,j2,sym,false);
								continue;
							case RIGHT_BRACKET :
							case RIGHT_BRACE :
							case RIGHT_PARENS :
							case LEFT_BRACKET :
							case LEFT_BRACE :
							case LEFT_PARENS :
								// A true result means the next symbol was consumed as well, so it
								// is skipped.
								if (singleDelimeter(sym,i2,j2)) i++;
								continue;
							case SUMMATION_OP :
								semiColonOps--;
								operandTop++;
								if ((error = summationOps(i)) != 0) {
									return error;
								}
								continue;
							case SQRT :
							case SQRT_FIXED :
								if (symbols[i2 -1].symbol ==  GAPS) {
									sqrt(g2,i2 - 2,j2,0,i2-1,sym==SQRT_FIXED);
									continue;
								}
								sqrt(g2,i2 - 1,j2,0,i2-1,sym==SQRT_FIXED);
								continue;
							case FRACTION :
								if (operandTop <= 1) { 
									/* fraction missing an expression */
									return 9;
								}
								if ((error = fraction(operandStack[(operandTop-1)],i2,i)) != 0) {
									return error;
								}
								continue;
							case ROOT_FIXED :
							case ROOT_OP :
								semiColonOps--;
								if ((error = rootOp(g2,i2,j2,sym==ROOT_FIXED)) != 0) {
									return error;
								}
								continue;
							case ACCENT :
								accent(i2,j2);
								continue;
							case CEIL :
							case FLOOR :
							case ABSOLUTE_PAIR :
							case BRACE :
							case BRACKET :
							case PARENS :
								if (pairedDelimeters(sym,i2,j2)) i++;
								continue;
							case EVALUATE :
								evaluateOp(i2,j2);
								continue;
							case BELOW_OP :
								semiColonOps--;
								operandTop++;
								if ((error =  aboveBelowOp(i,(short)1)) != 0) {
									return error;
								}
								continue;
							case ABOVE_OP :
								semiColonOps--;
								operandTop++;
								if ((error = aboveBelowOp(i,(short)-1)) != 0) {
									return error;
								}
								continue;
							case MATRIX_LEFT :
							case MATRIX :
							case MATRIX_RIGHT :
								semiColonOps--;
								operandTop++;
								if ((error = matrix(i,(short)(sym - MATRIX),(short)0,0)) != 0) return error;
								continue;
							case CASE_OP :
								semiColonOps--;
								operandTop++;
								if ((error = caseOp(g2,i)) != 0) {
									return error;
								}
								continue;
							case DOWN_UP :
							case UP_DOWN : {
								// The operand stack must still hold two more entries above the
								// base entry pushed at the start.
								if (operandTop <= 2) {
									/* combined super/subscript missing an expression */
									return 9;
								}
								int j1 = operandStack[--operandTop];
								int i1 = operandStack[--operandTop];
								if (sym == UP_DOWN) {
									upDown(i1,i1,j1,i2,j2);
									continue;
								}
								upDown(i1,i2,j2,i1,j1);
								continue;
							}
							case DOWN :
								k = i+1;
								// Marking the following operator as -7 or -6 makes its closing
								// step call upDown with both saved operands. The two pushes here
								// keep the first operand for that step.
								if ((k < symbolsLength) && (symbols[k].symbol == GAPS)) k++;	/* skip other position */
								if ((k < symbolsLength) && (symbols[k].symbol == UP)) {
									/* combine with the following operator */
									symbols[k].symbol = DOWN_UP;
									pushOperand(i2);
									pushOperand(j2);
									continue;
								}
								down(i2,j2);
								continue;
							case UP :
								k = i+1;
								if ((k < symbolsLength) && (symbols[k].symbol == GAPS)) k++;	/* skip other position */
								if ((k < symbolsLength) && (symbols[k].symbol == DOWN)) {
									/* combine with the following operator */
									symbols[k].symbol = UP_DOWN;
									pushOperand(i2);
									pushOperand(j2);
									continue;
								}
								up(i2,j2);
								continue;
							default :
								continue;
						}
					default :
						continue;
				}
				pushOperator(sym);
				if (TABLE >= sym && sym >= TABLE2) {
					// The stack keeps the original code, but the symbol itself is stored as -146.
					// The matrix call later gets -146 - sym + 1, which is 1 for -146 and 2 for
					// -147.
					symbols[i].symbol = TABLE;
				}
			}
		}
		// Layout succeeds only if every operator was applied and only the base operand remains.
		// Otherwise 10 is returned.
		if (operatorTop == 0 && operandTop == 1 ) {
			/* check to see if we can skip justification code */
			maxWidth = -1;
			for (i = 1; i < symbolsLength; i++) {
				if (symbols[i].symbol > 0 || isDrawingOp(i)) {
					v = symbols[i].x +
					    symbols[i].lsb + 
					    symbols[i].width;
					if (maxWidth < v) maxWidth = v;
					if (maxWidth > width) break;
				}
			}
			if (maxWidth > width) {
				/* check for line breaks */
				this.getLineBreaks(width);
				this.finishLineBreaks();
			}
			if (this.justifyPosition != 0) {
				this.setJustification(width);
			}
			return 0;
		}

		return 10;
	}

	/**
	 * Turns the (macro-expanded) line into symbols[1..symbolsLength-1], sets the size of every
	 * node and measures the glyphs with the fonts built for this line. Returns 0 or an error
	 * number, 1-based into errorMessages.
	 */
	private int makeList(Graphics2D g2, String input) {
		tableCount = 0;
		justifyPosition = 0;
		currentFont = 0;
		currentColor = 0;
		colorCount = 3;
		mathMode = false;
		automaticMath = false;
		sizeChange = false;
		defaultFont = mainFont;
		// the line ends at its newline; handleEscape may read one character past the end
		int length = input.indexOf('\n');
		if (length == -1) length = input.length();
		if (rawChars.length <= length) rawChars = new char[length + 1];
		input.getChars(0, length, rawChars, 0);
		rawChars[length] = 0;
		initializeSymbol(0, NO_OP, (short) 0);

		// open groups: the '{', the operator waiting for it (-1 for none), whether \over is inside
		int[] groupOpen = new int[length + 1];
		int[] groupOp = new int[length + 1];
		boolean[] groupInfix = new boolean[length + 1];
		int depth = 0;
		int opIndex = -1;	// an operator whose operand has not started yet
		int symIndex = 1;
		int pos = 0;
		while (pos < length) {
			int first = symIndex;
			char ch = rawChars[pos];
			if (ch == '\\') {
				int n = handleEscape(pos + 1, symIndex, length);
				if (n < 0) return -n;
				pos += n + 1;
				short c = symbols[symIndex].symbol;
				if (DVECTOR <= c && c <= VECTOR) {
					insertAccent(symIndex);
					symIndex += 3;
				}
				else if (INTEGRAL <= c && c <= SUM) {
					// the big symbol follows its operator node and is set large
					symbols[symIndex].symbol = SUMMATION_OP;
					initializeSymbol(++symIndex, summationOpChars[SUM - c], (short) 0);
					symbols[symIndex].fontNumber = (short) (8 + currentFont);
				}
			}
			else {
				short code;
				switch (ch) {
					case '{' : code = LEFT_GROUP; break;
					case '}' : code = RIGHT_GROUP; break;
					case '^' : code = UP; break;
					case '_' : code = DOWN; break;
					case ';' : code = ROW_DELIMITER; break;
					case '&' : code = COL_DELIMITER; break;
					case '\t' : code = TAB_SPACE; break;
					default : code = (short) ch;
				}
				initializeSymbol(symIndex, code, (short) 0);
				if (automaticMath && Character.isLetter(ch)) symbols[symIndex].fontNumber |= 1;
				pos++;
			}
			short c = symbols[first].symbol;
			if (c == LEFT_GROUP) {
				groupOpen[depth] = first;
				groupOp[depth] = opIndex;
				groupInfix[depth++] = false;
				opIndex = -1;
			}
			else if (c == RIGHT_GROUP) {
				if (depth > 0) {
					--depth;
					symIndex = closeGroup(groupOpen[depth], symIndex, groupOp[depth], groupInfix[depth]);
				}
			}
			else if (opIndex != -1 && c != GAPS) {
				// a single symbol as operand: put it in a group of its own
				if (symIndex + 2 >= symbols.length) enlargeSymbolArray();
				for (int k = symIndex; k >= first; k--) symbols[k + 1].copy(symbols[k]);
				initializeSymbol(first, LEFT_GROUP, (short) 0);
				initializeSymbol(symIndex += 2, RIGHT_GROUP, (short) 0);
				symIndex = closeGroup(first, symIndex, opIndex, false);
				opIndex = -1;
			}
			else if (takesOperand(c)) {
				opIndex = first;
			}
			else if ((c == FRACTION || c == UNDER_BRACE || c == OVER_BRACE) && depth > 0) {
				groupInfix[depth - 1] = true;
			}
			symIndex++;
		}
		if (opIndex != -1) return 4;
		symbolsLength = symIndex;

		// sizes: size commands first, then the smaller scripts and summation limits
		int error;
		if (sizeChange && (error = changeCharSize()) != 0) return error;
		for (int i = 1; i < symbolsLength; i++) {
			short c = symbols[i].symbol;
			if (c != UP && c != DOWN && c != SUMMATION_OP) continue;
			// the group follows the operator, its big symbol and a gaps node, if any
			int k = c == SUMMATION_OP ? i + 2 : i + 1;
			if (k < symbolsLength && symbols[k].symbol == GAPS) k++;
			if (c == SUMMATION_OP) smallLimits(k);
			else if (toSmallSize(k) < 0) return 4;
		}

		// the fonts of this line, and the spaces of each size
		for (int k = 0; k < 4; k++) fontSizeArray[k] = fontSize * fontSizeFractions[k];
		for (int n = 0; n < MAX_FONTS; n++)
			allFonts[n] = defaultFont.deriveFont(fontStyles[n & 3], fontSizeArray[n / 4]);
		for (int k = 0; k < 4; k++) {
			float em = fontSizeArray[k];
			thinSpace[k] = em / 6f;
			mediumSpace[k] = em * 2f / 9f;
			thickSpace[k] = em * 5f / 18f;
			exHeight[k] = -(float) glyphBounds(g2, allFonts[4 * k], 'x').getY();
			Rectangle2D equal = glyphBounds(g2, allFonts[4 * k], '=');
			middleEqualAscent[k] = (float) equal.getCenterY();
		}
		quadSpace = fontSizeArray[0];
		oneChar[0] = 'M';
		emWidth = allFonts[0].createGlyphVector(g2.getFontRenderContext(), oneChar).getGlyphMetrics(0).getAdvance();

		for (int i = 1; i < symbolsLength; i++) {
			SymbolNode node = symbols[i];
			int size = node.fontNumber / 4;
			if (node.symbol == KERNING_OP) {
				// a kerning node is an empty space of so many thin spaces
				node.symbol = ' ';
				node.advance = node.width * thinSpace[size];
				node.width = 0;
				continue;
			}
			if (node.symbol < 0) continue;
			oneChar[0] = (char) node.symbol;
			GlyphMetrics gm = allFonts[node.fontNumber].createGlyphVector(
				g2.getFontRenderContext(), oneChar).getGlyphMetrics(0);
			Rectangle2D rect = gm.getBounds2D();
			node.width = (float) rect.getWidth();
			node.ascent = (float) rect.getY();
			node.height = (float) rect.getHeight();
			node.descent = node.height + node.ascent;
			node.lsb = gm.getLSB();
			node.advance = gm.getAdvance();
			node.uprightWidth = (node.fontNumber & 1) == 0 ? node.width
				: (float) glyphBounds(g2, allFonts[node.fontNumber - 1], oneChar[0]).getWidth();
			if (node.binOrRel_Ptr > 2 && (node.symbol == 8592 || node.symbol == 8594 || node.symbol == 8596)) {
				// a long arrow: its length is a percentage of the arrow glyph
				node.width *= node.binOrRel_Ptr / 100f;
				node.symbol = node.symbol == 8592 ? LONG_LEFT_ARROW
					: node.symbol == 8594 ? LONG_RIGHT_ARROW : LONG_DOUBLE_ARROW;
			}
		}
		return 0;
	}

	/**
	 * True for a code that takes the group after it (or the single symbol after it) as its
	 * operand.
	 */
	private static boolean takesOperand(short c) {
		return (INTO_DIV <= c && c <= CANCEL_LINE) || (OVER_DOUBLE_ARROW <= c && c <= OVER_ARC)
			|| (TABLE2 <= c && c <= UNDERLINE) || (RIGHT_BRACKET <= c && c <= SQRT)
			|| (OVERLINE_FIXED <= c && c <= SQRT_FIXED) || (CEIL <= c && c <= ABOVE_OP)
			|| (MATRIX_LEFT <= c && c <= MATRIX_RIGHT) || c == ROOT_OP || c == CASE_OP
			|| c == UP || c == DOWN;
	}

	/**
	 * Ends the group that opens at open and closes at close. A group of no operator and no \over
	 * is only grouping, so its braces become NO_OP; one of both gets a second group inside. A
	 * delimiter operator gets a node after the group for the closing delimiter. Returns the index
	 * of the last node.
	 */
	private int closeGroup(int open, int close, int opIndex, boolean infix) {
		if (opIndex == -1 && !infix) {
			symbols[open].symbol = NO_OP;
			symbols[close].symbol = NO_OP;
			return close;
		}
		if (opIndex != -1 && infix) {
			// \over and its kin need a group of their own inside the operand
			if (close + 3 >= symbols.length) enlargeSymbolArray();
			for (int k = close; k > open; k--) symbols[k + 1].copy(symbols[k]);
			initializeSymbol(open + 1, LEFT_GROUP, (short) 0);
			initializeSymbol(close += 2, RIGHT_GROUP, (short) 0);
		}
		short c = opIndex == -1 ? 0 : symbols[opIndex].symbol;
		if ((CEIL <= c && c <= PARENS) || (RIGHT_BRACKET <= c && c <= RIGHT_PARENS))
			initializeSymbol(++close, NO_OP, (short) 0);
		return close;
	}

	/**
	 * Sets the limits of a summation, the parts before its last ';', smaller with toSmallSize.
	 */
	private void smallLimits(int open) {
		int last = open, level = 0;
		for (int i = open + 1; i < symbolsLength && level >= 0; i++) {
			short c = symbols[i].symbol;
			if (c == LEFT_GROUP) level++;
			else if (c == RIGHT_GROUP) level--;
			else if (c == ROW_DELIMITER && level == 0) last = i;
		}
		if (last == open) return;
		// toSmallSize stops at the group's end, which the last ';' stands for meanwhile
		symbols[last].symbol = RIGHT_GROUP;
		toSmallSize(open);
		symbols[last].symbol = ROW_DELIMITER;
	}

	private Rectangle2D glyphBounds(Graphics2D g2, Font f, char ch) {
		return f.createGlyphVector(g2.getFontRenderContext(), String.valueOf(ch)).getGlyphMetrics(0).getBounds2D();
	}

	private void pushOperand(int index) {
		if (operandTop == operandStack.length) {
			int[] temp = new int[operandStack.length + 100];
			System.arraycopy(operandStack, 0, temp, 0, operandTop);
			operandStack = temp;
		}
		operandStack[operandTop++] = index;
	}

	private void pushOperator(short sym) {
		if (operatorTop == operatorStack.length) {
			short[] temp = new short[operatorStack.length + 50];
			System.arraycopy(operatorStack, 0, temp, 0, operatorTop);
			operatorStack = temp;
		}
		operatorStack[operatorTop++] = sym;
	}

	/**
	 * Lays out a binary operator (binOrRel_Ptr 1) with a medium space and a relation (2) with a
	 * thick space on each side. A binary operator that starts an operand is a sign: false leaves it
	 * to the plain glyph layout.
	 */
	private boolean insertExtraSpace(int i) {
		short prev = symbols[i - 1].symbol;
		if (symbols[i].binOrRel_Ptr == 1
				&& (i == 1 || prev == LEFT_GROUP || prev == ROW_DELIMITER || prev == COL_DELIMITER)) {
			return false;
		}
		int size = symbols[i].fontNumber / 4;
		float space = symbols[i].binOrRel_Ptr == 1 ? mediumSpace[size] : thickSpace[size];
		symbols[i].x = currentColumn + space;
		currentColumn = symbols[i].x + symbols[i].advance + space;
		return true;
	}

	/**
	 * Breaks the line into rows no wider than width, after the last space at the outermost level
	 * or, without one, before the glyph that passes width. lineBreaks[i] is the first symbol of row
	 * i, lineBreaks[0] being 1, and each row after the first is moved to the left margin.
	 */
	private void getLineBreaks(float width) {
		lineBreakCount = 0;
		lineBreaks[lineBreakCount++] = 1;
		int rowStart = 1, lastSpace = 0, level = 0;
		for (int i = 1; i < symbolsLength; i++) {
			short sym = symbols[i].symbol;
			if (sym == LEFT_GROUP) level++;
			else if (sym == RIGHT_GROUP) level--;
			else if (sym == ' ' && level == 0) lastSpace = i;
			if ((sym < 0 && !isDrawingOp(i)) || symbols[i].x + symbols[i].lsb + symbols[i].width <= width)
				continue;
			int b = lastSpace > rowStart ? lastSpace + 1 : (level == 0 && sym >= 0 && i > rowStart ? i : -1);
			if (b < 0 || b >= symbolsLength) continue;
			getMinMaxX(b, symbolsLength - 1);
			float xAdj = hangingIndent - (float) generalPt.getX();
			for (int k = b; k < symbolsLength; k++) symbols[k].x += xAdj;
			if (lineBreakCount == lineBreaks.length) {
				int[] temp = new int[lineBreaks.length + 100];
				System.arraycopy(lineBreaks, 0, temp, 0, lineBreakCount);
				lineBreaks = temp;
			}
			lineBreaks[lineBreakCount++] = b;
			rowStart = b;
			level = 0;
			i = b - 1;
		}
	}

	/**
	 * The index of the operator node of the operand that opens at start: the node before the '{',
	 * or before its gaps node.
	 */
	private int operatorNode(int start) {
		return symbols[start - 1].symbol == GAPS ? start - 2 : start - 1;
	}

	/**
	 * The stack position of the '{' that opens the row-delimited operand on top of the operand
	 * stack, or -1 when there is none.
	 */
	private int groupStart() {
		int n = operandTop - 1;
		while (n > 0 && symbols[operandStack[n]].symbol != LEFT_GROUP) n--;
		return n > 0 ? n : -1;
	}

	/**
	 * Sets the node over the operand: as wide as the operand and gap above its top. height is the
	 * node's height in thin spaces.
	 */
	private void overNode(int node, int start, int end, float gap, float height) {
		int size = symbols[node].fontNumber / 4;
		getMinMaxX(start, end);
		symbols[node].x = (float) generalPt.getX();
		symbols[node].width = (float) (generalPt.getY() - generalPt.getX());
		symbols[node].lsb = 0f;
		getMinMaxY(start, end);
		symbols[node].height = height * thinSpace[size];
		symbols[node].y = (float) generalPt.getX() - gap;
		symbols[node].ascent = -symbols[node].height;
		symbols[node].descent = 0f;
	}

	/**
	 * A long arrow over the operand, as wide as it, gap above it: the arrow heads are two thin
	 * spaces high.
	 */
	private void arrowAccent(int start, int end, float gap) {
		overNode(operatorNode(start), start, end, gap, 2f);
	}

	/**
	 * A hat, arc or tilde over the operand, as wide as it, gap above it and height thin spaces high.
	 */
	private void wideAccent(int start, int end, float gap, float height) {
		int node = operatorNode(start);
		overNode(node, start, end, gap, height);
		symbols[node].binOrRel_Ptr = 1;
	}

	/**
	 * A rule under or over the operand that closes at end. A fixed line lies at least as low as a
	 * 'g' reaches, or at least as high as an 'M'.
	 */
	private void underOverLineOp(Graphics2D g2, int opIndex, int end, short code, boolean fixed) {
		if (symbols[opIndex].symbol == GAPS) opIndex--;
		SymbolNode node = symbols[opIndex];
		int size = node.fontNumber / 4;
		node.symbol = code;
		getMinMaxX(opIndex + 1, end);
		node.x = (float) generalPt.getX();
		node.width = (float) (generalPt.getY() - generalPt.getX());
		getMinMaxY(opIndex + 1, end);
		float top = (float) generalPt.getX(), bottom = (float) generalPt.getY();
		if (fixed) {
			top = Math.min(top, (float) glyphBounds(g2, allFonts[4 * size], 'M').getY());
			bottom = Math.max(bottom, (float) glyphBounds(g2, allFonts[4 * size], 'g').getMaxY());
		}
		node.y = code == UNDERLINE ? bottom + 2f : top - 2f;
		node.ascent = 0f;
		node.descent = 1f;
	}

	/**
	 * Sets node as a delimiter at x as tall as the operand from start to end, and at least as tall
	 * as the parenthesis pieces of its size, 1.2 em. Returns the width taken with the space after it.
	 */
	private float delimiter(int node, short code, float x, int start, int end) {
		int size = symbols[start].fontNumber / 4;
		getMinMaxY(start, end);
		float top = Math.min((float) generalPt.getX() - 1f, -.95f * fontSizeArray[size]);
		float bottom = Math.max((float) generalPt.getY() + 1f, .25f * fontSizeArray[size]);
		SymbolNode n = symbols[node];
		n.symbol = code;
		n.x = x;
		n.y = 0f;
		n.lsb = 0f;
		n.width = 2f * thinSpace[size];
		n.ascent = top;
		n.height = bottom - top;
		n.descent = n.ascent + n.height;
		return n.width + thinSpace[size];
	}

	/** Moves the nodes from start to end, and the current column, dx to the right. */
	private void shiftRight(int start, int end, float dx) {
		for (int k = start; k <= end; k++) symbols[k].x += dx;
		currentColumn += dx;
	}

	/**
	 * One delimiter as tall as the operand: a left one on the operator node before it, a right one
	 * on the node after it, which is then taken (true).
	 */
	private boolean singleDelimeter(short sym, int start, int end) {
		int op = operatorNode(start);
		if (sym >= RIGHT_BRACKET && sym <= RIGHT_PARENS) {
			symbols[op].symbol = NO_OP;
			currentColumn += delimiter(end + 1, sym, currentColumn, start, end);
			return true;
		}
		shiftRight(start, end, delimiter(op, sym, symbols[op].x, start, end));
		return false;
	}

	/**
	 * A left delimiter on the operator node and the matching right one on the node after the
	 * operand, both as tall as it.
	 */
	private boolean pairedDelimeters(short sym, int start, int end) {
		final short[] pairs = { LEFT_PARENS, RIGHT_PARENS, LEFT_BRACKET, RIGHT_BRACKET,
			LEFT_BRACE, RIGHT_BRACE, LEFT_ABSOLUTE, RIGHT_ABSOLUTE, LFLOOR, RFLOOR, LCEIL, RCEIL };
		int k = 2 * (PARENS - sym);
		int op = operatorNode(start);
		shiftRight(start, end, delimiter(op, pairs[k], symbols[op].x, start, end));
		currentColumn += delimiter(end + 1, pairs[k + 1], currentColumn, start, end);
		return true;
	}

	/**
	 * Lays out a summation type operator: the big symbol before its operand, then the parts of
	 * the operand, "lower;upper;expression", "lower;expression" or "expression". The limits are
	 * centred below and above the symbol and the expression follows it. Returns 0, or 12.
	 */
	private int summationOps(int closeIndex) {
		int n = groupStart();
		if (n < 0 || operandTop - n > 3) return 12;
		int parts = operandTop - n;
		int glyph = operatorNode(operandStack[n]);
		if (glyph < 2 || symbols[glyph - 1].symbol != SUMMATION_OP) return 12;
		symbols[glyph - 1].symbol = NO_OP;
		int size = symbols[glyph].fontNumber / 4;
		float gap = 2f;
		SymbolNode g = symbols[glyph];
		float left = g.x;
		float columnWidth = g.width;
		// the limits: the first part below, the second above
		int[] from = new int[3], to = new int[3];
		for (int p = 0; p < parts; p++) {
			from[p] = operandStack[n + p] + 1;
			to[p] = p + 1 < parts ? operandStack[n + p + 1] - 1 : closeIndex - 1;
		}
		for (int p = 0; p < parts - 1; p++) {
			getMinMaxX(from[p], to[p]);
			columnWidth = Math.max(columnWidth, (float) (generalPt.getY() - generalPt.getX()));
		}
		float centre = left + columnWidth / 2f;
		g.x = centre - g.width / 2f - g.lsb;
		for (int p = 0; p < parts - 1; p++) {
			int m = getMinMaxX(from[p], to[p]);
			float dx = centre - (float) (generalPt.getY() - generalPt.getX()) / 2f
				- symbols[m].x - symbols[m].lsb;
			getMinMaxY(from[p], to[p]);
			float dy = p == 0 ? g.y + g.descent + gap - (float) generalPt.getX()
				: g.y + g.ascent - gap - (float) generalPt.getY();
			for (int k = from[p]; k <= to[p]; k++) {
				symbols[k].x += dx;
				symbols[k].y += dy;
			}
		}
		// the expression follows the column
		int last = parts - 1;
		int m = getMinMaxX(from[last], to[last]);
		float dx = left + columnWidth + thinSpace[size]
			- (from[last] > to[last] ? currentColumn : symbols[m].x + symbols[m].lsb);
		for (int k = from[last]; k <= closeIndex; k++) symbols[k].x += dx;
		currentColumn = from[last] > to[last] ? left + columnWidth + thinSpace[size]
			: (float) generalPt.getY() + dx + thinSpace[size];
		operandTop = n;
		return 0;
	}

	/**
	 * The operand of an evaluation, followed by a bar as tall as it on the closing node, to which
	 * scripts after it attach.
	 */
	private void evaluateOp(int start, int end) {
		currentColumn += delimiter(end, ABSOLUTE, currentColumn, start, end);
		symbols[end].width = 1f;
	}

	/**
	 * "a;b" with a above b (position 1 keeps a on the baseline, -1 keeps b there), as a matrix of
	 * one column and two rows. Returns 0, or 11.
	 */
	private int aboveBelowOp(int closeIndex, short position) {
		int n = groupStart();
		if (n < 0 || operandTop - n != 2 || symbols[operandStack[n + 1]].symbol != ROW_DELIMITER) return 11;
		float saveR = rowInsets;
		rowInsets = 2f;
		int error = matrix(closeIndex, (short) 0, position, 0);
		rowInsets = saveR;
		return error == 0 ? 0 : 11;
	}

	/**
	 * The rows and columns of the cases, left-aligned, after a left brace as high as the rows.
	 * Returns 0 or the error number of matrix.
	 */
	private int caseOp(Graphics2D g2, int closeIndex) {
		int n = groupStart();
		if (n < 0) return 5;
		int open = operandStack[n];
		int op = operatorNode(open);
		int error = matrix(closeIndex, (short) -1, (short) 0, 0);
		if (error != 0) return error;
		shiftRight(open, closeIndex, delimiter(op, CASE_BRACE, symbols[op].x, open, closeIndex));
		return 0;
	}

}
