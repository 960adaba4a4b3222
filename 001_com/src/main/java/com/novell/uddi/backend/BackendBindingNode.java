package com.novell.uddi.backend;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * This is a backend node object for Node representing bindings within the UDDI tree
 */
public class BackendBindingNode extends BackendNode {
    
    /**
     * Starts false and changes only through setIsMoved.
     */
    private boolean isMoved = false; 
    
    public BackendBindingNode(String rdn, List modsList) {
        // The third argument is passed through to BackendNode unchanged; this class always
        // supplies 2.
        super(rdn, modsList, 2);
    }
    
   /**
    * - Gets the list of the Distinguished Names (dn's) of all children
    *   tModelInstanceInfo elements
    * @return  a list of children dn's
    */
   public List getTMInfoDNList(){
      Enumeration e = children();
      List tmInfoList = new ArrayList(getChildCount());
      while (e.hasMoreElements()) {
         tmInfoList.add(((BackendNode)e.nextElement()).getDN());
      }
      return tmInfoList;
   }
   
   public void setIsMoved(boolean val) {
       isMoved = val;
   }
   
   public boolean getIsMoved (){
       return isMoved;
   }

}
