package com.novell.uddi.backend;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * The nodes in the internal tree used to hold information about the bindings 
 * for a BusinessService
 */

public class BackendServiceNode extends BackendNode {
  
  // the number of child nodes that are real bindings in the directory, if -1
  // that means that the node is not a "virtual" node, but an actual entry in the
  // directory representing a service.
  private int childCount = -1;
  /**
   * Set by callers when the service is already in its final place under the business entity.
   */
  private boolean isMoved = false;
  
  /**
   * Constructs a service node using the specified name and objectEntry
   * 
   * @param name the DN of the entry
   * @param objectEntry the Entry from the directory
   */
  public BackendServiceNode(String name, List objectEntry) {
    super(name, objectEntry, 1);
  }

  /**
   * Constructs a "virtual" service node using the specified name and number of satisfying
   * binding search results;
   * 
   * @param name the DN of the entry
   * @param count the number of satisfyingServices
   */
  public BackendServiceNode(String name, int count) {
    super(name, null, 1);
    // A virtual node records how many bindings matched, and this number can be larger than the
    // number of child nodes actually attached.
    childCount = count;
  }
  
  /**
   * Returns a List of DNs for the binding templates that are children of this node.
   * @return the List of DNs of the child binding nodes
   */
  public List getBindingDNList() {
    Enumeration e = children();
    // The child count is only a size hint for the list; the list gets one DN per child in child
    // order.
    List dnList = new ArrayList(getChildCount());
    while (e.hasMoreElements()) {
      BackendNode node = (BackendNode)e.nextElement();
      dnList.add(node.getDN());
    }
    return dnList;
  }

  /**
   * Gets the number of children   
   * @return the count of satisfying binding nodes for this service, could be larger than the size 
   * of the getBindingDNList
   */
  public int getChildObjectsCount() {
    // Returns -1 for a node built from a real directory entry unless the count has been
    // incremented since.
    return childCount;
  }
  
  /**
   * Increments the number of children
   */
  public void incChildObjectsCount() {
    // On a node built from a directory entry the count starts at -1, so the first increment brings
    // it to 0.
    childCount++;
  }
  
  /**
   * Removes the specified node from the list of children.
   * @param serviceNode A BackendNode representing the binding template to remove.
   */
  public void remove(BackendNode serviceNode) {
    children.remove(serviceNode);
    // The counter goes down even if the node was not a child, so it can drift from the real number
    // of children.
    childCount--;
  }
  
  /**
   * Sets the 'isMoved' attribute.
   * @param isMoved boolean - true if this BusinessService is in the final
   * position under the BusinessEntity, false otherwise.
   */
  public void setIsMoved(boolean isMoved) {
    this.isMoved = isMoved;
  }
  
  /**
   * Returns this BusinessService's 'isMoved' attribute.
   * @return boolean - the value of 'isMoved'
   */
  public boolean getIsMoved() {
    return this.isMoved;
  }
}
