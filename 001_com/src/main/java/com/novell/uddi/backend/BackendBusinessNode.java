package com.novell.uddi.backend;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class BackendBusinessNode extends BackendNode{
    
    private List contactDNs = new ArrayList();
    private List addressDNs = new ArrayList();
    /**
     * -1 means the count was never supplied; only the childCount constructor sets a real starting
     * value.
     */
    private int childCount=-1;
    
    public BackendBusinessNode(String rdn, List modsList) {
        // Both constructors pass 0 as the third argument to BackendNode.
        super(rdn, modsList,0);
    }

    public BackendBusinessNode(String rdn, int childCount) {
        super(rdn, null,0);
        this.childCount=childCount;
    }
    
    public List getAddressDNs (){
        return addressDNs;
    }

    public List getContactDNs (){
        return contactDNs;
    }

    /**
     * The list is stored as passed, not copied, so later changes by the caller show up here.
     */
    public void setAddressDNs (List addrDNList){
        addressDNs = addrDNList;
    }

    public void setContactDNs (List contactDNList){
        contactDNs = contactDNList;
    }

   /**
    *  Retrieves the dn's of the all the services under this business node
    * @return   List of strings - the dns of all the services.
    */
   public List getServiceDNList(){
      Enumeration e = children();
      // Only BackendServiceNode children are collected; projections and other kinds of child are
      // skipped, so the list may be shorter than getChildCount.
      final List serviceList = new ArrayList(getChildCount());
      while (e.hasMoreElements()) {
         BackendNode node = (BackendNode)e.nextElement();
         if (node instanceof BackendServiceNode) {
            serviceList.add(node.getDN());
         }
      }
      return serviceList;
   }
   
   /**
    *  Retrieves the dn's of the all the service projections under this business node
    * @return   List of strings - the dns of all the service projections.
    */
   public List getServiceProjectionList(){
      Enumeration e = children();
      final List serviceList = new ArrayList(getChildCount());
      while (e.hasMoreElements()) {
         BackendNode node = (BackendNode)e.nextElement();
         if (node instanceof BackendProjectionNode) {
            serviceList.add(node.getDN());
         }
      }
      return serviceList;
   }
   
   public int getChildObjectsCount(){
       return childCount;
   }
   
   /**
    * This counter is kept apart from the real children list; incrementing it adds no node.
    */
   public void incChildObjectsCount(){
       childCount++;
   }
   
   /**
    * Lowers childCount even when child was not in the list, so the counter can drift from the
    * actual children or go below -1.
    */
   public void remove(BackendNode child){
       children.remove(child);
        childCount--;
   }
}
