package com.novell.nps.sdk.ldap;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class that represents a pTree schema. pTree schemas all based on RFC 2252.
 *
 */
public class pTreeSchema implements Serializable{

    /**
     * The DN of this schema.
     */
    private String dn = "";

    public void setDN(String d){
      dn=d;
    }

    /**
     * Returns the DN of this schema.
     */
    public String getDN(){
      return dn;
    }

    /**
     * Table of objectClasses. The key is the lower-cased objectClass name and the data
     * is objectClass
     */
    private Hashtable objectClasses=new Hashtable();

    /**
     * Table of attributeTypes. The key is the lower-cased attributeType name and the data
     * is attributeType
     */
    private Hashtable attributeTypes=new Hashtable();

    /**
     * Table of matchingRule.
     */
    private Hashtable matchingRules=new Hashtable();

    /**
     * Table of matchingRuleUseDescription.
     */
    private Hashtable matchingRuleUse=new Hashtable();

    /**
     * Table of ldapSyntax.
    */
    private Hashtable ldapSyntaxes=new Hashtable();

    /**
     * Adds a pTree schema attribute and value.
     * <br> For example:<br>
     * <code>
     * pTreeSchema ps = new pTreeSchema();<br>
     * ps.addSchemaValue("objectClasses","( 2.5.6.6 NAME 'person' DESC 'RFC2256: a person' SUP top STRUCTURAL MUST ( sn $ cn ) MAY ( userPassword $ telephoneNumber $ seeAlso $ description ) )");
     * </code>
     * Unrecognized types are ignored.
     * @param type  The pTree attribute type (objectClasses, attributeTypes, etc.)
     * @param value The value for the specified attribute
     */
    public void addSchemaValue(String type, String value){

      if ( type.equals("objectClasses") ) {
          objectClass oc = new objectClass();
          oc.parse(value);
          // The same objectClass instance is stored once under each of its NAMEs, lower-cased, so
          // its name field ends up holding the last NAME. A value with no NAME adds nothing to the
          // table.
          for ( int k=0; k < oc.extNames.size(); k++ ) {
              String name = (String)oc.extNames.elementAt( k );
              oc.name = name;
              objectClasses.put(oc.name.toLowerCase(),oc);
          }
      }

      if ( type.equals("attributeTypes") ) {
        attributeType at = new attributeType();
        at.parse(value);
        // As with objectClasses, one attributeType instance is shared under every NAME key, and
        // its name ends up as the last NAME listed.
        for ( int k=0; k < at.extNames.size(); k++ ) {
            String name = (String)at.extNames.elementAt( k );
            at.name = name;
            attributeTypes.put(at.name.toLowerCase(),at);
        }
      }

      if ( type.equals("matchingRules") ) {
        matchingRule mr=new matchingRule();
        mr.parse(value);
        // elementAt(0) needs at least one NAME in the value. Without one it throws
        // ArrayIndexOutOfBoundsException and nothing is stored.
        mr.name = ((String)mr.extNames.elementAt(0));
        // Matching rules are keyed by numericoid rather than by name. A later value with the same
        // OID replaces the earlier one.
        matchingRules.put(mr.numericoid, mr);
      }

      if ( type.equals("matchingRuleUse") ) {
        matchingRuleUseDescription mru=new matchingRuleUseDescription();
        mru.parse(value);
        mru.name = ((String)mru.extNames.elementAt(0));
        matchingRuleUse.put(mru.numericoid, mru);
      }

      if ( type.equals("ldapSyntaxes") ) {
        ldapSyntax ls = new ldapSyntax();
        ls.parse(value);
        // Syntaxes are keyed by numericoid too. Their NAME tokens are never read.
        ldapSyntaxes.put( ls.numericoid, ls );
      }
    }

    /**
     * Fills the schema with the passed in pTree object information.
     * @param to The object of type "subschema"
     */
    public void init(pTreeObject to){

      Hashtable h = to.getAttributes();

      Iterator it = h.keySet().iterator();
      // The loop is bounded by the table size and uses its own iterator, so the attribute table
      // must not change while schema values are added.
      for(int i=0; i < h.size(); i++){
        pTreeAttribute a = (pTreeAttribute)h.get(it.next());
        pTreeValue[] values = a.getValues();
        for(int j=0; j < values.length; j++){
          addSchemaValue(a.getName(),values[j].getTranslatedValue(a.getType(),a.getName()));
        }
      }
    }

    /**
     * Clears all schema data.
     */
    public void clearSchema(){
      objectClasses.clear();
      attributeTypes.clear();
      matchingRules.clear();
      matchingRuleUse.clear();
      ldapSyntaxes.clear();
    }

    /**
     * Searches for super classes and adds entries to the passed vector.
     * @param oc The object class to find the superclasses of
     * @param sups The vector to add entries to
     */
    public void getSuptypes(String oc, Vector sups){
        // Lookup is case-insensitive. An unknown class or an empty SUP list ends the recursion.
        // The result keeps duplicates when classes share an ancestor, and a SUP cycle would
        // recurse without end.
        objectClass temp = (objectClass)objectClasses.get(oc.toLowerCase());
        if(temp == null){
          return;
        }
        else{
          if(temp.sup == null){
            return;
          }
          else{
            sups.addAll(temp.sup);
            for(int i=0; i < temp.sup.size(); i++){
              getSuptypes(((String)temp.sup.elementAt(i)),sups);
            }
          }
        }
    }

    /**
     * Returns all the attributes that sub the passed in attribute.<br>
     * For example if you pass in 'name', you might get returned a vector with
     * cn, o, ou.
     * @param attribute The parent attribute of which you want subtypes
     * @return A vector containing all the attributes that subtype the
     *      attribute passed in.
     */
    public Vector getSubtypes(String attribute){
        Vector subtypes = new Vector();

        // Each attribute type appears once per NAME key, so a subtype with two names is added
        // twice, both times under its last name. SUP names are compared with case-sensitive
        // equals.
        Set s = attributeTypes.keySet();
        Iterator it = s.iterator();
        while(it.hasNext()){
          String key = (String)it.next();
          attributeType at = (attributeType)attributeTypes.get(key.toLowerCase());
          for(int i=0; i < at.sup.size();i++){
            String ssup = (String)at.sup.elementAt(i);
            /** need to add something here to see if they are
                a superset of this one too */
            if(ssup.equals(attribute))
                subtypes.addElement(at.name);
          }
        }
        return subtypes;
    }

    /**
     * Gets the Syntax oid for attribute type provided.
     * @param attribute The attribute type you want the syntax for.
     * @return the oid of the syntax of the attribute
     */
    public String getAttributeSyntax(String attribute){
        // This OID is returned for an unknown attribute or one parsed without SYNTAX.
        String res = "1.3.6.1.4.1.1466.115.121.1.3";
        attributeType at = (attributeType)attributeTypes.get(attribute.toLowerCase());
        if(at != null)
          if(at.syntax != null)
            res = at.syntax;
        return res;
    }

    /**
     * Gets the attribute names with the specified Syntax oid.
     * @param syntax The syntax oid to search for.
     * @return A vector of attribute types with the specified syntax
     */
    public Vector getAttributesWithSyntax(String syntax){
      Vector attributes = new Vector();

      // An attribute type with several names matches once per key, so its last name can appear
      // more than once.
      Iterator it = attributeTypes.keySet().iterator();
      while(it.hasNext()){
        attributeType at = (attributeType)attributeTypes.get(it.next());
        if(at.syntax != null){
          if(at.syntax.equals(syntax)){
            attributes.addElement(at.name);
          }
        }
      }
      return attributes;
    }

    /**
     * Gets the attribute names with any of the specified Syntax oids.
     * @param syntaxes The syntax oids to search for.
     * @return A vector of attribute types with any of the specified syntaxes
     */
    public Vector getAttributesWithSyntaxes(String[] syntaxes){
      Vector attributes = new Vector();

      for(int i=0; i < syntaxes.length; i++){
        Vector sattributes = getAttributesWithSyntax(syntaxes[i]);
        // Results are appended per syntax without removing duplicates.
        attributes.addAll(sattributes);
      }
      return attributes;
    }

    /**
     * Checks to see if an object can be added to the schema
     * @param to the object to check against the schema.
     * <br>
     * <br>The following error codes are used:
     * <br>065 - Object Class Violation
     * @return 0 -- On Success<br>
     * 		065 - Object Class Violation
     *
     */
    public int checkAddedObject(pTreeObject to){
      // 65 is the only failure code returned here.
      int rcode = 0; // == OK

      Vector mustHave=new Vector();
      Vector mayHave=new Vector();

      // An object with no objectClass attribute fails at once.
      pTreeAttribute ota=to.getAttribute("objectClass");
      if(ota == null){
        return 65;
      }

      pTreeValue[] values=ota.getValues();

      for(int i=0; i < values.length; i++){
          String oclass=values[i].getTranslatedValue(ota.getType(),ota.getName());
          // Every listed class must be known to the schema. The first unknown one returns 65.
          objectClass oc=(objectClass)objectClasses.get(oclass.toLowerCase());
          if(oc == null){
            return 65;
          }
          // MUST and MAY lists from all classes are concatenated, and any duplicates are kept.
          mustHave.addAll(oc.must);
          mayHave.addAll(oc.may);
      }

      Hashtable attrs = to.getAttributes();
      Iterator it = attrs.keySet().iterator();
      boolean ok;
      while(it.hasNext()){
        ok = false;
        pTreeAttribute ta = (pTreeAttribute)attrs.get(it.next());
        // Matched entries are removed from mustHave, so whatever is left afterwards counts as
        // missing.
        for(int i=0; i < mustHave.size(); i++){
          {
            String mh = (String)mustHave.elementAt(i);
            if(ta.getName().equalsIgnoreCase(mh)){
              ok = true;
              // we have this attr
              mustHave.remove(i--);
            }
          }
        }
        if(!ok){
          for(int i=0; i < mayHave.size(); i++){
            {
              String mh = (String)mayHave.elementAt(i);
              if(ta.getName().equalsIgnoreCase(mh)){
                ok = true;
                break;
              }
            }
          }
        }
                // Some attributes are not in schema (object class and ACL)
                if ( ta.getName().equalsIgnoreCase( "objectClass" )
	          || ta.getName().equalsIgnoreCase( "structuralObjectClass" )
	          || ta.getName().equalsIgnoreCase( "ACL" ))
	        {
	           ok=true;
	        }
        // Any attribute that is in no MUST or MAY list and is not one of the three exempt names
        // rejects the object straight away.
        if(!ok)
          return 65;
      }

      // A single missing must attribute may be the naming attribute of the DN
      if(mustHave.size() == 1){
        // Only the text before the first comma is used as the naming component. For
        // "cn=Bob,o=Org", at becomes "cn" and va becomes "Bob". A DN with no comma is its own
        // naming component.
        String dn = to.getDN();
        String at = dn;
        String va = null;
        int index = dn.indexOf(",");
        if(index != -1){
          at = dn.substring(0,index);
        }
        if(at != null){
          index = at.indexOf("=");
          if(index != -1){
            va = at.substring(index+1);
            at = at.substring(0,index);
            pTreeAttribute ta = new pTreeAttribute();
            ta.setName(at);
            // Encoded as UTF-8, as pTreeValue stores text.
            ta.addValue(new pTreeValue(va.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            String mh = (String)mustHave.elementAt(0);
            // The naming attribute is compared to the missing MUST name ignoring case.
            if(at.equalsIgnoreCase(mh)){
              mustHave.remove(0);
            }
            // The naming attribute is added to the passed object even when it does not match the
            // missing MUST name, so this check modifies its argument.
            to.addAttribute(ta);
          }
        }
      }
      // Any MUST attribute still unmatched makes the object fail.
      if(mustHave.size() != 0)
        return 65;
      return rcode;
    }

    /**
     * Checks to see if an object is allowed to contain the specified attribute
     * @param object The object to check against
     * @param attribute The attribute to check for
     * @return true if the object is allowed to have the attribute, false otherwise
     */
    public boolean mayObjectContainAttribute(String object,String attribute){
      Vector may = getObjectMay(object);
      boolean ok = false;
      for(int i=0; i < may.size(); i++){
        String ma = (String)may.elementAt(i);
        if(ma.equalsIgnoreCase(attribute)){
          ok = true;
          break;
        }
      }
      return ok;
    }

    /**
     * Checks to see if an object must have the specified attribute
     * @param object The object to check against
     * @param attribute The attribute to check for
     * @return true if the object must have the attribute, false otherwise
     */
    public boolean mustObjectContainAttribute(String object,String attribute){
      Vector must = getObjectMust(object);
      boolean ok = false;
      for(int i=0; i < must.size(); i++){
        String mu = (String)must.elementAt(i);
        if(mu.equalsIgnoreCase(attribute)){
          ok = true;
          break;
        }
      }
      return ok;
    }

    /**
     * Gets the String version of the equality rule.
     * @param attribute The attribute to get the equality rule for.
     * @return The string version of the rule for the specified
     * 		attribute or null if the attribute is unknown.
     */
    public String getAttributeEqualityRule(String attribute){
      String rval = null;
      attributeType at = (attributeType)attributeTypes.get(attribute.toLowerCase());
      if(at != null){
        rval = at.equality;
      }
      return rval;
    }

    /**
     * Gets the String version of the substring rule.
     * @param attribute The attribute to get the substring rule for.
     * @return The string version of the rule for the specified
     * 		attribute or null if the attribute is unknown.
     */
    public String getAttributeSubstringRule(String attribute){
      String rval = null;
      attributeType at = (attributeType)attributeTypes.get(attribute.toLowerCase());
      if(at != null){
        rval = at.substr;
      }
      return rval;
    }

    /**
     * Gets the String version of the Ordering rule.
     * @param attribute The attribute to get the Ordering rule for.
     * @return The string version of the rule for the specified
     * 		attribute or null if the attribute is unknown.
     */
    public String getAttributeOrderingRule(String attribute){
      String rval = null;
      attributeType at = (attributeType)attributeTypes.get(attribute.toLowerCase());
      if(at != null){
        rval = at.ordering;
      }
      return rval;
    }

    /**
     * Checks to see if an object class is structural
     * @param object The object to check against
     * @return true if the object is of type structural, false otherwise.
     */
    public boolean isStructural(String object){
      objectClass oc = (objectClass)objectClasses.get(object.toLowerCase());
      if(oc == null){
        return false;
      }
      // A class parsed with no kind keyword keeps the STRUCTURAL default.
      if(oc.type == oc.STRUCTURAL)
        return true;
      return false;
    }

    /**
     * Gets the must have attributes for an object.
     * @param object The object to check against
     * @return Vector of attributes
     */
    public Vector getObjectMust(String object){
      Vector rval;
      objectClass oc = (objectClass)objectClasses.get(object.toLowerCase());
      if(oc != null){
          // The stored Vector itself is returned, so changing it changes the schema. Unknown
          // classes get a fresh empty Vector.
          rval = oc.must;
      }
      else{
        rval = new Vector();
      }
      return rval;
    }

    /**
     * Gets the may have attributes for an object.
     * @param object The object to check against
     * @return Vector of attributes
     */
    public Vector getObjectMay(String object){
      Vector rval;
      objectClass oc = (objectClass)objectClasses.get(object.toLowerCase());
      if(oc != null){
          // The stored Vector itself is returned here as well.
          rval = oc.may;
      }
      else{
        rval = new Vector();
      }
      return rval;
    }

    // static functions used by the individual schema type classes
    private static void parseOids(StringTokenizer st,Vector cont){
       // Accepts either a single token or "( a $ b )". StringTokenizer splits only on whitespace,
       // so the parentheses and '$' must be separate tokens, and a missing ")" throws
       // NoSuchElementException.
       String token = st.nextToken();
       if(token.equals("(")){

         token=st.nextToken();
         while( ! token.equals(")")){
             if(!token.equals("$")){
               cont.addElement(token);
             }
             token=st.nextToken();
         }
       }
       else{
         cont.addElement(token);
       }
    }
    private static void parseQdesc(StringTokenizer st,Vector names){
       String token = st.nextToken();
       if(token.equals("(")){
         token=st.nextToken();
         while( ! token.equals(")")){
            // The first and last characters are dropped as quotes, so "'cn'" becomes "cn". A
            // one-character token throws StringIndexOutOfBoundsException.
            names.addElement(token.substring(1,token.length()-1));
            token=st.nextToken();
         }
       }
       else{
         names.addElement(token.substring(1,token.length()-1));
       }
    }

    /**
     * For tag MUST, [sn, cn] gives " MUST ( sn $ cn )", while [sn] gives " MUST sn ". An empty
     * list gives "".
     */
    private static String makeOidsString(String tag, Vector cont){
      String output="";
      if(cont.size() > 0){
        output+=(" "+tag+" ");
        if(cont.size() > 1){
          output+="( ";
        }
        for(int i=0; i < cont.size(); i++){
            output+=((String)cont.elementAt(i)+" ");
            if((cont.size()>1)&&((i+1)!=cont.size()))
              output+="$ ";
        }
        if(cont.size() > 1){
          output+=")";
        }
      }
      return output;
    }

    /**
     * ["cn","commonName"] gives " NAME ( 'cn' 'commonName' ) ", while ["cn"] gives " NAME 'cn' ".
     */
    private static String makeQdescString(Vector names){
      String output="";
      if(names.size() > 0){
        output+=(" NAME ");
        if(names.size() > 1){
          output+="( ";
        }
        for(int i=0; i < names.size(); i++){
            output+=("'"+((String)names.elementAt(i))+"' ");
        }
        if(names.size() > 1){
          output+=")";
        }
      }
      return output;
    }

// INTERNAL CLASSES TO STORE SCHEMA DATA
    private class objectClass implements Serializable{
      /**
       * These kind codes are instance fields, and type is compared against them.
       */
      public int ABSTRACT=0;
      public int STRUCTURAL=1;
      public int AUXILIARY=2;

      public String numericoid=null;
      public String name=null;
      public String desc=null;
      public boolean obsolete=false;
      public Vector sup=new Vector();
      public int type=STRUCTURAL;
      public Vector must=new Vector();
      public Vector may=new Vector();
      public Vector extNames=new Vector();

      public void parse(String data){

                String token;

    	        // Tokens are split on whitespace only. DESC therefore reads just the next word,
    	        // and the words after it are checked as keywords.
    	        StringTokenizer st = new StringTokenizer(data);

    	        // first token is '('
    	        token = st.nextToken();
                // assume it is
                // get numericoid
                numericoid = st.nextToken();
                while(st.hasMoreTokens()){
                  token = st.nextToken();
                  if(token.equals("NAME")){
                    pTreeSchema.parseQdesc(st,extNames);
                  }
                  if(token.equals("DESC")){
                    String t = st.nextToken();
                    // Only the first character is dropped here, so "'RFC2256:" becomes "RFC2256:".
                    desc = t.substring(1,t.length());
                  }
                  if(token.equals("OBSOLETE")){
                    obsolete = true;
                  }
                  if(token.equals("SUP")){
                    pTreeSchema.parseOids(st,sup);
                  }
                  if(token.equals("ABSTRACT")){
                    type = ABSTRACT;
                  }
                  if(token.equals("STRUCTURAL")){
                    type = STRUCTURAL;
                  }
                  if(token.equals("AUXILIARY")){
                    type = AUXILIARY;
                  }
                  if(token.equals("MUST")){
                    pTreeSchema.parseOids(st,must);
                  }
                  if(token.equals("MAY")){
                    pTreeSchema.parseOids(st,may);
                  }
                }
              }

      public String toString(){

        String output="( "+numericoid;
        // NAME is written only when name is set, which addSchemaValue does for each NAME it
        // stores.
        if(name != null){
          output+=pTreeSchema.makeQdescString(extNames);
        }
        if(desc != null){
          output+=(" DESC '"+desc+"'");
        }
        if(obsolete == true){
          output+=" OBSOLETE";
        }
        output+=pTreeSchema.makeOidsString("SUP",sup);
        if(type == ABSTRACT){
          output+=" ABSTRACT";
        }
        if(type == STRUCTURAL){
          output+=" STRUCTURAL";
        }
        if(type == AUXILIARY){
          output+=" AUXILIARY";
        }
        output+=pTreeSchema.makeOidsString("MUST",must);
        output+=pTreeSchema.makeOidsString("MAY",may);
        output+=" )";
        return output;
      }
    }

    private class attributeType implements Serializable{
      public int SINGLE_VALUE=0;
      public int MULTI_VALUED=1;
      public int USERAPPLICATIONS=0;
      public int DIRECTORYOPERATION=1;
      public int DISTRIBUTEDOPERATION=2;
      public int DSAOPERATION=3;

      public String numericoid=null;
      public String name=null;
      public String desc=null;
      public boolean obsolete=false;
      public Vector sup=new Vector();
      public String equality=null;
      public String ordering=null;
      public String substr=null;
      public String syntax=null;
      /**
       * A type is multi-valued unless SINGLE-VALUE appears.
       */
      public int type=MULTI_VALUED;
      public boolean collective=false;
      public boolean modifiable=true;
      public int usage=USERAPPLICATIONS;
      public Vector extNames=new Vector();

      public void parse(String data){

                String token;

    	        StringTokenizer st = new StringTokenizer(data);

    	        // first token is '('
    	        token = st.nextToken();
                // assume it is
                // get numericoid
                numericoid = st.nextToken();
                while(st.hasMoreTokens()){
                  token = st.nextToken();
                  if(token.equals("NAME")){
                    pTreeSchema.parseQdesc(st,extNames);
                  }
                  if(token.equals("DESC")){
                    String t = st.nextToken();
                    // Both end characters are dropped, so "'RFC2256:" becomes "RFC2256".
                    desc = t.substring(1,t.length()-1);
                  }
                  if(token.equals("OBSOLETE")){
                    obsolete = true;
                  }
                  if(token.equals("SUP")){
                    pTreeSchema.parseOids(st,sup);
                  }
                  if(token.equals("EQUALITY")){
                    equality = st.nextToken();
                  }
                  if(token.equals("ORDERING")){
                    ordering = st.nextToken();
                  }
                  if(token.equals("SUBSTR")){
                    substr = st.nextToken();
                  }
                  if(token.equals("SYNTAX")){
                    syntax = st.nextToken();
                  }
                  if(token.equals("SINGLE-VALUE")){
                    type = SINGLE_VALUE;
                  }
                  if(token.equals("COLLECTIVE")){
                    collective = true;
                  }
                  if(token.equals("NO-USER-MODIFICATION")){
                    modifiable = false;
                  }
                  if(token.equals("USAGE")){
                    // An unrecognised usage word leaves usage unchanged.
                    token = st.nextToken();
                    if(token.equals("userApplications")){
                      usage = USERAPPLICATIONS;
                    }
                    if(token.equals("directoryOperation")){
                      usage = DIRECTORYOPERATION;
                    }
                    if(token.equals("distributedOperation")){
                      usage = DISTRIBUTEDOPERATION;
                    }
                    if(token.equals("dSAOperation")){
                      usage = DSAOPERATION;
                    }
                  }
                }
              }

      public String toString(){

        String output="( "+numericoid;
        if(name != null){
          output+=pTreeSchema.makeQdescString(extNames);
        }
        if(desc != null){
          output+=(" DESC '"+desc+"'");
        }
        if(obsolete == true){
          output+=" OBSOLETE";
        }
        output+=pTreeSchema.makeOidsString("SUP",sup);
          if(equality != null){
            output+=(" EQUALITY "+equality);
          }
          if(ordering != null){
            output+=(" ORDERING "+ordering);
          }
          if(substr != null){
            output+=(" SUBSTR "+substr);
          }
          if(syntax != null){
            output+=(" SYNTAX "+syntax);
          }
          if(type == SINGLE_VALUE){
            output+=(" SINGLE-VALUE");
          }
          if(collective == true){
              output+=" COLLECTIVE";
          }
          if(modifiable == false){
            output+=" NO-USER-MODIFICATION";
          }
          // The default userApplications usage is not written out.
          if(usage != USERAPPLICATIONS){
            output+=" USAGE";
            if(usage == DIRECTORYOPERATION){
              output+=(" directoryOperation");
            }
            if(usage == DISTRIBUTEDOPERATION){
              output+=(" distributedOperation");
            }
            if(usage == DSAOPERATION){
              output+=(" dSAOperation");
            }
          }
        output+=" )";

        return output;
      }

    }

    private class matchingRule implements Serializable{
      public String numericoid=null;
      public String name=null;
      public String desc=null;
      public boolean obsolete=false;
      public String syntax=null;
      public Vector extNames=new Vector();

      public void parse(String data){
        matchingRule mr = new matchingRule();

        String token;

        StringTokenizer st = new StringTokenizer(data);

        // first token is '('
        token = st.nextToken();
        // assume it is
        // get numericoid
        numericoid = st.nextToken();
        while(st.hasMoreTokens()){
          token = st.nextToken();
          if(token.equals("NAME")){
            pTreeSchema.parseQdesc(st,extNames);
          }
          if(token.equals("DESC")){
            String t = st.nextToken();
            desc = t.substring(1,t.length()-1);
          }
          if(token.equals("OBSOLETE")){
            obsolete = true;
          }
          if(token.equals("SYNTAX")){
            syntax = st.nextToken();
          }
        }
      }

      public String toString(){

        String output="( "+numericoid;
        if(name != null){
          output+=pTreeSchema.makeQdescString(extNames);
        }
        if(desc != null){
          output+=(" DESC '"+desc+"'");
        }
        if(obsolete == true){
          output+=" OBSOLETE";
        }
        if(syntax != null){
          output+=(" SYNTAX "+syntax);
        }
        output+=" )";
        return output;
      }
    }

    private class matchingRuleUseDescription implements Serializable{
      public String numericoid=null;
      public String name=null;
      public String desc=null;
      public boolean obsolete=false;
      public Vector applies=new Vector();
      public Vector extNames=new Vector();

      public void parse(String data){

        matchingRuleUseDescription mr = new matchingRuleUseDescription();

        String token;

        StringTokenizer st = new StringTokenizer(data);

        // first token is '('
        token = st.nextToken();
        // assume it is
        // get numericoid
        numericoid = st.nextToken();
        while(st.hasMoreTokens()){
          token = st.nextToken();
          if(token.equals("NAME")){
            pTreeSchema.parseQdesc(st,extNames);
          }
          if(token.equals("DESC")){
            String t = st.nextToken();
            desc = t.substring(1,t.length()-1);
          }
          if(token.equals("OBSOLETE")){
            obsolete = true;
          }
          if(token.equals("APPLIES")){
            pTreeSchema.parseOids(st,applies);
          }
        }
      }

      public String toString(){

        String output="( "+numericoid;
        if(name != null){
          output+=pTreeSchema.makeQdescString(extNames);
        }
        if(desc != null){
          output+=(" DESC '"+desc+"'");
        }
        if(obsolete == true){
          output+=" OBSOLETE";
        }
        output+=pTreeSchema.makeOidsString("APPLIES",applies);
        output+=" )";
        return output;
      }
    }

    private class ldapSyntax implements Serializable{

      public String numericoid=null;
      public String desc=null;

      public void parse(String data){

        ldapSyntax mr = new ldapSyntax();

        String token;

        StringTokenizer st = new StringTokenizer(data);

    	// first token is '('
    	token = st.nextToken();
        // assume it is
        // get numericoid
        numericoid = st.nextToken();
        while(st.hasMoreTokens()){
          token = st.nextToken();
          if(token.equals("DESC")){
            String t = st.nextToken();
            desc = t.substring(1,t.length()-1);
          }
        }

      }

      public String toString(){

        String output="( "+numericoid;
        if(desc != null){
          output+=(" DESC '"+desc+"'");
        }
        output+=" )";
        return output;
      }
    }

    public String toString(){
        String output = "Schema\n";

        output+="objectClasses\n";
        // Map entries print as key=value, and a class stored under several names prints once per
        // name.
        Iterator it = objectClasses.entrySet().iterator();
        while(it.hasNext()){
            output+=("  "+it.next().toString()+"\n");
        }
        output+="attributeTypes\n";
        it = attributeTypes.entrySet().iterator();
        while(it.hasNext()){
          output+=("  "+it.next().toString()+"\n");
        }
        output+="matchingRules\n";
        it = matchingRules.entrySet().iterator();
        while(it.hasNext()){
          output+=("  "+it.next().toString()+"\n");
        }
        output+="matchingRuleUse\n";
        it = matchingRuleUse.entrySet().iterator();
        while(it.hasNext()){
          output+=("  "+it.next().toString()+"\n");
        }
        output+="ldapSyntaxes\n";
        it = ldapSyntaxes.entrySet().iterator();
        while(it.hasNext()){
          output+=("  "+it.next().toString()+"\n");
        }

        return output;
    }

    }
