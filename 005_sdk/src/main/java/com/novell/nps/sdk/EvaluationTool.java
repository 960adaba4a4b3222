package com.novell.nps.sdk;

/**
 * The EvaluationTool class is the main() class that is executed from the
 * command line.  It sets up a GadgetRunner with the evaluation settings,
 * which parses the command-line options, loads up the server's tree
 * structure, and starts the server.
 */
public class EvaluationTool {

  /**
   * These instance fields are never read; main copies the same values onto a GadgetRunner, so a
   * settings change has to be made there.
   */
  public String configFile = "TreeData.xml";    // name of the configuration file
  public boolean noTomcat = false;              // turn off all tomcat processes
  public boolean output = true;                // print output to console (debugging)
  public boolean debug = false;                   // print debugging information
  public boolean checkSchema = false;             // verify schema entries
  public boolean translateIn = false;             // translate entry attributes when reading in
  public boolean translateOut = false;            // translate entry attributes when writing out
  public boolean saveAlways = false;              // always save the tree in all circumstances
  public boolean encryptIn = false;               // read in an encrypted file
  public boolean encryptOut = false;              // write the information out encrypted.
  public boolean showLdapSentRecv = true;         // show the number of ldap packets sent and received
  public boolean checkInOutSame = false;          // attempt to read in and write out encryption/translation scheme files
  public boolean showHelp = true;                 // when -? or -help is seen, print the command-line arguments
  public static String ERROR_TITLE = "Evaluation Tool - Error Starting";  //set the munged string for the banner title 
  public static String READY_TITLE = "Evaluation Tool - Ready";            //set the munged string for the banner title
  public static String LOADING_TITLE = "Evaluation Tool - Loading";         //set the munged string for the banner title 
  public static String CURR_TITLE = LOADING_TITLE;         //variable to keep the current value of the title for use later by the perfmetric printer

  public static void main(String[] args) {
    // apply the evaluation settings to the runner
    GadgetRunner et = new GadgetRunner();
    // Each of these assignments overrides a GadgetRunner default before startMain runs, so
    // command-line options parsed later still take precedence.
    et.configFile = "TreeData.xml";
    et.noTomcat = false;
    et.output = true;
    et.debug = false;
    et.checkSchema = false;
    et.translateIn = false;
    et.translateOut = false;
    et.saveAlways = false;
    et.encryptIn = false;
    et.encryptOut = false;
    et.showLdapSentRecv = true;
    et.checkInOutSame = false;
    et.showHelp = true;
    // The titles are static on GadgetRunner, so these assignments change the banner for every
    // GadgetRunner in the JVM.
    GadgetRunner.ERROR_TITLE = "Evaluation Tool - Error Starting";
    GadgetRunner.READY_TITLE = "Evaluation Tool - Ready";
    GadgetRunner.LOADING_TITLE = "Evaluation Tool - Loading";
    // LOADING_TITLE here resolves to this class's field, which holds the same text assigned just
    // above.
    GadgetRunner.CURR_TITLE = LOADING_TITLE;
    // actionPerformed shuts down only when the command string equals ButtonText, so this must be
    // set before buildFrame creates the button.
    et.ButtonText = "Stop Evaluation Tool";

    et.startMain(et, args);
  }  
}
