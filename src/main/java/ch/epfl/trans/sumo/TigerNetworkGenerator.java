package ch.epfl.trans.sumo;

import ch.epfl.trans.util.StreamReaderThread;
import ch.epfl.trans.util.StreamReaderThreadError;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * This class is responsible for interacting with the TIGER database for
 * extracting the road network. Executes NETCONVERT on the TIGER database
 * in order to produce a SUMO network file and a plain (plain-output)
 * road network.
 */
public class TigerNetworkGenerator {
		
	//To notify any listeners of net creation
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);

    /**
     * Property names that listeners match on to tell error events from status events.
     */
    public static final String PROPERTY_ERR = "Tiger_Error_Message";
    public static final String PROPERTY_OUT = "Tiger_Output_Message";

    
    public static final String DISPLAY_NAME = "Tiger Map";
    
    // to remember the last directory accessed
    private String currentDir = "C:/";
    // path to netconvert
    private String netconvertPath = "";
    
    // path to tiger database
    private String tigerDirectory = "";
    // network file
    private String networkFile = "";        
    // sumo configuration (.cfg) file
    private String confFile = "";    
    // rou.xml file
    private String routesFile = "";
    
       
    // file prefix which refers to a tiger prefix path
    // e.g. t898565.RT, the prefix would be /tigerPath/t898565
    private String filePrefix = "";     
    
    // message to be displayed in the status bar
    private String outMessage = "";   
    // message to be displayed due to an error
    private String errMessage = "";
    
    /**
     * Request a valid tiger directory from a JFileChooser
     */
    public void selectDirectory(){
        String selectedFile;
        JFileChooser chooser = new JFileChooser(new File(currentDir));
        
      	chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      	//Show file chooser and wait for use to choose file
        int returnVal = chooser.showOpenDialog(null);
        //if a file was selected return it's path
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            selectedFile = chooser.getSelectedFile().getPath();
        } else
        	selectedFile = null;
        
        // keep the last accessed directory when the dialog is cancelled
        if(selectedFile != null)
        	currentDir = selectedFile;
        // A cancelled dialog sets the TIGER directory to null, so a later importDatabase returns
        // false.
        setTigerDirectory(selectedFile);
    }
    
    /**
     * Execute command in order to convert the TIGER database to SUMO network.
     * If the commands fail, e.g. netconvert has not been found, an error
     * message is set. Otherwise, an output message is set.
     */
    public boolean importDatabase(String destinationPath){
        boolean success = false;
        String selectedFilePath = getTigerDirectory();
        // A null or blank directory returns false without setting any message.
        if(selectedFilePath != null && selectedFilePath.trim().length() >0){
            String command = setNetconvertCommand(selectedFilePath,destinationPath);
            if(command.trim().length() >0){
            	// This status message is fired before the process starts. The result message is
            	// set later by executeNetconvertCommand.
            	setOutMessage("Processing: " + command);
                if(executeNetconvertCommand(command))
                   success = true;
            }
        }
        return success;
    }
    

    /**
     * Generate the command to be executed by NETCONVERT in order to import
     * the Tiger data. If arguments are correct, return import to SUMO command.
     * 
     * @return the command in order to generate the import Tiger data command.
     */       
    private String setNetconvertCommand(String tigerPath,String destinationPathString){
        String command = "";                    
        try{
            //provide correct command if os windows or linux
            String separator = System.getProperty("file.separator");
            File destinationPath = new File(destinationPathString);

            boolean correctCommand = true;
        
            // The last component of the TIGER directory is the base name for every output, e.g.
            // "/data/t898565" gives "t898565". With no separator, lastIndexOf returns -1 and the
            // whole path is used.
            String selectedFile = tigerPath.substring(tigerPath.lastIndexOf(separator)+1);
            String outputFile = destinationPath.getCanonicalPath() + separator + selectedFile;
            // The prefix repeats the directory name inside itself, e.g. "/data/t898565/t898565",
            // and is passed as --tiger.
            setFilePrefix(tigerPath + separator + selectedFile);  
            //construct network and config path files
            setNetworkFile(destinationPath.getCanonicalPath()+separator+selectedFile+".net.xml");             
            setConfFile(destinationPath.getCanonicalPath()+separator+selectedFile+".sumo.cfg");
            setRoutesFile(destinationPath.getCanonicalPath()+separator+selectedFile+".rou.xml");            

            // Only this branch wraps the netconvert path and every argument in double quotes; the
            // other branch strips quotes from the netconvert path and passes all arguments
            // unquoted.
            if(System.getProperty("os.name").startsWith("Windows")){
            	File netconvert = new File(getNetconvertPath() + separator+"netconvert.exe");
            	//Check if netconvert file  exists
                if(!netconvert.exists()){
                    correctCommand = false;
                    setErrMessage("Netconvert binary file:\n"+netconvert.getPath()+"\ndoes not exist.");
                }
                
                File tiger = new File(tigerPath);
                if(!tiger.isDirectory())
                {
                	// Both checks always run. When both fail, this message replaces the netconvert
                	// one, so only the last error reaches listeners.
                	correctCommand = false;
                    setErrMessage("Tiger Prefix Path:\n"+tiger.getPath()+"\ndoes not exist.");
                }                
                
                // The command stays empty if any check failed, and importDatabase treats an empty
                // command as failure.
                if(correctCommand){
                    command += "\"" + getNetconvertPath() + separator + "netconvert.exe" + "\"";
                    command += " --tiger=\""+getFilePrefix() + "\"";                    
                    command += " --output-file=\""+outputFile+".net.xml" + "\"";                                        
                    command += " --plain-output=\""+outputFile + "\"";
                }
            }else{
            	//check if it is a *nix system
                File netconvert = new File(getNetconvertPath().replace("\"","")+separator+"sumo-netconvert");
                if(!netconvert.exists()){
                    correctCommand = false;
                    setErrMessage("Netconvert binary file:\n"+netconvert.getPath()+"\ndoes not exist.");
                }
                
                File tiger = new File(tigerPath);
                if(!tiger.isDirectory()){
                	correctCommand = false;
                    setErrMessage("Tiger Prefix Path:\n"+tiger.getPath()+"\ndoes not exist.");
                }
                
                if(correctCommand){
                    command += getNetconvertPath().replace("\"","") + separator + "sumo-netconvert";
                    command += " --tiger=" + filePrefix;
                    command += " --output-file=" + outputFile+".net.xml";                    
                    command += " --plain-output=" + outputFile;
                }
            }       
            System.out.println("Tiger command: " + command);
        }catch(IOException ex){
            ex.printStackTrace();
        }
        return command;
    }
      
    /**
     * Request NETCONVERT to execute a TIGER to SUMO network conversion.
     * @param command The NETCONVERT command to be executed
     */
    private boolean executeNetconvertCommand(String command){
        boolean success = true;
        
        final StringBuffer err = new StringBuffer();
        
        try{
            final Process proc = Runtime.getRuntime().exec(command);
            // Both output streams are drained on their own threads while the process runs:
            // standard output is echoed to System.out and standard error is collected into err.
            final StreamReaderThread netconvertstdout = new StreamReaderThread(proc.getInputStream(),System.out);
            final StreamReaderThreadError netconvertstderr = new StreamReaderThreadError(proc.getErrorStream(),err);
                     
            netconvertstdout.start();      
            netconvertstderr.start();
            
            proc.waitFor();
            // Joining after waitFor makes sure err holds all of the error output before it is
            // checked below.
            netconvertstdout.join();      
            netconvertstderr.join();

            // Success depends only on whether anything non-blank was written to standard error;
            // the exit value of the process is never read.
            if(err.toString().trim().length() > 0){
            	System.out.println("Process error while running NETCONVERT:\n"+err.toString());
            	setErrMessage("Process error while running NETCONVERT:\n"+err.toString());
                success = false;
            }else{           
            	System.out.println("Tiger database imported successfully.\nOutput File: "+getNetworkFile());
            	setOutMessage("Tiger database imported successfully.\nOutput File: "+getNetworkFile());
                success = true;
           }        
        }catch(Exception e){
        	e.printStackTrace();
        	System.out.println("Error executing "+ command);
        	setErrMessage("Error executing "+ command);
            success = false;
        }
        return success;
    }  

 
    /**
     * Generate the SUMO configuration file based on the network name for loading
     * automatically to GUI. 
     * @return true if file has been generated false otherwise
     */
    public boolean generateSumoConfigurationFile(){
        boolean success = false;
        try {        
            File sumoConfFile = new File(getConfFile());

            // An existing configuration file is never overwritten. Both branches return true.
            if(!sumoConfFile.exists()){
                Element conf = new Element("configuration");
                //<file>
                Element file = new Element("file");
                //<net-file>
                Element net = new Element("net-file");
                //<value />
                net.setText(getNetworkFile());
                //<route-files>
                Element rou = new Element("route-files");
                //<value />
                rou.setText(getRoutesFile());
                //close tags; remember to insert in the right order !!
                file.addContent(net);
                file.addContent(rou);
                conf.addContent(file);

                Document output = new Document(conf);
                XMLOutputter serializer = new XMLOutputter();
                // The file is written only when it did not exist at the check above.
                BufferedWriter conFile = new BufferedWriter(new FileWriter(getConfFile()));
                serializer.output(output, conFile);                
                conFile.close();   
            	
            	setOutMessage("A basic SUMO configuration file has been generated automatically.\nGenerated File: "+getConfFile()+"\n"+
            			              "This file can be modified manually if additional features are needed in the simulation. \n"+
            			              "Before running a SUMO simulation verify that the routes file (.rou.xml) exists"); 
            
                
            }else{
        	    setOutMessage("A SUMO configuration file associated with the network file already exists.\nIt has not been modified.");        	    
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
    
 	//Add a property change listener
 	public void addPropertyChangeListener(PropertyChangeListener listener){
		changes.addPropertyChangeListener(listener);
	}
	
	//Remove a property change listener
	public void removePropertyChangeListener(PropertyChangeListener listener){
		changes.removePropertyChangeListener(listener);
	}
   
    //Sets Error Message
    public void setErrMessage(String newErrMessage){
    	String oldErrMessage = errMessage;
    	this.errMessage = newErrMessage;
    	// Listeners get an event only when the old and new text differ, so setting the same
    	// message twice fires once. Both values go through new String, so a null message throws
    	// here.
    	changes.firePropertyChange(PROPERTY_ERR, new String(oldErrMessage), new String(newErrMessage));
    } 
    
    //Sets Output Message
    public void setOutMessage(String newOutMessage){
    	String oldOutMessage = outMessage;
    	this.outMessage = newOutMessage;
    	changes.firePropertyChange(PROPERTY_OUT, new String(oldOutMessage), new String(newOutMessage));
    }
       
    public void setNetconvertPath(String netconvertPath){
    	this.netconvertPath = netconvertPath;
    }
    
    public String getNetconvertPath(){
    	return this.netconvertPath;
    }
    
    public void setTigerDirectory(String tigerDirectory){
    	this.tigerDirectory = tigerDirectory;
    }
    
    public String getTigerDirectory(){
    	return this.tigerDirectory;
    }   
    
    public String getNetworkFile(){
    	return this.networkFile;
    }
    
    public String getFilePrefix(){
    	return this.filePrefix;
    }
    
    public void setFilePrefix(String filePrefix){
    	this.filePrefix = filePrefix;
    }
    
    public void setNetworkFile(String networkFile){
    	this.networkFile = networkFile;
    }
    
    public String getCurrentDir(){
    	return this.currentDir;
    }
    
    public void setCurrentDir(String currentDir){
    	this.currentDir = currentDir;
    }
    
    public String getConfFile(){
    	return this.confFile;
    }
    
    public void setConfFile(String confFile){
    	this.confFile = confFile;
    }
    
    public String getRoutesFile(){
    	return this.routesFile;
    }
    
    public void setRoutesFile(String routesFile){
    	this.routesFile = routesFile;
    }
    
}
