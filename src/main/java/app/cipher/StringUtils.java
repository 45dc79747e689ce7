/*
 * Static string helpers for the game code: pulling numbers and text out of "name@value;" style
 * strings, hashing text and adding or checking a hash prefix, a dotted character-code encoding
 * that can be wrapped in Base64, input filters and validators, safe number parsing, and
 * locale-fixed number formatting. The methods hold no mutable state; only toKey reads the constant
 * key string. Many build on each other: splitToInts uses splitOn and parseIntSafe, compareVersions
 * uses splitToInts, checksumPrefix and stripChecksum share hashString, and the percent methods go
 * through formatFloat.
 */
package app.cipher;

import com.badlogic.gdx.utils.Base64Coder;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Character table for toKey, which picks characters from it by index modulo 63.
     */
    private static final String Key = "ye7uOS6FD1afw0IozpcXZpQOy819u142800891338djagWtGSPOAKXVBQwAe92m";

    /**
     * Null or empty arguments give false instead of throwing.
     */
    public static boolean contains(String valueLong, String valueSearched){
        if (isEmpty(valueLong)==false && isEmpty(valueSearched)==false){
            int i = valueLong.indexOf(valueSearched);
            if (i>=0) return true;
        }
        return false;
    }

    /**
     * Finds the first occurrence of strInit and parses the text after it, ending at the next ';'
     * or, if there is none, at the next '|', else at the end of the string. Example: str
     * "player1@2;player2@3;" with strInit "player2@" takes "3" and returns 3. A missing prefix,
     * missing arguments or non-numeric text all give 0.
     */
    public static int parseValueAfter(String str, String strInit){
        int n=0;
        //player1@2;player2@3;
        //player1|2|player2|3|

        if (isEmpty(str)==false && isEmpty(strInit)==false){
            int i = str.indexOf(strInit);
            if (i>=0){
                int iStart=(i + strInit.length());
                int iEnd= str.indexOf(";",iStart);
                if (iEnd<0) iEnd= str.indexOf("|",iStart);
                String sValNum;
                if (iEnd>=0) {
                    sValNum = str.substring(iStart, iEnd);
                } else {
                    sValNum = str.substring(iStart);
                }
                n=parseIntSafe(sValNum);
            }
        }

        return n;
    }

    /**
     * Same search as parseValueAfter but returns the raw text; it returns "" when the prefix is
     * missing or either argument is empty.
     */
    public static String valueAfter(String str, String strInit){
        String s = "";
        //player1@2;player2@3;
        //player1|2|player2|3|

        if (isEmpty(str)==false && isEmpty(strInit)==false){
            int i = str.indexOf(strInit);
            if (i>=0){
                int iStart=(i + strInit.length());
                int iEnd= str.indexOf(";",iStart);
                if (iEnd<0) iEnd= str.indexOf("|",iStart);
                String sValNum;
                if (iEnd>=0) {
                    sValNum = str.substring(iStart, iEnd);
                } else {
                    sValNum = str.substring(iStart);
                }
                if (sValNum!=null) {
                    s = sValNum;
                }
            }
        }

        return s;
    }

    /**
     * Starts at 13, adds each printable ASCII code (32 to 126), then adds a second term per
     * character chosen by its code mod 3 (mod 77, mod 29, or a flat 3). Example "AB":
     * 13+65+66=144, then 'A' (65 mod 3 = 2) adds 3 and 'B' (66 mod 3 = 0) adds 66, giving 213.
     * Other characters are skipped, so strings that differ only in them hash alike.
     */
    public static int hashString(String s){

        int nLen;
        long nNumber64=0;

        if (isEmpty(s)) return 0;

        nLen=s.length();
        nNumber64=13;
        for (int n=0; n<nLen; n++) {
            long nChar = s.charAt(n);
            if (nChar<32 || nChar>=127) continue;
            nNumber64=nNumber64+nChar;
        }

        for (int n=0; n<nLen; n++) {

            long nChar= (long)(s.charAt(n));
            if (nChar<32 || nChar>=127) continue;

            long nAdd=3;
            if (nChar%3==0) nAdd=nChar%77;
            else if (nChar%3==1) nAdd=nChar%29;
            nNumber64+=nAdd;
        }

        // The sum stays non-negative, so the result is in 0..99998.
        return (int)(nNumber64 % 99999);
    }

    public static boolean isEmpty(String s){
        if (s==null) return true;
        return (s.length()==0);
    }

    /**
     * Seeds a running total with 13 plus all character codes, then for each character adds its
     * code again and appends Key at total mod 63; when the total is a multiple of 5 it also adds
     * twice the code and appends one more Key character. Output is at least as long as the input.
     * Example "A": total 78, then 143, giving one character at index 17. A null argument throws.
     */
    public static String toKey(String s){
        int len = s.length();
        long nLen = 13;

        for (int i = 0; i < len; i++) {
            nLen = nLen + s.charAt(i);
        }
        String sRet = "";
        for (int i = 0; i < len; i++) {
            long ch= s.charAt(i);
            nLen=nLen+ch;
            sRet+=Key.charAt((int)(nLen % 63));
            if (nLen % 5 ==0) {
                nLen = nLen + ch*2;
                sRet += Key.charAt((int)(nLen % 63));
            }
        }
        return sRet;
    }

    //devuelve null si no se reconoce el separador
    public static String[] splitOn(String s, char cSeparator){
        if (isEmpty(s)) return null;
        switch (cSeparator) {
            case ' ':
                return s.split("\\s+");
            case '|':
                return s.split("\\|");
            case '\n':
                return s.split("[\\r\\n]+");
            case ',':
                return s.split(",");
            case ';':
                return s.split(";");
            case '#':
                return s.split("#");
            case '@':
                return s.split("@");
            case '.':
                return s.split("\\.");
            default:
                return null;
        }
    }

    /**
     * Pads with "" up to expectedElements so callers can index safely; a longer result is returned
     * unchanged, not truncated.
     */
    public static String[] splitPadded(String s, char cSeparator, int expectedElements) {
        String[] parts = splitOn(s, cSeparator);
        if (parts == null) return null;
        if (parts.length >= expectedElements) return parts;

        String[] out = new String[expectedElements];
        for (int i = 0; i < expectedElements; i++) {
            out[i] = i < parts.length ? parts[i] : "";
        }
        return out;
    }

    /**
     * Parts that are not integers become 0 instead of failing the whole array.
     */
    public static int[] splitToInts(String s, char cSeparator){
        try {
            String[] aVal = splitOn(s, cSeparator);
            if (aVal == null) return null;

            int[] aNum = new int[aVal.length];

            for (int i = 0; i < aVal.length; i++) {
                aNum[i] = StringUtils.parseIntSafe(aVal[i]);
            }
            return aNum;
        }catch (Exception ex){
        }
        return null;
    }

    /**
     * Inverse of encodeDotted: one-character tokens are taken literally, longer tokens are parsed
     * as decimal character codes. Example "a.32.b" gives "a b". A token that fails to parse
     * becomes '?', and an empty token (from "..") is dropped.
     */
    public static String decodeDotted(String sCode){

        if (sCode==null || sCode.length()==0) return "";

        StringBuffer sRet = new StringBuffer();
        try {
            String[] aCodes = sCode.split("\\.");
            for (int i = 0; i < aCodes.length; i++) {
                String sCodeOne=aCodes[i];
                char cVal = '?';
                try {
                    if (sCodeOne.length() == 1)
                        cVal = sCodeOne.charAt(0);
                    else if (sCodeOne.length() >= 2) {
                        int iVal = Integer.parseInt(sCodeOne);
                        cVal = (char) iVal;
                    } else {
                        cVal = 0;
                    }
                }catch(Exception ex){};
                // A zero char marks an empty token and is never appended.
                if (cVal!=0) sRet.append(cVal);
            }
        }catch(Exception ex){}

        return sRet.toString();
    }

    /**
     * ASCII letters and digits are written as themselves and every other character as its decimal
     * code, joined by dots. Example "a b" gives "a.32.b".
     */
    public static String encodeDotted(String sDecoded){

        if (sDecoded==null || sDecoded.length()==0) return "";

        StringBuffer sRet = new StringBuffer();

        try{

            char cOne;
            for (int i = 0; i < sDecoded.length(); i++) {
                if (i > 0) sRet.append(".");
                cOne = sDecoded.charAt(i);
                if ((cOne >= '0' && cOne <= '9') || (cOne >= 'a' && cOne <= 'z') || (cOne >= 'A' && cOne <= 'Z'))
                    sRet.append(cOne);
                else
                    sRet.append((int)cOne + "");//Number
            }
        }catch (Exception ex){}

        return sRet.toString();
    }

    /**
     * Keeps only characters in the allow-list (ASCII letters, digits, space, dot, the listed
     * accented letters and the euro sign), then cuts to maxLen when maxLen is positive.
     */
    public static String sanitize(String s, int maxLen) {
        if (isEmpty(s)) return "";
        String sValid = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ01234567890 .";
        sValid += "áéíóúàèìòùäëïöüâêîôûãõñç";
        sValid += "ÁÉÍÓÚÀÈÌÒÙÄËÏÖÜÂÊÎÔÛÃÕÑÇ€";

        char cVal;
        StringBuilder sNew = new StringBuilder();
        for (int i=0; i<s.length(); i++){
            cVal = s.charAt(i);
            if (sValid.indexOf(cVal)>=0)  sNew.append(cVal);
        }
        String sToRet = sNew.toString();
        if (maxLen>0 && sToRet.length()>maxLen) sToRet=sToRet.substring(0, maxLen);
        return sToRet;
    }

    /**
     * Trims whitespace first, then cuts to maxLen when maxLen is positive.
     */
    public static String trimTo(String s, int maxLen) {
        if (isEmpty(s)) return "";

        String sNew =s.trim();

        String sToRet = sNew;
        if (maxLen>0 && sToRet.length()>maxLen) sToRet=sToRet.substring(0, maxLen);
        return sToRet;
    }




    public static String decodeText(String s){
        if (isEmpty(s)) return "";
        // Bytes are turned into text with the platform default charset, matching encodeText.
        return new String(Base64Coder.decode(s));
    }
    public static String decodeDottedText(String s){
        if (isEmpty(s)) return "";
        // Reverses encodeDottedText: Base64 first, then the dotted decoding.
        return new String(StringUtils.decodeDotted(new String(Base64Coder.decode(s))));
    }

    /**
     * Checks the length bounds before the regex; the address must end in a dot and 2 to 12
     * letters.
     */
    public static boolean isEmail(String sEmail, int minLen, int maxLen) {
        boolean valid=isEmpty(sEmail);
        if (valid==true) return false;

        if (sEmail.length()<minLen || sEmail.length()>maxLen) return false;
        if (!Pattern.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*(\\.[A-Za-z]{2,12})$", sEmail)) return false;
        return true;
    }

    public static boolean isAlphanumeric(String s, int minLen, int maxLen) {
        boolean valid=isEmpty(s);
        if (valid==true) return false;

        if (s.length()<minLen || s.length()>maxLen) return false;
        // The pattern allows at most 64 characters, so a maxLen above 64 has no effect.
        if (!Pattern.matches("^[a-zA-Z0-9]{1,64}$", s)) return false;
        return true;
    }

    public static boolean isDigits(String s, int minLen, int maxLen) {
        boolean valid=isEmpty(s);
        if (valid==true) return false;

        if (s.length()<minLen || s.length()>maxLen) return false;
        // The pattern allows at most 16 digits whatever maxLen is.
        if (!Pattern.matches("^[0-9]{1,16}$", s)) return false;
        return true;
    }

    public static String encodeText(String s){
        if (isEmpty(s)) return "";
        return new String(Base64Coder.encode(s.getBytes()));
    }
    public static String encodeDottedText(String s){
        if (isEmpty(s)) return "";
        // Dotted encoding first, then Base64, so the output holds only Base64 characters.
        return new String(Base64Coder.encode(encodeDotted(s).getBytes()));
    }

    public static String repeatChar(int value, char repeat) {
        // Zero or negative counts and the zero char give "".
        if (value<=0 || repeat==0) return "";

        StringBuilder sZeros= new StringBuilder();
        for (int i=0; i<value; i++){
            sZeros.append(repeat);
        }

        return sZeros.toString();
    }

    //Aseguramos que termina con 'letter' y que no aparece antes
    public static String withTrailing(String s, char letter){
        if (isEmpty(s)) return (""+letter);

        if (s.indexOf(letter)>=0) s=s.replace(""+letter,"");
        s+=letter;
        return s;
    }

    //Append text with the separator, removing the separator from the added text
    public static void appendSeparated(StringBuilder sBase, String sAdd, char letter){
        if (sBase.length()>0) sBase.append(letter);
        if (sAdd!=null) {
            if (sAdd.indexOf(letter)>=0) sAdd=sAdd.replace(""+letter,"");
            sBase.append(sAdd);
        }
    }

    // hash + "." + texto
    public static String checksumPrefix(String sNoHash){
        if (sNoHash==null) return null;
        int iHash = StringUtils.hashString(sNoHash);
        return iHash+"."+sNoHash;
    }

    /**
     * Splits at the first dot, so the payload itself may contain dots. A missing dot, a
     * non-numeric prefix or a hash mismatch all give null.
     */
    public static String stripChecksum(String sWithHashPrefix){
        try {
            if (isEmpty(sWithHashPrefix)) return null;
            int iDotPos = sWithHashPrefix.indexOf('.');
            if (iDotPos < 0) return null;

            String sNoHashString = sWithHashPrefix.substring(iDotPos + 1);
            int iStoredHash = Integer.parseInt(sWithHashPrefix.substring(0, iDotPos));
            int iHash = StringUtils.hashString(sNoHashString);
            if (iStoredHash != iHash) return null;
            return sNoHashString;
        } catch (Exception ex) {
            return null;
        }
    }

    public static boolean isValidCode(String s, final int minLen, final int maxLen){
        return isAlphanumeric(s, minLen, maxLen);
    }

    /**
     * Single digits come from a table; other values use the default locale's integer format, which
     * may add grouping separators.
     */
    public static String intToString(int n){
        switch(n) {
            case 0: return "0";
            case 1: return "1";
            case 2: return "2";
            case 3: return "3";
            case 4: return "4";
            case 5: return "5";
            case 6: return "6";
            case 7: return "7";
            case 8: return "8";
            case 9: return "9";
            default:
                NumberFormat number = NumberFormat.getIntegerInstance();
                number.setMaximumFractionDigits(0);
                return number.format(n);

        }
    }

    /**
     * From ten million up, the value is shown as whole millions, truncated: 12,345,678 gives "12
     * M". Smaller values are cast to int.
     */
    public static String shortCount(long nCount){
        if (nCount >= 10000000) {
            return intToString((int)(nCount / 1000000)) + " M";
        } else {
            return intToString((int)(nCount));
        }
    }


    /**
     * part 0 or total 0 gives "0" and part equal to total gives "100", with no decimals in either
     * case. Otherwise, for example total 3, part 1, decimals 1 gives "33.3". Only 0 to 4 decimals
     * are handled; any other value leaves the text empty.
     */
    public static String percentText(int total, int part, int decimals, boolean addPercent){
        String s;
        if (total==0 || part==0) {
            s="0";
        } else if (total==part) {
            s="100";
        } else {
            float nPer= part * 100.0f / total;
            s="";
            if (decimals==0) s=""+Math.round(nPer);
            else if (decimals==1) s=formatFloat("%.01f", nPer);
            else if (decimals==2) s=formatFloat("%.02f", nPer);
            else if (decimals==3) s=formatFloat("%.03f", nPer);
            else if (decimals==4) s=formatFloat("%.04f", nPer);
        }
        return addPercent? s+"%" : s;
    }

    /**
     * Same rules as percentText for long counts; the ratio is still computed in float.
     */
    public static String percentTextLong(long total, long part, int decimals, boolean addPercent){
        String s;
        if (total==0 || part==0) {
            s="0";
        } else if (total==part) {
            s="100";
        } else {
            float nPer= part * 100.0f / total;
            s="";
            if (decimals==0) s=""+Math.round(nPer);
            else if (decimals==1) s=formatFloat("%.01f", nPer);
            else if (decimals==2) s=formatFloat("%.02f", nPer);
            else if (decimals==3) s=formatFloat("%.03f", nPer);
            else if (decimals==4) s=formatFloat("%.04f", nPer);
        }
        return addPercent? s+"%" : s;
    }

    /**
     * Strings of one to three ASCII digits are parsed by hand without Integer.parseInt; anything
     * else, such as "-5" or "1234", goes to parseInt. Null, empty or malformed text such as "12a"
     * gives 0.
     */
    public static int parseIntSafe(String sValIn) {
        if (sValIn==null || sValIn.length()==0) return 0;

        if (sValIn.length()==1){
            char c0 = sValIn.charAt(0);
            if (c0>='0' && c0<='9') return (c0-'0');
        } else if (sValIn.length()==2){
            char c0 = sValIn.charAt(0);
            char c1 = sValIn.charAt(1);
            if (c0>='0' && c0<='9' && c1>='0' && c1<='9') return (c0-'0')*10 + (c1-'0');
        } else if (sValIn.length()==3){
            char c0 = sValIn.charAt(0);
            char c1 = sValIn.charAt(1);
            char c2 = sValIn.charAt(2);
            if (c0>='0' && c0<='9' && c1>='0' && c1<='9' && c2>='0' && c2<='9') return (c0-'0')*100 + (c1-'0')*10 + (c2-'0');
        }

        try {
            return Integer.parseInt(sValIn);

        }catch(Exception ex){
            return 0;
        }
    }

    /**
     * Same fast path and fallback as parseIntSafe, using Long.parseLong.
     */
    public static long parseLongSafe(String sValIn) {
        if (sValIn==null || sValIn.length()==0) return 0;

        if (sValIn.length()==1){
            char c0 = sValIn.charAt(0);
            if (c0>='0' && c0<='9') return (c0-'0');
        } else if (sValIn.length()==2){
            char c0 = sValIn.charAt(0);
            char c1 = sValIn.charAt(1);
            if (c0>='0' && c0<='9' && c1>='0' && c1<='9') return (c0-'0')*10 + (c1-'0');
        } else if (sValIn.length()==3){
            char c0 = sValIn.charAt(0);
            char c1 = sValIn.charAt(1);
            char c2 = sValIn.charAt(2);
            if (c0>='0' && c0<='9' && c1>='0' && c1<='9' && c2>='0' && c2<='9') return (c0-'0')*100 + (c1-'0')*10 + (c2-'0');
        }

        try {
            return Long.parseLong(sValIn);

        }catch(Exception ex){
            return 0;
        }
    }

    /**
     * Compares dot-separated numeric parts from left to right, treating missing parts as 0 and
     * non-numeric parts as 0. Example: "1.2" against "1.10" compares 2 with 10 and returns -1,
     * while "1.0" and "1" are equal. Empty versions sort first.
     */
    public static int compareVersions(String currentVersion, String storeVersion) {
        if (StringUtils.isEmpty(currentVersion) && StringUtils.isEmpty(storeVersion)) return 0;
        if (StringUtils.isEmpty(currentVersion)) return -1;
        if (StringUtils.isEmpty(storeVersion)) return 1;
        if (currentVersion.equals(storeVersion)) return 0;

        int[] currentParts = splitToInts(currentVersion, '.');
        int[] storeParts = splitToInts(storeVersion, '.');
        if (currentParts == null || storeParts == null) return currentVersion.compareTo(storeVersion);

        for (int i = 0; i < Math.max(currentParts.length, storeParts.length); i++) {
            int currentPart = i < currentParts.length ? currentParts[i] : 0;
            int storePart = i < storeParts.length ? storeParts[i] : 0;
            if (currentPart < storePart) return -1;
            if (currentPart > storePart) return 1;
        }
        return 0;
    }

    /**
     * Locale.US keeps the decimal point a '.' whatever the device locale is.
     */
    public static String formatFloat(String format, float value) {
        return String.format(Locale.US, format, value);
    }

    public static String formatInt(String format, int value) {
        return String.format(Locale.US, format, value);
    }

    public static String formatThreeInts(String format, int first, int second, int third) {
        return String.format(Locale.US, format, first, second, third);
    }

    public static String formatSixInts(String format, int first, int second, int third, int fourth, int fifth, int sixth) {
        return String.format(Locale.US, format, first, second, third, fourth, fifth, sixth);
    }

    public static String formatIntAndString(String format, int value, String text) {
        return String.format(Locale.US, format, value, text);
    }


}
