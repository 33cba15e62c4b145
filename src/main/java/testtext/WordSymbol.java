/*
 * Pairs a word with its short code and a pointer value narrowed from int to short.
 */
package testtext;

class WordSymbol{
  
  String word;
  short code;
  short binOrRel_Ptr;
  
  WordSymbol(String word_,short code_,int binOrRel_Ptr_){
    word = word_;
    code = code_;
    binOrRel_Ptr = (short) binOrRel_Ptr_;
  }//WordSymbol
  
}//class WordSymbol
