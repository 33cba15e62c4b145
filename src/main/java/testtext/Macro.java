/*
 * Keeps a table of named text macros and expands "\name" commands in a string into each macro's
 * replacement text. The table starts with three built-in macros; addMacro and readMacros add more,
 * and each addition re-sorts by name because findMacro's binary search needs that order.
 * expandMacro clears the error flag and calls expandMacrosIn. That method scans for backslash
 * commands, collects brace-delimited arguments split by ';', expands those arguments recursively
 * and substitutes them for "#digit" markers through doReplacement. toOperatorInfo turns a macro
 * into an entry that can be inserted as text.
 */
package testtext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class Macro {
  /**
   * Entries 0 to macroCount-1 are in use and kept in name order.
   */
  OneMacro allMacros[] = new OneMacro[100];
  int macroCount;
  /**
   * Set by expandMacrosIn on a missing '{', an unclosed brace or too many arguments. Only
   * expandMacro clears it.
   */
  boolean macroError;

  class OneMacro {
    String name, expanded, source;
    int argCount;

    OneMacro( String newName, String newSource, String newExpanded, int count ) {
      setOneMacro( newName, newSource, newExpanded, count );
    }

    void setOneMacro(
      String newName, String newSource, String newExpanded, int count )
    {
      name = new String( newName );
      expanded = new String( newExpanded );
      source = new String( newSource );
      argCount = count;
    }

    void replaceExpanded( String exp ) {
      expanded = new String( exp );
    }

    /**
     * Replaces each '#' followed by a digit d with args[d] when d is a valid index, and keeps any
     * other '#'. With expanded "{#0/#1}" and args {"a","b"} the result is "{a/b}", while "#7" with
     * two args stays "#7". Null args returns the text unchanged, markers included.
     */
    String doReplacement( String [] args ) {
      if( args == null ) return new String( expanded );
      String s = "";
      int m = 0, n;
      while( m < expanded.length() && (n = expanded.indexOf( '#', m )) != -1 ) {
        s += expanded.substring( m, n );
        // A '#' as the last character leaves m pointing at it, so the tail copy after the loop
        // keeps it.
        if( n + 1 >= expanded.length() ) {
          m = n;
          break;
        }
        // Only one digit is read, so markers run from #0 to #9.
        int index = expanded.charAt( n + 1 ) - '0';
        if( 0 <= index && index < args.length ) {
          s += args[index];
          m = n + 2;
        }
        else {
          s += '#';
          m = n + 1;
        }
      }

      if( m < expanded.length() ) s += expanded.substring( m );
      return s;
    }

    /**
     * The insert text is the name plus "{}" holding argCount-1 ';' separators, or the name plus a
     * space when there are no arguments. For "fraction" with two arguments this gives
     * "fraction{;}" with caret offset 10. The description "fraction - macro" gives OperatorInfo
     * the name "fraction".
     */
    OperatorInfo toOperatorInfo() {
      String oName = name + " - macro", oInsert = name;
      int offset = name.length() + 2;
      if( argCount > 0 ) {
        oInsert += "{";
        for( int i = 0; i < argCount - 1; ++i ) oInsert += ";";
        oInsert += "}";
      }
      else {
        oInsert += " ";
      }
      return new OperatorInfo( oName, oInsert, offset );
    }
  }

  Macro() {
    allMacros[0] = new OneMacro(
      "fraction", "{\\smallsize {#0}\\over \\smallsize {#1}}",
      "{\\smallsize{#0}\\over \\smallsize{#1}}", 2 );
    allMacros[1] =  new OneMacro(
      "half", "{\\smallsize1\\over \\smallsize2}",
      "{\\smallsize1\\over \\smallsize2}", 0 );
    allMacros[2] =  new OneMacro(
      "integralR", "\\largesize\\sintegral\\gaps-100,100_{#0}\\gaps100,150^{#1}",
      "\\largesize \\sintegral \\gaps -100,100_{#0}\\gaps 100,150^{#1}", 2 );
    macroCount = 3;
    sortMacros();
  }

  void addMacro( String name, String source, String expanded, int argc ) {
    if( allMacros.length <= macroCount ) {
      OneMacro [] temp = new OneMacro[macroCount + 100];
      for( int i = 0; i < macroCount; ++i ) temp[i] = allMacros[i];
      allMacros = temp;
    }
    allMacros[macroCount++] = new OneMacro( name, source, expanded, argc );
    sortMacros();
  }

  void addMacro( OneMacro toAdd) {
	if( allMacros.length <= macroCount )
	  allMacros = java.util.Arrays.copyOf( allMacros, macroCount + 100 );
	allMacros[macroCount++] = toAdd;
	sortMacros();  
  }
  
  /**
   * Shifts later entries down by one, so the order stays sorted without a re-sort. Returns false
   * for an index outside 0..macroCount-1.
   */
  boolean deleteMacro( int index ) {
     if( index >= 0 && index < macroCount ) {
      for( int i = index; i < macroCount - 1; ++i ) allMacros[i] = allMacros[i + 1];
	  --macroCount;
	  return true;
    }
    return false; 
  }

  /**
   * Insertion sort by String.compareTo. Using a strict < keeps entries with equal names in their
   * insertion order.
   */
  void sortMacros() {     // insertion sort
    OneMacro temp;
    for( int i = 1 ; i < macroCount; ++i ) {
      temp = allMacros[i];
      int j;
      for( j = i - 1;
        j >= 0 && temp.name.compareTo( allMacros[j].name ) < 0;
        --j )  allMacros[j + 1] = allMacros[j];
      allMacros[j + 1] = temp;     
    }
  }

// macros must be sorted
  private int findMacro( String s ) {
    // Narrows to the first index whose name is not less than s, then checks for equality. With
    // [fraction, half, integralR] and s "half": mid=1 is not less, so hi=1; mid=0 is less, so
    // lo=1; this returns 1. An empty table returns -1.
    int lo = 0, hi = macroCount - 1;
    if( hi < 0 ) return -1;
    while( lo < hi ) {
      int mid = (lo + hi) / 2;
      if( allMacros[mid].name.compareTo( s ) < 0 ) lo = mid + 1; 
      else hi = mid; 
    }
    if( allMacros[hi].name.equals( s ) ) return hi;
    else return -1;
  }

  String expandMacrosIn( String s ) {
    String t = "";
    // m marks the start of the part of s not yet copied to t.
    int i, j, k, m = 0;
    for( i = 0; i < s.length(); ++i ) {
      if( s.charAt( i ) != '\\' ) continue;
      // A doubled backslash is an escaped backslash; both characters are skipped, so it never
      // starts a macro name.
      if( i + 1 < s.length() && s.charAt( i + 1 ) == '\\' ) {
        ++i;
        continue;      
      }
      // The macro name is the run of letters after the backslash. Names not in the table are left
      // as written.
      for( j = i +1; j < s.length() && Character.isLetter( s.charAt( j ) ); ++j );
      String s1 = s.substring( i + 1, j );
      int macroIndex;
      if( (macroIndex = findMacro( s1 )) == -1 ) continue;
      OneMacro mac =  allMacros[macroIndex];
      int n;
      if( mac.argCount != 0 ) {
        n = j;    
        if( (n = s.indexOf( '{', j )) == -1 ) {
          macroError = true;
          return t;
        } 
        String[] actualArgs = new String[mac.argCount];
        // braceCount starts at 1 for the opening brace, and nested braces stay inside the argument
        // text. A ';' at depth 1 not preceded by a backslash ends an argument, so "\fraction{a;b}"
        // gives "a" and "b".
        int argCount = 0, braceCount = 1;
        for( k = n+1; k < s.length() && braceCount > 0; ++k ) {
          char ch = s.charAt( k );
          if( ch == '{' ) ++braceCount;
          else if( ch == '}' ) {
            if( --braceCount == 0 ) {
              actualArgs[argCount++] =  s.substring( n+1, k );       
            }
          }
          else if( ch == ';' && braceCount == 1 && s.charAt( k-1 ) != '\\' ) {
            actualArgs[argCount++] =  s.substring( n+1, k );
            // Reaching the macro's argument count at a ';' is an error: "{a;b;c}" for a
            // two-argument macro fails at the ';' after b.
            if( argCount >= mac.argCount ) {
          	macroError = true;
          	return t;
            }       
            n = k;
          }
        }
        // The end of s was reached before the closing brace.
        if( braceCount > 0 ) {
          macroError = true;
          return t;
        }
        // The loop's final ++k leaves k one past the closing brace, so copying resumes after it.
        n = k;
        // Missing arguments become empty strings, so an unused "#1" expands to nothing.
        for( k  = 0; k < mac.argCount; ++k ) {
          if( actualArgs[k] == null ) actualArgs[k] = "";
        }
        // Each argument is expanded by a recursive call before substitution. An error inside stops
        // the whole expansion and returns the partial t.
        for( k = 0; k < argCount; ++k ) {
       	 actualArgs[k] = expandMacrosIn( actualArgs[k] );
       	 if( macroError ) return t;
        }
        s1 =  mac.doReplacement( actualArgs );
      }
      else { 
        s1 = mac.doReplacement( null );
        n = j;
      }
      t = t + s.substring( m, i) + s1;
      m = n;
      // The loop's ++i resumes at n, just past the macro call in s, so the replacement text itself
      // is not re-scanned.
      i = n - 1;
    } // for( i =
    if( m < s.length() ) t = t + s.substring( m );
    return t;

  }

  String expandMacro( String s ) {
    macroError =  false;
    return expandMacrosIn( s );
  }

  /**
   * Skips the first line, then reads groups of four lines: name, source, expanded text and
   * argument count, until a "#macrosEnd" line. Returns the number added, -1 if the file cannot be
   * opened, -2 on an empty file or a read error, and -3 when the file ends before "#macrosEnd".
   * Nothing is added unless the whole list up to the end marker is read.
   */
  int readMacros( File inFile ) {
    FileReader reader = null;
    try {
      reader = new FileReader( inFile );
    }catch( IOException ex ) {
      return -1;  // can not open macros file
    }
    BufferedReader buffRead = new BufferedReader( reader );
    OneMacro [] tempMacros = new OneMacro[100];
    int readMacros = 0;
    try {
      String s0 = buffRead.readLine();
      if( s0 == null ) {
        buffRead.close();
        return -2;
      }
    }catch( IOException ex ) {
      try { buffRead.close(); } catch( IOException ex2 ) {}
      return -2;  // problem reading from macros file
    }
    while( true ) {
      try {
        String name, src, exp;
        name = buffRead.readLine();
        if( name == null ) {
          buffRead.close();
          return -3;  // no macros end
        }
        if( name.equals( "#macrosEnd" ) ) break;
        if( (src = buffRead.readLine()) == null ) {
          buffRead.close();
          return -3;  // no macros end
        }
        if( (exp = buffRead.readLine()) == null ) {
          buffRead.close();
          return -3;  // no macros end
        }
        String cnt;
        if( (cnt = buffRead.readLine()) == null ) {
          buffRead.close();
          return -3;  // no macros end
        }
		int argCnt;
        // findMacro searches only the current table, not the macros already collected in
        // tempMacros.
        if( findMacro( name ) == -1 ) {  // not duplicate macro
          if( readMacros >= tempMacros.length ) {
            OneMacro [] temp = new OneMacro[tempMacros.length + 100];
            for( int i = 0; i < readMacros; ++i )
              temp[i] = tempMacros[i];
            tempMacros = temp;
          }
          // Only a first digit from 0 to 5 is used; anything else, or an empty line, means no
          // arguments.
          if( cnt.isEmpty() || (argCnt = cnt.charAt( 0 ) - '0') < 0 || argCnt > 5 ) argCnt = 0;
          tempMacros[readMacros++] =  new OneMacro( name, src, exp, argCnt );
        }
      } catch( IOException ex ) {
        try { buffRead.close(); } catch( IOException ex2 ) {}
        return -2;  // problem reading from macros file
      }
    }
    try {
      buffRead.close();
    }catch( IOException ex ) {
      return -2;  // problem reading from macros file
    }
    // add tempMacros to allMacros
    if( macroCount + readMacros >= allMacros.length ) {
      OneMacro [] temp = new OneMacro[macroCount + readMacros + 10];
      for( int i = 0; i < macroCount; ++i ) temp[i] = allMacros[i];
      allMacros = temp;
    }
    for( int i = 0; i < readMacros; ++i )
      allMacros[macroCount++] = tempMacros[i];
    sortMacros();
    return readMacros;
  }

}
