/*
 * Turns space-separated two-digit hex codes into display text. hexToArabic checks each token
 * against a fixed table of Arabic letter and digit glyphs. Tokens that match nothing go to toASCII
 * instead. It keeps one character per token and passes the array to charArrayToRTLString, which
 * adds right-to-left marks and reverses it. hexToEnglish skips the table and joins the toASCII
 * result of every token. No fields are shared, and each method works only on its arguments and
 * locals.
 */
package net.galnevex.ecr.utils;

public class ArabicMappingClass {

public String charArrayToRTLString(char[] orderedChars) 
        {
            // An empty array gives the literal text [] rather than an empty string, and a null
            // array throws NullPointerException here.
            if (orderedChars.length == 0) return "[]";
            StringBuilder fA = new StringBuilder();

            for (int i = 0; i < orderedChars.length; i++) {
                char cData = orderedChars[i];
                fA.append('\u200F').append(cData);
            }

            // The whole builder is copied before reversing; StringBuilder.reverse keeps surrogate
            // pairs intact, so only the order of chars and marks changes.
            StringBuilder arabicString = new StringBuilder(fA.substring(0, fA.length()));

            return arabicString.reverse().toString();
        }
               
       public String hexToArabic (String hex)
        {
            // arab and ascii each hold at most one token's result and are cleared after copying
            // into finalString; temp only carries the previous ascii value.
            String arab = "";
            String temp = "";
            String ascii = "";
            String hex_arab[] = hex.split(" ");
            // Sized to the token count, so the output has exactly one char per token even when a
            // token converts to several chars.
            char finalString[] = new char [hex_arab.length];
            for(int i = 0; i < hex_arab.length; i++){
            // trim strips tabs or other whitespace around a token. Matching is case-sensitive, so
            // df misses the table and toASCII turns it into char 0xDF.
            hex_arab[i]=hex_arab[i].trim();
            // Branches are tested top to bottom and the first match wins, so a code listed in more
            // than one branch gets the earlier glyph.
            if(hex_arab[i].equals("80"))
                arab+="٠";
            else if(hex_arab[i].equals("81"))
                 arab+="١";
            else if(hex_arab[i].equals("82"))
                 arab+="۲";
            else if(hex_arab[i].equals("83"))
                 arab+="٣";      
            else if(hex_arab[i].equals("84"))
                 arab+="٤";  
            else if(hex_arab[i].equals("85"))
                 arab+="۵";      
            else if(hex_arab[i].equals("86"))
                 arab+="٦";  
            else if(hex_arab[i].equals("87"))
                 arab+="۷";      
            else if(hex_arab[i].equals("88"))
                 arab+="۸";  
            else if(hex_arab[i].equals("89"))
                 arab+="۹"; 
            else if(hex_arab[i].equals("DF"))
                 arab+="ﻩ"; 
            else if(hex_arab[i].equals("BE"))
                 arab+="ﺀ";
            else if(hex_arab[i].equals("BF") || hex_arab[i].equals("8C"))
                 arab+="ﺁ";
            else if(hex_arab[i].equals("C0") || hex_arab[i].equals("8B"))
                 arab+="ﺃ";  
            else if(hex_arab[i].equals("C1"))
                 arab+="ﺆ";
            else if(hex_arab[i].equals("C2") || hex_arab[i].equals("8D"))
                 arab+="ﺇ";  

            else if(hex_arab[i].equals("B3"))
                 arab+="ﺋ";
            else if(hex_arab[i].equals("B9"))
                 arab+="ﺉ";  
            else if(hex_arab[i].equals("C4"))
                 arab+="ا";
            else if(hex_arab[i].equals("9F"))
                 arab+="ﺎ";  
            
            else if(hex_arab[i].equals("C5"))
                 arab+="ﺏ";    
            else if(hex_arab[i].equals("8E"))
                 arab+="ﺑ";      
            else if(hex_arab[i].equals("6E") || hex_arab[i].equals("B0"))
                 arab+="ﺔ";   
            else if(hex_arab[i].equals("8F"))
                 arab+="ﺗ";     
            
            else if(hex_arab[i].equals("C7"))
                 arab+="ﺕ"; 
            else if(hex_arab[i].equals("90") || hex_arab[i].equals("C8"))
                 arab+="ﺙ";
            else if(hex_arab[i].equals("91"))
                 arab+="ﺟ";
            else if(hex_arab[i].equals("92") || hex_arab[i].equals("C9"))
                 arab+="ﺝ";  
            else if(hex_arab[i].equals("93"))
                 arab+="ﺣ";
            else if(hex_arab[i].equals("94") || hex_arab[i].equals("CA"))
                 arab+="ﺡ";  
           
            else if(hex_arab[i].equals("95"))
                 arab+="ﺧ"; 
            else if(hex_arab[i].equals("96"))
                 arab+="ﺥ";  
            else if(hex_arab[i].equals("CC"))
                 arab+="ﺩ";
            else if(hex_arab[i].equals("CD"))
                 arab+="ﺫ"; 
            
            else if(hex_arab[i].equals("CE"))
                 arab+="ﺭ"; 
            else if(hex_arab[i].equals("CF"))
                 arab+="ﺯ"; 
            else if(hex_arab[i].equals("97"))
                 arab+="ﺳ"; 
           
            else if(hex_arab[i].equals("D0"))
                 arab+="ﺱ";
           
            else if(hex_arab[i].equals("98"))
                 arab+="ﺸ";
            else if(hex_arab[i].equals("D1"))
                 arab+="ﺵ";
         
            else if(hex_arab[i].equals("99"))
                 arab+="ﺻ";
            else if(hex_arab[i].equals("D2"))
                 arab+="ﺹ";   
            else if(hex_arab[i].equals("8A"))
                 arab+="ﺿ";
            else if(hex_arab[i].equals("D3"))
                 arab+="ﺽ";  
          
            else if(hex_arab[i].equals("D4"))
                 arab+="ﻁ";
              
            else if(hex_arab[i].equals("D5"))
                 arab+="ﻅ";
           
            else if(hex_arab[i].equals("9A"))
                 arab+="ﻋ"; 
             else if(hex_arab[i].equals("9B"))
                 arab+="ﻌ";  
             else if(hex_arab[i].equals("9C"))
                 arab+="ﻊ";    
             else if(hex_arab[i].equals("D6"))
                 arab+="ﻉ"; 
            
             else if(hex_arab[i].equals("9D"))
                 arab+="ﻏ"; 
              else if(hex_arab[i].equals("9E"))
                 arab+="ﻐ"; 
             else if(hex_arab[i].equals("A0"))
                 arab+="ﻎ";  
             else if(hex_arab[i].equals("D7"))
                 arab+="ﻍ"; 
             
            else if(hex_arab[i].equals("2D"))
                 arab+="۰"; 
            else if(hex_arab[i].equals("A1") || hex_arab[i].equals("A2"))
                 arab+="ﻓ";
            else if(hex_arab[i].equals("D9"))
                 arab+="ﻑ";
           
            else if(hex_arab[i].equals("A5"))
                 arab+="ﻗ"; 
              else if(hex_arab[i].equals("A4") || hex_arab[i].equals("DA"))
                 arab+="ﻕ"; 
             else if(hex_arab[i].equals("A6"))
                 arab+="ﮐ";  
             else if(hex_arab[i].equals("DB"))
                 arab+="ﻙ";
            
              else if(hex_arab[i].equals("A7"))
                 arab+="ﻟ"; 
             else if(hex_arab[i].equals("DC"))
                 arab+="ﻝ";
           
             else if(hex_arab[i].equals("A8"))
                 arab+="ﻣ"; 
             else if(hex_arab[i].equals("DD"))
                 arab+="ﻡ";
           
            else if(hex_arab[i].equals("A9"))
                 arab+="ﻧ"; 
            else if(hex_arab[i].equals("DE"))
                 arab+="ﻥ";
           
            else if(hex_arab[i].equals("AA") || hex_arab[i].equals("AC"))
                 arab+="ﻪ";
            else if(hex_arab[i].equals("AB"))
                 arab+="ﻬ";
            else if(hex_arab[i].equals("E0"))
                 arab+="ﻭ";
            else if(hex_arab[i].equals("E5") || hex_arab[i].equals("E1") || hex_arab[i].equals("B1"))
                 arab+="ﻯ";
            else if(hex_arab[i].equals("E6"))
                 arab+="ﻳ";
            else if(hex_arab[i].equals("AD"))
                 arab+="ﻲ";
            
           
           else if(hex_arab[i].equals("C7") || hex_arab[i].equals("B4") || hex_arab[i].equals("B5"))
                 arab+="ﻻ";
            else if(hex_arab[i].equals("C3")|| hex_arab[i].equals("B6")|| hex_arab[i].equals("B7"))
                 arab+="ﻷ";
             else if(hex_arab[i].equals("C2")|| hex_arab[i].equals("B8")|| hex_arab[i].equals("BB"))
                 arab+="ﻵ";
             else if(hex_arab[i].equals("C5")|| hex_arab[i].equals("E3")|| hex_arab[i].equals("E4"))
                 arab+="ﻹ ";
             else if(hex_arab[i].equals("E2"))
                 arab+="ﻱ";
             else if(hex_arab[i].equals("2E"))
                 arab+=".";
             else if(hex_arab[i].equals("C6"))
                 arab+="ﺓ";
             else 
                 // parentheses are swapped so they read correctly right to left
                 if(hex_arab[i].equals("28")){ 
                     // ascii was cleared at the end of the previous iteration, so prepending to
                     // temp leaves ascii equal to this token's conversion alone.
                     hex_arab[i]="29";
                     temp = ascii;
                     ascii = toASCII(hex_arab[i]) + temp;
                     temp="";  }
                 else{ 
                 if (hex_arab[i].equals("29")){ 
                     hex_arab[i]="28";
                    temp = ascii;
                    ascii = toASCII(hex_arab[i]) + temp;
                     temp="";  }
                else{    
                 // Any other token, hex or not, goes through toASCII; a non-hex token such as xy
                 // comes back unchanged, so its first char x is kept.
                 temp = ascii;
                ascii = toASCII(hex_arab[i]) + temp;
                 temp="";  }}

           // Only table branches set arab and only the fallback sets ascii, so at most one of
           // these two blocks runs per token; charAt(0) keeps a single char of the glyph text.
           if (!arab.equals(""))  {
              finalString[i]=arab.charAt(0);
                arab="";}
           
            if (!ascii.equals("")){
                finalString[i]=ascii.charAt(0);
                ascii=""; }
           
            }
            
                // Reversal puts the last token first in the returned string, with a right-to-left
                // mark after each char.
                return charArrayToRTLString(finalString);
        }
        
        
         /**
          * Unlike hexToArabic, this keeps every char each token converts to, uses no glyph table
          * and does no reversing; 48 69 gives Hi, and empty tokens add nothing.
          */
         public String hexToEnglish (String hex) {
          String hex_eng[] = hex.split(" ");
              StringBuilder finalString = new StringBuilder();

              for(int i = 0; i < hex_eng.length; i++) {
                 hex_eng[i]=hex_eng[i].trim();
                 finalString.append(toASCII(hex_eng[i]));
             }
         return finalString.toString();
         }
         
         
   /**
    * Reads the input two hex digits at a time, parses each pair in base 16 and casts it to a char,
    * so 4869 becomes Hi.
    */
   public String toASCII(String hexString)
    {
        try {

            if (hexString == null || hexString.equals("")) {
                return "";
            }

            // Spaces are removed first, so 48 69 is read as 4869.
            hexString = hexString.replace(" ", "");

            StringBuilder sbu = new StringBuilder();

            for (int i = 0; i < hexString.length(); i += 2) {
                // An odd length makes the last substring run past the end and throw; a non-hex
                // pair makes parseInt throw. Both land in the catch.
                String only2Char = hexString.substring(i, i + 2);
                int decimal = Integer.parseInt(only2Char,16);            
                sbu.append((char) decimal);
            } 
            return sbu.toString();
        }
        catch(Exception ex)
        {
            // On any failure the partial result is dropped and the input comes back with its
            // spaces removed, so 4 8 6 returns 486.
            return hexString;
        }
    }
            
    
}
