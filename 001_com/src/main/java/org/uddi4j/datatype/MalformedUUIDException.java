package org.uddi4j.datatype;

import org.uddi4j.UDDIException;

/**
 * Exception used to indicate a bad UUID format.
 *
 */
public class MalformedUUIDException extends UDDIException {
   /**
    * MalformedUUIDException constructor.
    *
    * @param message String
    */
   public MalformedUUIDException(String message) {
      // Every malformed key is reported with error number 10210.
      super(10210, message);
   }
}
