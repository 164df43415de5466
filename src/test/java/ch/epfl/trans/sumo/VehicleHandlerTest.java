/*
 * Tests VehicleHandler's parsing of SUMO routes files and its rewriting of them from change
 * strings. Each test writes a routes file into a temporary folder, parses it, hands the handler
 * lanes keyed by lane id, each with a start point and ordered neighbour edges, then calls
 * modifyRoutes and reads the file back with XPath.
 */
package ch.epfl.trans.sumo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VehicleHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String routesFile(String content) throws Exception {
        // newFile fails if the name already exists, so each test calls this once.
        File file = tmp.newFile("test.rou.xml");
        Files.writeString(file.toPath(), content);
        return file.getPath();
    }

    private Lane lane(double x, double y, String... neighbors) {
        Lane lane = new Lane(x, y);
        // Neighbours keep the given order, which decides the replacement edge.
        lane.getNeighbors().addAll(Arrays.asList(neighbors));
        return lane;
    }

    @Test
    public void parsesRoutesAndRewritesAChangedRoute() throws Exception {
        // v0 carries its route inline while v1 refers to the shared route r1, and both must parse
        // to the same edges.
        String file = routesFile("<routes>"
                + "<vehicle id=\"v0\" depart=\"0\"><route>a b c</route></vehicle>"
                + "<route id=\"r1\">a b c</route>"
                + "<vehicle id=\"v1\" route=\"r1\" depart=\"1\"/>"
                + "</routes>");
        VehicleHandler handler = new VehicleHandler();
        handler.parseRoutesFile(file);
        // a second parse rebuilds the edges instead of appending them
        handler.parseRoutesFile(file);
        assertEquals(Arrays.asList("a", "b", "c"), handler.getVehicles().get("v0").getRoutes());
        assertEquals(Arrays.asList("a", "b", "c"), handler.getVehicles().get("v1").getRoutes());

        Hashtable<String, Lane> lanes = new Hashtable<String, Lane>();
        lanes.put("a_0", lane(0, 0, "d", "b"));
        // a second lane of a whose change finds b already replaced
        lanes.put("a_1", lane(0, 0, "d", "b"));
        lanes.put("d_0", lane(50, 50, "c", "e"));
        handler.setLanes(lanes);
        // b is preceded by d among a's neighbours; c comes first among d's, so e follows it
        handler.modifyRoutes(file, new Vector<String>(Arrays.asList("m,v1,a,b,a_0", "m,v1,d,c,d_0", "m,v0,a,b,a_0")));

        Document rewritten = new SAXBuilder().build(new File(file));
        // The changes apply in list order, so v1's second change acts on "a d c" and yields "a d
        // e".
        assertEquals("a d e", XPath.newInstance("/routes/route[@id='r1']").valueOf(rewritten));
        // v0's inline route changes apart from the shared r1.
        assertEquals("a d c", XPath.newInstance("//vehicle[@id='v0']/route").valueOf(rewritten));
    }

    @Test
    public void measuresAStopFromTheStartOfItsLane() throws Exception {
        String file = routesFile("<routes><route id=\"r0\">a b c</route>"
                + "<vehicle id=\"v0\" route=\"r0\" depart=\"0\"/></routes>");
        VehicleHandler handler = new VehicleHandler();
        handler.parseRoutesFile(file);
        Hashtable<String, Lane> lanes = new Hashtable<String, Lane>();
        lanes.put("a_0", lane(0, 0, "d", "b"));
        lanes.put("b_0", lane(100, 100, "c"));
        lanes.put("c_0", lane(200, 0));
        lanes.put("d_0", lane(50, 50, "c"));
        handler.setLanes(lanes);
        // The point (203, 4) lies 5 from c_0's start (200, 0), since 3 squared plus 4 squared is
        // 25, which gives the expected pos of 5.0.
        handler.modifyRoutes(file, new Vector<String>(Arrays.asList("s,v0,b,c,c_0,203,4")));
        // a later rewrite keeps a single stop
        handler.modifyRoutes(file, new Vector<String>());

        Document rewritten = new SAXBuilder().build(new File(file));
        assertEquals(1, XPath.newInstance("//vehicle/stop").selectNodes(rewritten).size());
        assertEquals("c_0", XPath.newInstance("//vehicle/stop/@lane").valueOf(rewritten));
        // The position is written as Java's text for a double.
        assertEquals("5.0", XPath.newInstance("//vehicle/stop/@pos").valueOf(rewritten));
        assertEquals("10", XPath.newInstance("//vehicle/stop/@duration").valueOf(rewritten));
    }
}
