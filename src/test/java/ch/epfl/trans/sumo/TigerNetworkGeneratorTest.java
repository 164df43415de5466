/*
 * Tests TigerNetworkGenerator on the sample TIGER folder with the netconvert stub: a successful
 * import, the two checks that make an import fail, and writing the SUMO configuration. Every
 * generator records its property change events in one shared list, and lastMessage takes the
 * newest message of a given property, so each assertion reads the latest outcome so far.
 */
package ch.epfl.trans.sumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TigerNetworkGeneratorTest {

    /**
     * Resolved against the working directory when the class loads, so the tests must run from the
     * project root; RandomRouteGeneratorTest uses both paths too.
     */
    static final String STUBS = new File("stubs").getAbsolutePath();
    static final String TIGER = new File("examples/tiger/t000001").getAbsolutePath();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by every generator made in one test, so in the failure test the second lastMessage
     * sees the second generator's error.
     */
    private List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();

    private TigerNetworkGenerator generator(String netconvertPath, String tigerDirectory) {
        TigerNetworkGenerator generator = new TigerNetworkGenerator();
        // Added before the setters so that any events they fire are recorded too.
        generator.addPropertyChangeListener(events::add);
        generator.setNetconvertPath(netconvertPath);
        generator.setTigerDirectory(tigerDirectory);
        return generator;
    }

    /**
     * Scans every event and keeps the last match; returns null when the property never fired.
     */
    private String lastMessage(String property) {
        String message = null;
        for (PropertyChangeEvent event : events)
            if (event.getPropertyName().equals(property))
                message = (String) event.getNewValue();
        return message;
    }

    @Test
    public void importsTheRoadChainsOfATigerDirectory() throws Exception {
        TigerNetworkGenerator generator = generator(STUBS, TIGER);
        assertTrue(generator.importDatabase(tmp.getRoot().getPath()));
        assertTrue(lastMessage(TigerNetworkGenerator.PROPERTY_OUT).startsWith("Tiger database imported successfully."));
        // The generator reports a canonical path, so the expected path is made canonical too,
        // since the temporary root may run through symbolic links.
        assertEquals(new File(tmp.getRoot(), "t000001.net.xml").getCanonicalPath(), generator.getNetworkFile());
        // twelve road chains, each in both directions; the stream is left out
        Document net = new SAXBuilder().build(new File(generator.getNetworkFile()));
        assertEquals(24, XPath.newInstance("/net/edge").selectNodes(net).size());
        // The node and edge files netconvert reads stay in the output folder next to the network.
        assertTrue(new File(tmp.getRoot(), "t000001.nod.xml").exists());
        assertTrue(new File(tmp.getRoot(), "t000001.edg.xml").exists());
    }

    @Test
    public void failsWithoutNetconvertOrTigerDirectory() {
        // The temporary root holds no netconvert binary, so the import fails on the first check.
        assertFalse(generator(tmp.getRoot().getPath(), TIGER).importDatabase(tmp.getRoot().getPath()));
        assertTrue(lastMessage(TigerNetworkGenerator.PROPERTY_ERR).startsWith("Netconvert binary file:"));
        // With netconvert found, only the missing TIGER folder can fail, which isolates the second
        // check.
        assertFalse(generator(STUBS, TIGER + "-missing").importDatabase(tmp.getRoot().getPath()));
        assertTrue(lastMessage(TigerNetworkGenerator.PROPERTY_ERR).startsWith("Tiger Prefix Path:"));
    }

    @Test
    public void writesTheConfigurationFileOnce() throws Exception {
        TigerNetworkGenerator generator = generator(STUBS, TIGER);
        // The configuration names the network file, so the import runs first.
        generator.importDatabase(tmp.getRoot().getPath());
        assertTrue(generator.generateSumoConfigurationFile());
        Document conf = new SAXBuilder().build(new File(generator.getConfFile()));
        // The configuration holds the same path strings the getters return.
        assertEquals(generator.getNetworkFile(), XPath.newInstance("/configuration/file/net-file").valueOf(conf));
        assertEquals(generator.getRoutesFile(), XPath.newInstance("/configuration/file/route-files").valueOf(conf));

        // a file edited by hand stays as it is
        Path confFile = Path.of(generator.getConfFile());
        // Overwrites the file so a second call that rewrote it would show.
        Files.writeString(confFile, "<configuration/>");
        // Still returns true when it leaves an existing file alone.
        assertTrue(generator.generateSumoConfigurationFile());
        assertEquals("<configuration/>", Files.readString(confFile));
    }
}
