/*
 * Pairs an integer operation code with its argument array. The constants are grouped in tens by
 * kind: create is 0–3, modify is 10–13, delete is 21–23, move is 31–32 and projection changes are
 * 40–42. Within a group the last digit matches the target: entity, service, binding, tModel. No
 * delete-entity code 20 is defined.
 */
package com.novell.uddi.server;

/**
 * BackendCommand holds a single backend primitive operation together with its
 * parameters.
 */
public class BackendCommand {
  int             primitive;
  /**
   * Arguments for the operation. The constructor stores the caller's array reference as is, so
   * later changes to that array show here.
   */
  Object[]        parameters;

  /**
   * Package-private, so only code in this package can build commands.
   */
  BackendCommand(int primitive, Object[] parameters) {
      this.primitive = primitive;
      this.parameters = parameters;
  }
  //
  // primitive functions
  //
  public static final int  OP_CREATE_ENTITY             = 0;
  public static final int  OP_CREATE_SERVICE            = 1;
  public static final int  OP_CREATE_BINDING            = 2;
  public static final int  OP_CREATE_TMODEL             = 3;

  public static final int  OP_MODIFY_ENTITY             = 10;
  public static final int  OP_MODIFY_SERVICE            = 11;
  public static final int  OP_MODIFY_BINDING            = 12;
  public static final int  OP_MODIFY_TMODEL             = 13;

  public static final int  OP_DELETE_SERVICE            = 21;
  public static final int  OP_DELETE_BINDING            = 22;
  public static final int  OP_DELETE_TMODEL             = 23;

  public static final int  OP_MOVE_SERVICE             = 31;
  public static final int  OP_MOVE_BINDING             = 32;

  public static final int  OP_ADD_PROJECTION            = 40;
  public static final int  OP_DELETE_PROJECTION         = 41;
  public static final int  OP_MODIFY_PROJECTION         = 42;

}
