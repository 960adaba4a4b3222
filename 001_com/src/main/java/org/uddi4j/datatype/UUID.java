/*
 * Validates and stores a UUID key string in one of two accepted forms: a bare 36-character UUID
 * through setUUID, or a 41-character "uuid:"-prefixed key through setTModelUUID. Both setters trim
 * the input, ignore null and store an empty string as is. For any other input they check the shape
 * with checkUUID and store the lowercased text, so getUUID returns a single case. equals compares
 * the stored text case-insensitively.
 */
package org.uddi4j.datatype;

/**
 * UUID key class
 *
 * @see org.uddi4j.datatype.ServiceKey
 * @see org.uddi4j.datatype.TModelKey
 */
public class UUID {
   private String uuiddata = null;

   /**
    * A null argument returns without any change, so a key that was stored earlier is kept.
    */
   public void setUUID(String uuid_string) throws MalformedUUIDException {
      if (uuid_string == null) {
         return;
      }
      uuid_string = uuid_string.trim();
      char ch[] = uuid_string.toCharArray();
      if (ch.length == 0) {
         uuiddata = uuid_string;
         return;
      }
      // a bare UUID is 36 characters long
      if (ch.length != 36) {
         throw new MalformedUUIDException("Invalid UUID :" + uuid_string);
      }
      // An offset of 5 maps the prefixed positions onto the bare layout; for example, the first
      // dash moves from index 13 to 8, and the last group moves from 29–40 to 24–35.
      checkUUID(uuid_string, 5);

      uuiddata = uuid_string.toLowerCase();
   }

   public String getUUID() {
      return uuiddata;
   }

   private boolean checkAlphanumeric(char[] ch, int start, int end) {
      // Both bounds are inclusive, and only hexadecimal digits in either case pass.
      for (int count = start; count <= end; count++) {
         char c = ch[count];
         if ((c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f') ||
            (c >= '0' && c <= '9')) {
            continue;
         }
         return false;
      }
      return true;
   }

   public void setTModelUUID(String uuid_string) throws MalformedUUIDException {
      if (uuid_string == null) {
         return;
      }
      uuid_string = uuid_string.trim();
      char ch[] = uuid_string.toCharArray();
      if (ch.length == 0) {
         uuiddata = uuid_string;
         return;
      }
      // "uuid:" prefix followed by a 36 character UUID
      if (ch.length != 41) {
         throw new MalformedUUIDException("Invalid TModelUUID :" + uuid_string);
      }
      // The prefix is matched case-insensitively, so "UUID:" is accepted and then stored as
      // "uuid:".
      if (Character.toLowerCase(ch[0]) != 'u' ||
         Character.toLowerCase(ch[1]) != 'u' ||
         Character.toLowerCase(ch[2]) != 'i' ||
         Character.toLowerCase(ch[3]) != 'd' ||
         Character.toLowerCase(ch[4]) != ':') {
         throw new MalformedUUIDException("Invalid TModelUUID :" + uuid_string);
      }

      checkUUID(uuid_string, 0);
      uuiddata = uuid_string.toLowerCase();
   }

   public boolean equals(Object obj) {
      if (obj != null && obj instanceof UUID) {
         UUID _obj = (UUID) obj;
         // A null stored value never counts as equal, not even to another UUID whose value is also
         // null.
         if (uuiddata == null || _obj.getUUID() == null) {
            return false;
         } else if (uuiddata.equalsIgnoreCase(_obj.getUUID())) {
            return true;
         }
      }
      return false;
   }

   /**
    * Checks the hex digit groups and dashes of a UUID.
    * @param uuid_string uuid_string
    * @param idx offset subtracted from the positions of a "uuid:"-prefixed key
    * @throws MalformedUUIDException Thrown if the uuid is mal-formed
    */
   private void checkUUID(String uuid_string, int idx)
      throws MalformedUUIDException {
      char[] ch = uuid_string.toCharArray();
      // The check expects groups of 8, 4, 4, 4 and 12 hex digits with dashes at 13, 18, 23 and 28
      // in prefixed positions. The caller has already checked the length, so every index stays
      // inside the array.
      if (!checkAlphanumeric(ch, 5 - idx, 12 - idx)) {
         throw new MalformedUUIDException("Invalid UUID :" + uuid_string);
      }

      if (ch[13 - idx] != '-') {
         throw new MalformedUUIDException("Invalid UUID :" + uuid_string);
      }

      if (!checkAlphanumeric(ch, 14 - idx, 17 - idx)) {
         throw new MalformedUUIDException("Invalid UUID :" + uuid_string);
      }

      if (ch[18 - idx] != '-') {
         throw new MalformedUUIDException("Invalid UUID :" + uuid_string);
      }

      if (!checkAlphanumeric(ch, 19 - idx, 22 - idx)) {
         throw new MalformedUUIDException("Invalid UUID :" + uuid_string);
      }

      if (ch[23 - idx] != '-') {
         throw new MalformedUUIDException("Invalid UUID :" + uuid_string);
      }

      if (!checkAlphanumeric(ch, 24 - idx, 27 - idx)) {
         throw new MalformedUUIDException("Invalid UUID :" + uuid_string);
      }

      if (ch[28 - idx] != '-') {
         throw new MalformedUUIDException("Invalid UUID :" + uuid_string);
      }

      if (!checkAlphanumeric(ch, 29 - idx, 40 - idx)) {
         throw new MalformedUUIDException("Invalid UUID :" + uuid_string);
      }
   }
}
