package ch.epfl.trans.sumo;

import ch.epfl.trans.util.Parser;
import ch.epfl.trans.util.StreamReaderThread;
import ch.epfl.trans.util.StreamReaderThreadError;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import org.jdom.input.SAXBuilder;

/**
 * Runs duarouter to write a random routes file for the selected network and reports progress
 * through property change events, stdout and the log file.
 */
public class RandomRouteGenerator {
  // Object used for notifying listeners regarding
  // changes made to the data in this class
  private PropertyChangeSupport changes = new PropertyChangeSupport(this);

  // Names/labels for the properties that can change in this class
  public static final String PROPERTY_ERR = "Routes_Err_Message";
  public static final String PROPERTY_OUT = "Routes_Out_Message";
 
  private RandomRoutesParameters parameters;
  
  // The path to duarouter
  private String duarouterPath = "";

  // The path to network file
  private String networkFile = "";

  // The path to randomRoutesFile
  private String randomRoutesFile = "";

  private String outMessage = "";
  private String errMessage = "";
  private PrintWriter logFile;

  /**
   * Constructor
   */
  public RandomRouteGenerator() {
    super();
  }

  /**
   * Constructor
   * 
   * @param parameters
   */
  public RandomRouteGenerator(RandomRoutesParameters parameters) {
    super();
    this.parameters = parameters;
  }

  /**
   * Generate random routes
   * 
   * @param outputPath
   */
  public String generateRoutes(String outputPath) {
    // Results are reported only through messages and the log. The returned value is always this
    // single space.
    String output = " ";
    String selectedFile = parameters.getNetworkFile();
    // A blank network file runs nothing. logFile is still flushed below, so it must be set before
    // this method is called.
    if(selectedFile.trim().length() > 0) {
      String command = "";
      String separator = System.getProperty("file.separator");
      // lastIndexOf returns -1 when there is no separator, so the whole string is kept as the file
      // name.
      String netFile = selectedFile.substring(selectedFile.lastIndexOf(separator) + 1);
      int dotIndex = netFile.indexOf(".");
      // Builds the routes path from the network file name up to its first dot, so
      // "/data/city.net.xml" with outputPath "/out" gives "/out/city.rou.xml". A name without a
      // dot is used whole.
      String rouFile = outputPath + separator + netFile.substring(0, dotIndex >= 0 ? dotIndex : netFile.length()) + ".rou.xml";
      setRandomRoutesFile(rouFile);
      if (System.getProperty("os.name").startsWith("Windows")) {
        command += "\"" + getDuarouterPath() + separator + "duarouter.exe" + "\"";
        command += " --abs-rand ";
        command += " --net=\"" + parameters.getNetworkFile() + "\"";
        command += " --random-per-second " + parameters.getNodesNumber();
        command += " --output-file=\"" + getRandomRoutesFile() + "\"";
        command += " --begin " + parameters.getBeginTime();
        command += " --end " + parameters.getEndTime();
      } else {
        // UNIX
        command += getDuarouterPath().replace("\"", "") + separator + "sumo-duarouter";
        command += " --abs-rand ";
        command += " --net=" + parameters.getNetworkFile();
        command += " --random-per-second " + parameters.getNodesNumber();
        command += " --output-file=" + getRandomRoutesFile();
        command += " --begin " + parameters.getBeginTime();
        command += " --end " + parameters.getEndTime();
      }

      this.setOutMessage("Processing: " + command);
      System.out.println("Processing: " + command);
      logFile.append("Processing: " + command + "\n");

      StringBuffer err = new StringBuffer();

      try {
        Process proc = Runtime.getRuntime().exec(command);
        StreamReaderThread outThread = new StreamReaderThread(proc
            .getInputStream(), System.out);
        StreamReaderThreadError errThread = new StreamReaderThreadError(proc
            .getErrorStream(), err);

        // Both output streams are drained on their own threads so the child cannot block on a full
        // pipe while waitFor is pending.
        outThread.start();
        errThread.start();

        int result = proc.waitFor();

        // Joining after waitFor ensures err holds all of stderr before it is read below.
        outThread.join();
        errThread.join();

        if (result != 0) {
          this.setErrMessage("Process error:\n" + err.toString());
          System.out.println("Process error:\n" + err.toString());
          logFile.append("Process error:\n" + err.toString() + "\n");
        } else {
          this.setOutMessage("Random Routes file was successfully generated.");
          System.out.println("Random Routes file was successfully generated.");
          logFile.append("Random Routes file was successfully generated.\n");
          this.setOutMessage("RandomRouteGenerator.generateRoutes(): Output file "
              + this.getRandomRoutesFile());
          System.out.println("RandomRouteGenerator.generateRoutes(): Output file "
              + this.getRandomRoutesFile());
          logFile.append("RandomRouteGenerator.generateRoutes(): Output file "
              + this.getRandomRoutesFile() + "\n");
          // Statistics are gathered only after a zero exit code.
          this.obtainStatistics();
        }
      } catch (Exception e) {
        // Launch or interrupt failures are reported like a failed run.
        this.setErrMessage("Error executing " + command);
        System.out.println("Error executing " + command);
        logFile.append("Error executing " + command + "\n");
        e.printStackTrace();
      }

    }
    logFile.flush();
    return output;
  }

  /**
   * Get statistics of the random routes file
   * 
   * @return the number of vehicles
   */
  public int obtainStatistics() {
    int generatedVehicles = 0;
    try {
      SAXBuilder builder = new SAXBuilder();
      // Parses the whole file first so that malformed XML fails here, before any vehicles are
      // counted.
      builder.build(new File(getRandomRoutesFile()));
      List list = Parser.getPatternElements(this.getRandomRoutesFile(), "//vehicle");
      generatedVehicles = list.size();
      this.setOutMessage("Number of generated vehicles: " + list.size());
      logFile.append("Number of generated vehicles: " + list.size() + "\n");
    } catch (Exception e) {
      e.printStackTrace();
    }
    logFile.flush();
    // Returns 0 when the file cannot be read or parsed.
    return generatedVehicles;
  }

  /**
   * Add a property change listener
   * 
   * @param listener
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }

  /**
   * Remove a property change listener
   * 
   * @param listener
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changes.removePropertyChangeListener(listener);
  }

  /**
   * Set the text for the error message
   * 
   * @param newErrMessage
   *            the text for the error message
   */
  public void setErrMessage(String newErrMessage) {
    String oldErrMessage = this.errMessage;
    this.errMessage = newErrMessage;
    // PropertyChangeSupport skips the event when the old and new texts are equal, so repeating the
    // same message notifies no one.
    changes.firePropertyChange(RandomRouteGenerator.PROPERTY_ERR,
        new String(oldErrMessage), new String(newErrMessage));
  }

  /**
   * Set the text for the out message
   * 
   * @param newOutMessage
   *            the text for the out message
   */
  public void setOutMessage(String newOutMessage) {
    String oldOutMessage = this.outMessage;
    this.outMessage = newOutMessage;
    changes.firePropertyChange(RandomRouteGenerator.PROPERTY_OUT,
        new String(oldOutMessage), new String(newOutMessage));
  }

  /**
   * Set duarouter path
   * 
   * @param duarouterPath
   */
  public void setDuarouterPath(String duarouterPath) {
    this.duarouterPath = duarouterPath;
  }

  /**
   * Get duarouter path
   * 
   * @return duarouter path
   */
  public String getDuarouterPath() {
    return duarouterPath;
  }

  /**
   * Set network file path
   * 
   * @param networkFile
   */
  public void setNetworkFile(String networkFile) {
    this.networkFile = networkFile;
  }

  /**
   * Get network file path
   * 
   * @return networkFile
   */
  public String getNetworkFile() {
    return networkFile;
  }

  /**
   * Get random routes file path
   */
  public String getRandomRoutesFile() {
    return randomRoutesFile;
  }

  /**
   * Set random routes file path
   * 
   * @param randomRoutesFile
   */
  public void setRandomRoutesFile(String randomRoutesFile) {
    this.randomRoutesFile = randomRoutesFile;
  }

  public RandomRoutesParameters getParameters() {
    return parameters;
  }

  public void setParameters(RandomRoutesParameters parameters) {
    this.parameters = parameters;
  }

  /**
   * @param logFile
   *            The logFile to set.
   */
  public void setLogFile(PrintWriter logFile) {
    this.logFile = logFile;
  }
}
