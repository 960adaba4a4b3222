package com.novell.nps.sdk;

import com.novell.nps.sdk.ldap.ldapServer;
import com.novell.nps.sdk.ldap.pTreePopulate;
import com.novell.nps.sdk.ldap.pTreeValue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * The GadgetRunner class is the main() class that is executed from the
 * command line.  It parses the command-line options, loads up the
 * server's tree structure, and starts the server.
 */
public class GadgetRunner implements ActionListener {
  public ldapServer ls = null;  //this is the instance of the ldap server that will be started
  public printThread pt = null; //this is the instance of the thread that will print all the performance metrics 
  public String configFile = "Configuration"; //name of the configuration file
  public String debugFile = null; //name of the debug file
  public int port = 4422; //port number the ldap server will listen for clients on
  public int saveInterval = 500; //amount of time in ms to wait between saves for case of savealways 
  public boolean noTomcat = true; //dont start tomcat first
  public boolean output = true; //print output to the command line
  public boolean debug = false; //debug mode turn on
  public boolean checkSchema = false; //validate schema for inserts
  public boolean translateIn = true; //translate the dsml attributes for bhConfig xml files
  public boolean translateOut = false; //translate the dsml attributes for bhConfig xml files
  public boolean saveAlways = false; //save this tree when done, even if no modifies were recieved
  public boolean encryptIn = false;				//decrypt the data on read in
  public boolean encryptOut = true;				//encrypt the data on write out. 
  public boolean showLdapSentRecv = false;  // show the sent and recv counts on the gui
  public boolean checkInOutSame = true;  // attempt to read in and write out encrypted and translated files
  public boolean showHelp = false;       // print command-line arguments if told to
  public boolean showGUI = true;				// show window, print output to it
  public boolean bytesOut=false;
  public boolean bytesIn=false;
  public boolean convert=false;
  public static String ERROR_TITLE = "Gadget Runner - Error Starting"; //set the munged string for the banner title 
  public static String READY_TITLE = "Gadget Runner - Ready";          //set the munged string for the banner title
  public static String LOADING_TITLE = "Gadget Runner - Loading";       //set the munged string for the banner title 
  public static String CURR_TITLE = LOADING_TITLE;                     //current title, used by the print thread

  public String productName = "Novell exteNd";
  public String serverName = "xLDAP Developement Server";
  public String buildText = "Build 4.11";
  public String developmentNotice = "This tool is to be used for development purposes only";
  public String productionNotice = "Use Novell eDirectory for production environments";
  public String copyrightNotice = "copyright \u00A9 2002 Example Corp.  All rights reserved.";
  public String ButtonText = "Stop Gadget Runner";
  // variables to keep the size after shrinking and expanding the window
  public int xmin = 450;
  public int ymin = 270;
  public int xmax = 450;
  public int ymax = 450;


  //these are the GUI elements to be used.
  public JFrame frame = GraphicsEnvironment.isHeadless() ? null : new JFrame(); // none without a display (-nogui)
  public JScrollPane outPanel = null;
  public JButton expandButton = null; // grow or shrink out area
  public JButton iconButton = null;  // icon button
  public JTextArea text = null;  // holds the output stream combined with errors
  public ByteArrayOutputStream textos = null;  // holds the output stream combined with errors 
  public Object oembedded = null;   
  public int tomcatPort = 80;

  /**
   * Method to return the new ldapServer instance so that it can be operated upon.
   *
   * @return The ldapServer the holds the ldap part of the gadget runner.
   */
  public ldapServer getServer() {
	return ls;
  }

  public GadgetRunner() {
	// The manifest version is absent when running from unpacked classes; buildText then keeps its
	// default build text.
	String version = this.getClass().getPackage().getImplementationVersion();
	if (version != null) {
		String ver = version; //will hold the build number we want to display
		int index = version.indexOf('/');
		if (index != -1) {
			// Assumes at least two characters before the first '/'; a slash at index 0 or 1 throws
			// StringIndexOutOfBoundsException.
			ver = version.substring(index-2, index);
			// version now starts just past the first '/', so the search below finds the second one.
			version = version.substring(index+1);
		}
		index = version.indexOf('/');
		if (index != -1) {
			ver = ver + version.substring(index-2,index);
			ver = ver + version.substring(index+1,index+2);
		}
		buildText = "Build " + ver;
	}
  }

  /**
   * Method to initialize the ldap server and the thread to print the statistics.
   */
  public void init() {
	ls = new ldapServer();
	ls.port = port;
	ls.debug = debug;
	ls.debugFile = debugFile;
	ls.checkSchema = checkSchema;
    ls.saveInterval=saveInterval;

	// Static setting, shared by every tree read in this JVM; startMain sets translateOut once the
	// tree is read.
	pTreeValue.checkTranslate = translateIn;

	if (showGUI) {
		// Only started with the GUI, because the thread reads textos and text, which exist only
		// after buildFrame.
		pt = new printThread(this);
		pt.start();
	}
  }


  public static class printThread extends Thread {
	final GadgetRunner runner;

	/**
	 * Constructor for the printThread class.
	 *
	 * @param  runner the GadgetRunner whose state this thread displays.
	 */
	public printThread(GadgetRunner runner) {
		this.runner = runner;
	}

	/**
	 * Thread body to poll on the data at a regular interval and print it.
	 */
	public void run() {
	  // Polls forever and is not a daemon, so the JVM exits only through System.exit.
	  while (true) {
		try {
			Thread.sleep(500);

			if (runner.showLdapSentRecv) {
				// ls is assigned in init before this thread starts, so it is never null here.
				runner.frame.setTitle(CURR_TITLE + "     Sent-" + runner.ls.sent + "  Recv-" + runner.ls.recv);
			}

			String newMessage = runner.textos.toString();
			String oldMessage = runner.text.getText();
			String append = null;
			// When the old text is a prefix of the captured output, only the new tail is appended;
			// otherwise the whole text is replaced.
			int index = newMessage.indexOf(oldMessage);
			if (index != -1) {
				append = newMessage.substring(index+oldMessage.length());
			}
			if (!(runner.text.getText()).equals(newMessage)) {
				if (append != null)
					runner.text.append(append);
				else
					runner.text.setText(newMessage);
			}
		}
		catch (InterruptedException e) {
		}
	  }
	}  
  }

  /**
   * Method to return the name portion of a name, value pair.
   *
   * @param arg a name, value pair.
   * @return The name portion of the pair.
   */
  public static String getArgName(String arg) {
	// Every argument is assumed to start with one switch character, which is dropped; for example
	// "-port=389" yields "port".
	int index = arg.indexOf("=");
	if (index==-1)
		return arg.substring(1);
	return arg.substring(1,index);
  }

  /**
   * Method to return the value portion of a name, value pair.
   *
   * @param arg a name, value pair.
   * @return The value portion of the pair.
   */
   public static String getArgValue(String arg) {
	int index = arg.indexOf("=");
	// A bare flag such as "-debug" yields an empty value.
	if (index==-1)
		return "";
	return arg.substring(index+1);
  }

/**
   * Method to parse the command line for gadgetRunner.
   *
   * @param et the single instance of the GadgetRunner used to hold the data.
   * @param args the arguments that can be passed to the server.
   */
  public void startMain(GadgetRunner et, String[] args) {
	String curarg=null;
	String address="";
	String admin="";
	String pass="";
	boolean sync=false;

	// Options are matched without regard to case, and a later duplicate overwrites an earlier one.
	for (int i = 0; i < args.length; i++) {
		if ((getArgName(args[i]).equalsIgnoreCase("?")) || (getArgName(args[i]).equalsIgnoreCase("help"))) {
			// Help exits right away, so options after it are ignored.
			et.printHelp();
			System.exit(0);
		}
		else if (getArgName(args[i]).equalsIgnoreCase("syncldapaddr")) {
			address = getArgValue(args[i]);
		}
		else if (getArgName(args[i]).equalsIgnoreCase("syncuser")) {
			admin = getArgValue(args[i]);
		}
		else if (getArgName(args[i]).equalsIgnoreCase("syncpass")) {
			pass = getArgValue(args[i]);
		}
		else if (getArgName(args[i]).equalsIgnoreCase("debugfile")) {
			et.debugFile = getArgValue(args[i]);
		}
		else if (getArgName(args[i]).equalsIgnoreCase("debug")) {
			et.debug = true;
		}
		else if (getArgName(args[i]).equalsIgnoreCase("encryptin")) {
			et.encryptIn = true;
	  }
		else if (getArgName(args[i]).equalsIgnoreCase("encryptout")) {
			et.encryptOut = true;
	  }
		else if (getArgName(args[i]).equalsIgnoreCase("checkschema")) {
			et.checkSchema = true;
	  }
		else if (getArgName(args[i]).equalsIgnoreCase("translatein")) {
			et.translateIn = true;
	  }
		else if (getArgName(args[i]).equalsIgnoreCase("translateout")) {
			et.translateOut = true;
	  }
		else if (getArgName(args[i]).equalsIgnoreCase("bytesout")) {
			et.bytesOut = true;
	  }
		else if (getArgName(args[i]).equalsIgnoreCase("bytesin")) {
			et.bytesIn = true;
	  }
		else if (getArgName(args[i]).equalsIgnoreCase("savealways")) {
			et.saveAlways = true;
			String sTime = getArgValue(args[i]);
			if (sTime.length() > 0)
				saveInterval=Integer.valueOf(sTime).intValue(); 

	  }
		else if (getArgName(args[i]).equalsIgnoreCase("notomcat")) {
			et.noTomcat = true;
		}
		else if (getArgName(args[i]).equalsIgnoreCase("sync")) {
			sync=true;
		}
		else if (getArgName(args[i]).equalsIgnoreCase("port")) {
			curarg = getArgValue(args[i]);
			// A missing or non-numeric value throws NumberFormatException and ends startup.
			et.port=Integer.valueOf(curarg).intValue();
		}
		else if (getArgName(args[i]).equalsIgnoreCase("tomcatport")) {
			curarg = getArgValue(args[i]);
			et.tomcatPort=Integer.valueOf(curarg).intValue();
		}
    else if (getArgName(args[i]).equalsIgnoreCase("nogui")) {
			et.showGUI = false;
		}
		else if (getArgName(args[i]).equalsIgnoreCase("outputFile")) {
			// The outputFile option is the file the tree is read from and saved to.
			et.configFile = getArgValue(args[i]);
		}
		else if (getArgName(args[i]).equalsIgnoreCase("convert")) {
			// Convert runs headless, so the GUI setup that depends on showGUI is skipped.
			et.showGUI = false;
			et.convert = true;
		}
    }

  	try {
	  	if (et.showGUI) {
			// Output and errors are redirected into a buffer so printThread can mirror them in the
			// window; this must happen before buildFrame reads textos.
			et.textos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(et.textos);
			System.setOut(ps);
			System.setErr(ps);
		}
	}
	catch (Exception e) {
	}

	if (et.showGUI)
	  	et.buildFrame();

	if (!sync) {
		// With an existing file and checkInOutSame, reading uses the write-out scheme so the file
		// round-trips, overriding any encryptIn or translateIn options.
		if ((et.checkInOutSame) && ((new File(et.configFile)).exists())) {
			et.encryptIn = et.encryptOut;
			et.translateIn = et.translateOut;
		}
		// init must follow the override above, because it copies translateIn into pTreeValue.
		et.init();

		if (et.showGUI) {
		  	et.frame.setVisible(true);
		}
		// Uses this instance's bytesIn rather than et's.
		et.getServer().init(et.configFile, et.encryptIn ,bytesIn);

		// Without the GUI there is no window close to trigger a save, so periodic saving is
		// started instead.
		if ((!showGUI) || (saveAlways)) {
	      ls.startSaveAlways();
	    }

		et.getServer().start();

		// Polls every 500 ms until the server reports ready or a load failure; if neither flag is
		// ever set, this waits indefinitely.
		while (!et.getServer().isReady && !et.getServer().errorLoading) {
			try {
				Thread.sleep(500);
			}
			catch (Exception e) {
			}
		}
		// The tree is read: every later save (periodic, convert, exit) writes with translateOut.
		pTreeValue.checkTranslate = et.translateOut;

		if (et.getServer().errorLoading) {
			// With nogui, frame is still the unshown JFrame built at construction (none without a
			// display), so the title change has no visible effect.
			if (et.frame != null)
				et.frame.setTitle(ERROR_TITLE);	
			// printThread reads CURR_TITLE to rebuild the title alongside the counters.
			CURR_TITLE = ERROR_TITLE;
		}
		else {
			if (et.frame != null)
				et.frame.setTitle(READY_TITLE);	
			CURR_TITLE = READY_TITLE;
		}

		if (et.convert) {
			// Convert writes the loaded tree straight back out with the output encryption and byte
			// settings, then exits without waiting for shutdown.
			pTreePopulate.saveTree(configFile, ls.myTree, encryptOut, bytesOut);
			System.exit(0);
		}
	}
}

  /**
   * Main method where the GadgetRunner application is started from.
   *
   * @param args the arguments passed to the gadgetRunner on start, also the args that will be passed to the server.
   */
  public static void main(String[] args) {
	GadgetRunner et = new GadgetRunner();
	et.startMain(et, args);
  }

  /**
   * Method to print out the help menu for the GadgetRunner tool.
   */
  public void printHelp() {
	// EvaluationTool sets showHelp, so the list prints there; GadgetRunner's default is false, and
	// help then exits silently.
	if (!showHelp)
		return;

	System.out.println("Command-line options:");
    System.out.println("    help | ? - print this help screen");
    System.out.println("    nogui - forces the gui to not show.");
    System.out.println("    port=<port number> - set the port for the ldap server.");
    System.out.println("    debug - turn debug information on.");
    System.out.println("    debugFile=<filename> - file to output debug information to.");
    System.out.println("    saveAlways - save the tree when exiting, even if it has not changed.");
    System.out.println("    encryptIn - read in an encrypted configuration file.");
    System.out.println("    encryptOut - write out an encrypted configuration file.");
    System.out.println("    checkSchema - turn on schema checking.");
    System.out.println("    translateIn - read in translated bhConfig attributes.");
    System.out.println("    translateOut - write out translated bhConfig attributes.");
    System.out.println("    tomcatPort=<port number> - set the port for tomcat.");
    System.out.println("    noTomcat - turn off the starting of the Embedded Tomcat.");
    System.out.println("    sync - syncronize this tree with an existing ldap tree.");
    System.out.println("    syncLdapAddr=<address> - address to ldap server that is to be syncronized.");
    System.out.println("    syncUser=<username> - user to login as to syncronize.");
    System.out.println("    syncPpass=<password> - password to login with to syncronize.");
  }

  /**
   * Method to shutdown the GadgetRunner tool, in case of closing the window. 
   */
  public void shutdownTool() {
	//	close the debug out if specified
	if (debugFile != null) {
		try {
			// debugOut is opened by ldapServer; any failure while closing it is ignored.
			ls.debugOut.close();
		}
		catch (Exception e) {
		}
	}

	//change the translateout to whatever was specified
	pTreeValue.checkTranslate = translateOut;

	//save the tree back to the configuration file
	if ((ls.myTree.isDirty()) || ((saveAlways) && (debug))) {
	  	pTreePopulate.saveTree(configFile, ls.myTree, encryptOut, bytesOut);
	}

	//mark the server not ready and then wait for isDown
	ls.isReady = false;
	while (!ls.isDown) {
		try {
			Thread.sleep(500);
			System.out.println("Waiting for server to go down");
		}
		catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

	System.exit(0);

  }

  public void actionPerformed(ActionEvent event) {
	try {
		//click the button, shutdown the servers
		if (event.getActionCommand().equals(ButtonText))
		{
			shutdownTool();
		}
		//expand
		if (event.getActionCommand().equals(">>"))
		{
			// Stores the collapsed size so that shrinking can restore it.
			xmin = frame.getSize().width;
			ymin = frame.getSize().height;
			expandButton.setText("<<");
			outPanel.setVisible(true);
			frame.setSize(xmax,ymax);
			frame.setVisible(true);
		}
		//shrink
		if (event.getActionCommand().equals("<<"))
		{
			// Stores the expanded size so that the next expand can restore it.
			xmax = frame.getSize().width;
			ymax = frame.getSize().height;
			expandButton.setText(">>");
			frame.setSize(xmin,ymin);
			outPanel.setVisible(false);
			frame.setVisible(true);
		}
	}
	catch (Exception e) {
	   e.printStackTrace();
	}
  }


  /**
   * Method to build the frame for the GadgetRunner tool.
   */
  public JFrame buildFrame() {

	frame = new JFrame(LOADING_TITLE);

		//add a window listener so that it properly shuts down the server
		//in the case of closing the window instead of using the button.
	    frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e)
   		{
			shutdownTool();
	    }
    });

    JPanel panel = new JPanel();

    GridBagLayout gbl = new GridBagLayout();

    panel.setLayout(gbl);

	//create the labels
    JLabel text1 = new JLabel(productName);
    text1.setForeground(Color.black);
    text1.setFont(new Font(panel.getFont().getName(),panel.getFont().getStyle() | Font.BOLD,panel.getFont().getSize() + 5));

    JLabel text2 = new JLabel(serverName);
    text2.setForeground(Color.black);

    JLabel text3 = new JLabel(buildText);
    text3.setForeground(Color.black);

    JLabel text4 = new JLabel(developmentNotice);
    text4.setForeground(Color.black);
	
	JLabel text5 = new JLabel(productionNotice);
    text5.setForeground(Color.black);

	JLabel text6 = new JLabel(copyrightNotice);
	text6.setFont(new Font(panel.getFont().getName(),panel.getFont().getStyle(),panel.getFont().getSize() - 2));
    text6.setForeground(Color.black);

	JLabel blank1 = new JLabel(" ");  // fix top of frame
	JLabel blank2 = new JLabel(" ");  // fill out where go from service to shutdown
	JLabel blank3 = new JLabel(" ");  // fill out where to then copyright
	JLabel blank4 = new JLabel(" ");  // fill out where to then error message
	JLabel blank5 = new JLabel(" ");  // fix size of frame
	JLabel blank6 = new JLabel(" ");  // fill space for more panel
	JLabel blank7 = new JLabel(" ");  // fill space for botton of panel
    JLabel blank8 = new JLabel(" ");  // fill space for button of panel
	
    
	//create the button to shut the server down
    JButton button = new JButton(ButtonText);
    button.addActionListener(this);

    expandButton = new JButton(">>");
    expandButton.addActionListener(this);
    expandButton.setMargin(new Insets(0,0,0,0));
	
	// getResource returns null when nicon.gif is not on the classpath, and the ImageIcon
	// constructor then throws.
	ImageIcon icon = new ImageIcon(getClass().getClassLoader().getResource("nicon.gif"));
  
	iconButton = new JButton(icon);
	iconButton.setBackground(frame.getBackground());
	iconButton.setMargin(new Insets(0,0,0,0));
	iconButton.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
	
	
    GridBagConstraints gbc = new GridBagConstraints();
	
	// next free row, center
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridx = 1; 
    gbc.gridy = 1;
    gbl.setConstraints(text1, gbc);
    panel.add(text1);
	
	// next row, center
	gbc.gridy = 2;    
	gbl.setConstraints(text2,gbc);
    panel.add(text2);

	// next row, center
	gbc.gridy = 3;
	gbl.setConstraints(text3,gbc);
    panel.add(text3);

	// next row, center
	gbc.gridy = 4;
	gbl.setConstraints(blank1,gbc);
    panel.add(blank1);

	// next row, center 
	gbc.gridy = 5;
	gbl.setConstraints(text4,gbc);
    panel.add(text4);

	// next row, center
	gbc.gridy = 6;
	gbl.setConstraints(text5, gbc);
	panel.add(text5);

	// next row, center
	gbc.gridy = 7;
	gbl.setConstraints(blank5, gbc);
	panel.add(blank5);

	// next row, center
	gbc.gridx = 1;
	gbc.gridy = 8;
	gbl.setConstraints(button, gbc);
    panel.add(button);

	// next row, center
	gbc.gridy = 9;
	gbl.setConstraints(blank7,gbc);
    panel.add(blank7);

	// next row, center
	gbc.gridy = 10;
	gbl.setConstraints(blank8,gbc);
    panel.add(blank8);
	
	// next row, left, but run to end at 1 column space
	gbc.weightx = 0;
	gbc.gridx = 1;
	gbc.gridy = 11;
    gbc.anchor = GridBagConstraints.WEST;
	gbl.setConstraints(iconButton,gbc);
	panel.add(iconButton);

    // same row, middle column, top aligned
	gbc.gridwidth = GridBagConstraints.RELATIVE;
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.weightx = 1.0;
	gbc.gridx = 2;
	gbc.anchor = GridBagConstraints.NORTH;
	gbl.setConstraints(text6, gbc);
	panel.add(text6);

	// same row, far right
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.weightx = 0;
	gbc.gridx = 3;
	gbc.anchor = GridBagConstraints.EAST;
	gbl.setConstraints(expandButton, gbc);
	panel.add(expandButton);

    // setup the text box to hold the text data.
    text = new JTextArea(textos.toString());
    text.setLineWrap(false);

    // put the text data in a scroll pane so that long output can be viewed.
    outPanel = new JScrollPane(text);
    outPanel.setAutoscrolls(true);
    // The output area starts hidden and is shown by the ">>" button.
    outPanel.setVisible(false);

	//set the scroll pane to take up the rest of the frame
	gbc.gridheight = GridBagConstraints.REMAINDER;
	gbc.gridy = 12;
	gbc.gridx = 1;
	gbc.weighty = 1;
	gbc.weightx = 1;
	gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.CENTER;

	gbl.setConstraints(outPanel, gbc);
	panel.add(outPanel);

    frame.getContentPane().add(panel);

    frame.setSize(xmin, ymin);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int w = xmin + 10;
    int h = ymin + 10;
    // Centers the window on the upper-left quarter point of the screen; for example, a 1280-wide
    // screen gives x = 320 - 460/2 = 90.
    frame.setLocation(screenSize.width/4 - w/2, screenSize.height/4 - h/2);
    
	return frame;

  }
}
