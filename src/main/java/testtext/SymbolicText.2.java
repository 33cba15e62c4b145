package testtext;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import world2d.WorldMatrix2d;

/**
 * Layout state for symbolic text. It keeps the command-word table, font and glyph-vector caches,
 * matrix and table sizing arrays, and a pair of stacks for operators and operands.
 */
public class SymbolicText {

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
        new WordSymbol("rm", (short) -13, 0),
        new WordSymbol("it", (short) -12, 0),
        new WordSymbol("bd", (short) -11, 0),
        new WordSymbol("bdit", (short) -10, 0),
        new WordSymbol("fontsize", (short) -51, 0),
        new WordSymbol("font", (short) -52, 0),
        new WordSymbol("over", (short) -126, 0),
        new WordSymbol("sqrt", (short) -127, 0),
        new WordSymbol("Sqrt", (short) -96, 0),
        new WordSymbol("Root", (short) -97, 0),
        new WordSymbol("into", (short) -160, 0),
        new WordSymbol("matrix", (short) -19, 0),
        new WordSymbol("matrixL", (short) -20, 0),
        new WordSymbol("matrixR", (short) -18, 0),
        new WordSymbol("cases", (short) -14, 0),
        new WordSymbol("flushL", (short) -47, 0),
        new WordSymbol("flushC", (short) -48, 0),
        new WordSymbol("flushR", (short) -49, 0),
        new WordSymbol("gaps", (short) -50, 0),
        new WordSymbol("box", (short) -144, 0),
        new WordSymbol("cancel", (short) -158, 0),
        new WordSymbol("strikethru", (short) -159, 0),
        new WordSymbol("table", (short) -146, 0),
        new WordSymbol("tableA", (short) -147, 0),
        new WordSymbol("lines", (short) -89, 0),
        new WordSymbol("dottedlines", (short) -90, 0),
        new WordSymbol("widelines", (short) -91, 0),
        new WordSymbol("above", (short) -54, 0),
        new WordSymbol("below", (short) -55, 0),
        new WordSymbol("underline", (short) -142, 0),
        new WordSymbol("Underline", (short) -98, 0),
        new WordSymbol("overline", (short) -143, 0),
        new WordSymbol("Overline", (short) -99, 0),
        new WordSymbol("tildeover", (short) -145, 0),
        new WordSymbol("arcover", (short) -150, 0),
        new WordSymbol("hatover", (short) -151, 0),
        new WordSymbol("arrowover", (short) -152, 0),
        new WordSymbol("leftarrowover", (short) -153, 0),
        new WordSymbol("doublearrowover", (short) -154, 0),
        new WordSymbol("longleftarrow", (short) -155, 0),
        new WordSymbol("longrightarrow", (short) -156, 0),
        new WordSymbol("longdoublearrow", (short) -157, 0),
        new WordSymbol("evaluate", (short) -56, 0),
        new WordSymbol("normalsize", (short) -57, 0),
        new WordSymbol("smallsize", (short) -58, 0),
        new WordSymbol("largesize", (short) -59, 0),
        new WordSymbol("parenthesis", (short) -60, 0),
        new WordSymbol("leftparenthesis", (short) -129, 0),
        new WordSymbol("rightparenthesis", (short) -135, 0),
        new WordSymbol("bracket", (short) -61, 0),
        new WordSymbol("leftbracket", (short) -131, 0),
        new WordSymbol("rightbracket", (short) -137, 0),
        new WordSymbol("brace", (short) -62, 0),
        new WordSymbol("leftbrace", (short) -130, 0),
        new WordSymbol("rightbrace", (short) -136, 0),
        new WordSymbol("absolute", (short) -63, 0),
        new WordSymbol("floor", (short) -64, 0),
        new WordSymbol("ceiling", (short) -65, 0),
        new WordSymbol("overbrace", (short) -149, 0),
        new WordSymbol("underbrace", (short) -148, 0),
        new WordSymbol("hline", (short) -163, 0),
        new WordSymbol("sum", (short) -66, 0),
        new WordSymbol("product", (short) -67, 0),
        new WordSymbol("union", (short) -69, 0),
        new WordSymbol("intersection", (short) -68, 0),
        new WordSymbol("integral", (short) -70, 0),
        new WordSymbol("root", (short) -15, 0),
        new WordSymbol("pagebreak", (short) -71, 0),
        new WordSymbol("center", (short) -72, 0),
        new WordSymbol("justifyright", (short) -73, 0),
        new WordSymbol("hangingindent", (short) -74, 0),
        new WordSymbol("vector", (short) -76, 0),
        new WordSymbol("dot", (short) -77, 0),
        new WordSymbol("ddot", (short) -78, 0),
        new WordSymbol("tdot", (short) -79, 0),
        new WordSymbol("hat", (short) -80, 0),
        new WordSymbol("tilde", (short) -81, 0),
        new WordSymbol("smile", (short) -82, 0),
        new WordSymbol("frown", (short) -83, 0),
        new WordSymbol("ring", (short) -84, 0),
        new WordSymbol("lvector", (short) -85, 0),
        new WordSymbol("dvector", (short) -88, 0),
        new WordSymbol("grave", (short) -86, 0),
        new WordSymbol("acute", (short) -87, 0),
        new WordSymbol("mathon", (short) -92, 0),
        new WordSymbol("mathoff", (short) -93, 0),
        new WordSymbol("automathon", (short) -94, 0),
        new WordSymbol("automathoff", (short) -95, 0),
        new WordSymbol("bk", (short) -164, 0),
        new WordSymbol("rd", (short) -165, 0),
        new WordSymbol("gn", (short) -166, 0),
        new WordSymbol("be", (short) -167, 0),
        new WordSymbol("color", (short) -168, 0)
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
    private boolean[] fontsPresent;
    private Font[] allFonts;
    /**
     * Font.BOLD + Font.ITALIC equals Font.BOLD | Font.ITALIC because the two flags are separate
     * bits. Index order is plain, italic, bold, bold-italic.
     */
    private static final int[] fontStyles = {Font.PLAIN, Font.ITALIC, Font.BOLD,
        Font.BOLD + Font.ITALIC};
    private GlyphVector[] glyphVectors;
    private char[][] gvChars;
    private int[] gvLengths;
    private int[] gvIndices;
    private Font mainFont;
    private Font defaultFont;
    private static final int MAX_MATRIX_SIZE = 100;
    /**
     * This array is static, so every instance shares the same 100 slots, and a layout in one
     * instance can overwrite cells another instance is using. Slots start out null.
     */
    private static MatrixCell[] matrixCells = new MatrixCell[MAX_MATRIX_SIZE];
    private float[] rowHeights;
    private float[] rowAscents;
    private float[] columnWidths;
    private int[] columnAnchors;
    public float rowInsets;
    public float columnInsets;
    private static final int MAX_SYMBOLS = 500;
    private SymbolNode[] symbols;
    private int symbolsLength;
    private short[] operatorStack;
    private int operatorTop;
    private int[] operandStack;
    private int operandTop;
    float[] fontSizeFractions;
    float globalFontSize;
    float globalSmallSize;
    float globalLargeSize;
    float lineSpacing;
    float zoomFactor;
    private float fontSize;
    private float[] fontSizeArray;
    Font[] fontChoices;
    boolean isPrinterText;
    Macro theMacro;
    /**
     * Shared by all instances, so any reassignment affects every SymbolicText.
     */
    static BasicStroke dottedStroke, wideStroke;
    private WorldMatrix2d trans;
    private AffineTransform at;
    private Point2D drawPoint;
    private char[] smallChars;
    private char[] regChars;
    private char[] oneChar;
    /**
     * Static, so shared by all instances like the strokes above.
     */
    static Stroke[] gridStrokes;
    GeneralPath path;
    float[] sqrtArray;
    /**
     * parenChars and parenArray are static and shared across instances.
     */
    private static char[] parenChars;
    private static float[] parenArray;
    private char[] allChars;
    private char[] rawChars;
    private int currentFont;
    private int strLength;
    private boolean mathMode;
    private boolean automaticMath;
    private boolean sizeChange;
    private short[] summationOpChars;
    /**
     * Static spacing minimums shared by all instances. Setting them from one instance changes them
     * for all.
     */
    private static float minExponentHorizSpace;
    private static float minSubscriptHorizSpace;
    private static int[] sizeOrder;
    private Point2D generalPt;
    private float[] middleEqualAscent;
    /**
     * Final, so every constructor must assign it exactly once.
     */
    private final float rootWidthFactor;
    private float divWidthFactor;
    static final int MAX_TABLE_DIMENSION = 20;
    int tableCount;
    static final int MAX_TABLES = 10;
}
