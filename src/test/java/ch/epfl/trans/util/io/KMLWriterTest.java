/*
 * Runs a KMLWriter through its whole life: it makes the folder tree, writes one time file per step
 * from the current vehicle table, writes main.kml linking those files and doc.kml pointing at it,
 * zips the folder as a .kmz, then deletes the folder. The assertions check the XML in each file,
 * the archive's entries, and that the archive outlives the folder.
 */
package ch.epfl.trans.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.epfl.trans.ns2.NSMobilityNode;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KMLWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private List select(File file, String xpath) throws Exception {
        return XPath.newInstance(xpath).selectNodes(new SAXBuilder().build(file));
    }

    private String text(File file, String xpath) throws Exception {
        return XPath.newInstance(xpath).valueOf(new SAXBuilder().build(file));
    }

    @Test
    public void writesZipsAndDeletesAnAnimation() throws Exception {
        File dir = new File(tmp.getRoot(), "animation");
        KMLWriter writer = new KMLWriter(dir.getPath());
        writer.generateKMLDirectoryTree();

        Hashtable<Integer, NSMobilityNode> nodes = new Hashtable<Integer, NSMobilityNode>();
        nodes.put(1, new NSMobilityNode("red", 6.57, 46.52));
        nodes.put(2, new NSMobilityNode("blue", 6.58, 46.53));
        // The table is changed after this call, and time_1 shows the new position, so each time
        // file reflects the table as it stands when that file is written.
        writer.setVehicles(nodes);
        writer.generateTimeFile(0);
        nodes.put(1, new NSMobilityNode("red", 6.59, 46.52));
        writer.generateTimeFile(1);
        writer.generateMainFile();
        String docFile = writer.generateDocFile();

        File time1 = new File(dir, "data/time_1.kml");
        assertEquals(2, select(time1, "//Placemark").size());
        // One style per colour name, coloured in KML's alpha, blue, green, red order.
        assertEquals("ff0000ff", text(time1, "//Style[@id='red']/IconStyle/color"));
        assertEquals("ffff0000", text(time1, "//Style[@id='blue']/IconStyle/color"));
        // Coordinates are written as x then y, here the replaced position of node 1.
        assertEquals("6.59,46.52", text(time1, "//Placemark[styleUrl='#red']//coordinates"));
        List links = select(new File(dir, "main.kml"), "//NetworkLink//href");
        assertEquals(2, links.size());
        // Links follow time order, so index 1 is the second step.
        assertEquals("data/time_1.kml", ((Element) links.get(1)).getText());
        assertEquals(1, select(new File(docFile), "//href[.='main.kml']").size());

        String kmz = ZipUtilities.zipDirectory(dir.getPath(), ".kmz");
        Set<String> entries = new HashSet<String>();
        try (ZipFile zip = new ZipFile(kmz)) {
            Collections.list(zip.entries()).forEach(e -> entries.add(e.getName()));
        }
        // Entries are relative to the folder, which is not an entry itself; data/ has its own
        // entry.
        assertEquals(Set.of("doc.kml", "main.kml", "data/", "data/car.png", "data/time_0.kml", "data/time_1.kml"), entries);

        writer.deleteKMLDirectoryTree();
        assertFalse(dir.exists());
        // The archive lies outside the folder, so deleting the folder leaves it.
        assertTrue(new File(kmz).exists());
    }
}
