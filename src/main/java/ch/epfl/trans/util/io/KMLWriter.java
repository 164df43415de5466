/*
 * Writes a set of KML files that animate vehicle positions over time for Google Earth.
 * generateKMLDirectoryTree first creates the output directory and its data subdirectory. Each
 * generateTimeFile call then snapshots the shared vehicles map into data/time_<step>.kml and
 * appends that relative path to timeFiles. generateMainFile reads timeFiles to write main.kml,
 * with one time-stamped NetworkLink per snapshot, and generateDocFile writes doc.kml, which links
 * to main.kml. Time files must therefore be generated before the main file. I/O errors are printed
 * rather than thrown.
 */
package ch.epfl.trans.util.io;

import ch.epfl.trans.ns2.NSMobilityNode;
import ch.epfl.trans.util.ColorCode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

//Generates KML files
public class KMLWriter {

    //***************************
    //  Members
    //***************************

    //constants
    public static final String MAIN_FILENAME = "main.kml";
    /**
     * Written in kmlDirectory; its only content is a link to MAIN_FILENAME.
     */
    public static final String DOC_FILENAME = "doc.kml";
    /**
     * Subdirectory of kmlDirectory that holds the per-timestep files and the icon.
     */
    public static final String FILES_DIRECTORY = "data";

    //Root directory where the .kml files will be generated
    private String kmlDirectory = "./files";
    //Names of the .kml files
    private Vector<String> timeFiles;
    //Structure containing the NSMobility nodes that will be written in the KML file
    private Hashtable<Integer, NSMobilityNode> vehicles;

    //***************************
    //  Methods
    //***************************

    public KMLWriter(String kmlDirectory) {
        // Every output path is built from this prefix when a file is written, so changing it later
        // redirects subsequent writes.
        this.kmlDirectory = kmlDirectory;
        timeFiles = new Vector<String>();
        vehicles = new Hashtable<Integer, NSMobilityNode>();
    }

    public void generateMainFile() {

        try {

            //constructing Style section
            Element sty = new Element("Style");
            // This style is defined only in main.kml; placemarks in the time files reference the
            // per-color styles declared in their own file.
            sty.setAttribute("id", "redCarStyle");
            Element ics = new Element("IconStyle");
            Element clr = new Element("color");
            clr.setText("ff0f0fbe");
            Element icn = new Element("Icon");
            Element hrf = new Element("href");
            hrf.setText("./car.png");
            Element scl = new Element("scale");
            scl.setText("0.5");
            icn.addContent(hrf);
            ics.addContent(clr);
            ics.addContent(icn);
            ics.addContent(scl);
            sty.addContent(ics);

            //constructing Folder section
            Element fdr = new Element("Folder");

            //taking now as reference time and beginning the increasing reference
            //time by one second per file
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // The pattern prints a literal Z, so the UTC zone must be set for the printed times to
            // really be UTC.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Each recorded file gets a one-second span following the previous one. With three
            // files starting at time T, the spans are T..T+1s, T+1s..T+2s and T+2s..T+3s. An empty
            // list produces an empty Folder.
            for (int i = 0; i < timeFiles.size(); i++) {
                Element bgn = new Element("begin");
                bgn.setText(dateFormat.format(calendar.getTime()));
                // Advancing between formatting begin and end makes each span's end equal the next
                // span's begin.
                calendar.add(Calendar.SECOND, 1);
                Element end = new Element("end");
                end.setText(dateFormat.format(calendar.getTime()));
                Element tsp = new Element("TimeSpan");
                tsp.addContent(bgn);
                tsp.addContent(end);
                Element href = new Element("href");
                href.setText(timeFiles.elementAt(i));
                Element lnk = new Element("Link");
                lnk.addContent(href);
                Element net = new Element("NetworkLink");
                net.addContent(tsp);
                net.addContent(lnk);
                fdr.addContent(net);
            }

            //generating KML file from previous data
            Element doc = new Element("Document");
            doc.addContent(sty);
            doc.addContent(fdr);

            Element kml = new Element("kml", Namespace.getNamespace("http://earth.google.com/kml/2.1"));
            kml.addContent(doc);

            Document output = new Document(kml);

            //writes the XML content to the file
            XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
            // FileWriter replaces any existing main.kml, and it throws if kmlDirectory does not
            // exist; that exception is caught below.
            BufferedWriter mainFile = new BufferedWriter(new FileWriter(kmlDirectory + System.getProperty("file.separator") + MAIN_FILENAME));
            serializer.output(output, mainFile);
            mainFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the full path of doc.kml. It returns an empty string only if something fails before
     * the path is assigned; after that, the path is returned even when writing fails.
     */
    public String generateDocFile() {

        String outputFile = "";

        try {

            Element kml = new Element("kml", Namespace.getNamespace("http://earth.google.com/kml/2.1"));
            Element netLink = new Element("NetworkLink");
            Element link = new Element("Link");
            Element href = new Element("href");
            // The link is relative, so Google Earth resolves it against the directory holding
            // doc.kml, which is where main.kml is written.
            href.setText(MAIN_FILENAME);
            link.addContent(href);
            netLink.addContent(link);
            kml.addContent(netLink);
            Document output = new Document(kml);

            //writes the XML content to the file
            XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
            outputFile = kmlDirectory + System.getProperty("file.separator") + DOC_FILENAME;
            BufferedWriter docFile = new BufferedWriter(new FileWriter(outputFile));
            serializer.output(output, docFile);
            docFile.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return outputFile;
    }

    //prepare the directory where the files will be generated
    public void generateKMLDirectoryTree() {

        //main kml directory
        File mainDirectory = new File(kmlDirectory);

        // mkdir creates only the last path level, so the parent of kmlDirectory must already
        // exist.
        if (!mainDirectory.exists()) {
            mainDirectory.mkdir();
        }

        //subdirectory with icons, .kml file etc.
        File dataDirectory = new File(kmlDirectory + System.getProperty("file.separator") + FILES_DIRECTORY);

        if (!dataDirectory.exists()) {
            dataDirectory.mkdir();
        }

        //copying the car icon when generating the directory tree
        FileUtilities.copyFile("./files/car.png", dataDirectory.getPath() + "/car.png");
    }

    //delete temporal directory created when creating the KML  directory tree
    public void deleteKMLDirectoryTree() {

        //data subdirectory
        File dataDirectory = new File(kmlDirectory + System.getProperty("file.separator") + FILES_DIRECTORY);

        // A directory can only be deleted once it is empty, so its files are removed first; this
        // clears one level only.
        File[] files = dataDirectory.listFiles();

        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }

        //deleting the directory
        dataDirectory.delete();

        //main kml directory
        File mainDirectory = new File(kmlDirectory);
        // The data subdirectory has already been removed at this point, so only the remaining
        // entries of the main directory are deleted here, one level deep.
        files = mainDirectory.listFiles();

        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }

        //deleting the directory
        mainDirectory.delete();

    }

    /**
     * Captures the current contents of vehicles as one frame. Calling it twice with the same
     * timestep overwrites that file but adds its path to timeFiles twice, so main.kml would link
     * it twice.
     */
    public void generateTimeFile(int timestep) {

        try {

            Vector<String> icons = new Vector<String>();

            //constructing placemarks
            Element doc = new Element("Document");
            // Hashtable enumeration order is unspecified, so placemark order in the file need not
            // follow key or insertion order.
            Enumeration<Integer> keys = vehicles.keys();

            while (keys.hasMoreElements()) {
                Integer key = keys.nextElement();

                Element placemark = new Element("Placemark");
                Element stlurl = new Element("styleUrl");
                // The style id is the color string itself, matching a Style element generated for
                // that color in the loop below, in the same document.
                stlurl.setText("#" + vehicles.get(key).getColor());
                Element multigeo = new Element("MultiGeometry");
                placemark.addContent(stlurl);
                placemark.addContent(multigeo);

                //each vehicle is a single point inside the placemark's multiple geometry
                Element coord = new Element("coordinates");
                // KML reads coordinates as longitude,latitude[,altitude], so getX is written as
                // longitude and getY as latitude, with no altitude.
                coord.setText(vehicles.get(key).getX() + "," + vehicles.get(key).getY());
                Element point = new Element("Point");
                point.addContent(coord);
                multigeo.addContent(point);

                doc.addContent(placemark);

                //generates different styles for each colour
                if (!icons.contains(vehicles.get(key).getColor())) {
                    icons.addElement(vehicles.get(key).getColor());
                }
            }
            
            for (String icon : icons) {
                //constructing Style section
                Element sty = new Element("Style");
                sty.setAttribute("id", icon);
                Element ics = new Element("IconStyle");
                Element clr = new Element("color");
                // ColorCode maps the color name to the value written into the KML color element.
                clr.setText(ColorCode.getColorCode(icon));
                Element icn = new Element("Icon");
                Element hrf = new Element("href");
                hrf.setText("./car.png");
                Element scl = new Element("scale");
                scl.setText("0.3");
                icn.addContent(hrf);
                ics.addContent(clr);
                ics.addContent(icn);
                ics.addContent(scl);
                sty.addContent(ics);
                doc.addContent(sty);
            }

            Element kml = new Element("kml", Namespace.getNamespace("http://earth.google.com/kml/2.1"));
            kml.addContent(doc);

            Document output = new Document(kml);

            //writes the XML content to the file
            XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());

            // Built with a trailing separator so the file name can be appended directly.
            String dataDirectory = kmlDirectory + System.getProperty("file.separator") + FILES_DIRECTORY + System.getProperty("file.separator");
            // The path is stored relative to kmlDirectory because main.kml lives there and
            // resolves hrefs relative to itself. It is recorded before the write, so it is kept
            // even if writing fails.
            timeFiles.addElement(FILES_DIRECTORY + System.getProperty("file.separator") + "time_" + timestep + ".kml");

            File timeFile = new File(dataDirectory + "time_" + timestep + ".kml");

            if (!(timeFile.exists())) {
                timeFile.createNewFile();
            }


            // FileWriter truncates any existing file of the same name, so regenerating a timestep
            // replaces its content.
            BufferedWriter timeFileWriter = new BufferedWriter(new FileWriter(timeFile));
            serializer.output(output, timeFileWriter);
            timeFileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getKmlDirectory() {
        return kmlDirectory;
    }

    /**
     * Already-recorded timeFiles entries are relative, so they remain valid against the new
     * directory.
     */
    public void setKmlDirectory(String kmlDirectory) {
        this.kmlDirectory = kmlDirectory;
    }

    /**
     * Only the reference is stored, so changes the caller makes to the map between calls appear in
     * later time files.
     */
    public void setVehicles(Hashtable<Integer, NSMobilityNode> vehicles) {
        this.vehicles = vehicles;
    }

    /**
     * Subsequent generateTimeFile calls append to this list, and generateMainFile links every
     * entry in it.
     */
    public void setTimeFiles(Vector<String> timeFiles) {
        this.timeFiles = timeFiles;
    }
}
