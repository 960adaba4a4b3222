package org.uddi4j.datatype;

/**
 * Utility class to truncate the specified string to the length specified.
 *
 */
public class StringTrimmer {

   /**
    * This method is used to trim the String to specified maximum length by the
    * UDDI spec.
    *
    *
    * @param originalStr which maximum length need to be trimmed to specified
    * maximum length by the UDDI Spec.
    * @param maxiumStringLength - Max Allowable String length
    * @return trimmed String.
    */
   public static String getTrimmedStringtoLength(String originalStr,
      int maxiumStringLength) {
      String trimmedString;
      // Null passes through as null.
      if (originalStr == null) {
         return null;
      }

      trimmedString = originalStr.trim();

      if (trimmedString.length() > maxiumStringLength) {
         // The cut can leave trailing spaces, so the result is trimmed again and may be shorter
         // than the maximum. For example, "abc  def" with a maximum of 5 becomes "abc  " and then
         // "abc".
         trimmedString = trimmedString.substring(0, maxiumStringLength).trim();
      }
      return trimmedString;
   }

}
