/*
 * Tests RandomRouteGenerator against the duarouter stub. One test imports the sample TIGER network
 * first, then checks the routes file name, the vehicle count and the log lines; the other points
 * at a network that doesn't exist and checks the error event and the log. Every generator gets 2
 * vehicles a second from 0 to 5 and logs into an in-memory StringWriter, so the log text can be
 * asserted directly.
 */
package ch.epfl.trans.sumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomRouteGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty log.
     */
    private StringWriter log = new StringWriter();

    private RandomRouteGenerator generator(String networkFile) {
        RandomRouteGenerator generator = new RandomRouteGenerator(new RandomRoutesParameters(networkFile, 2, 0, 5));
        generator.setDuarouterPath(TigerNetworkGeneratorTest.STUBS);
        generator.setLogFile(new PrintWriter(log));
        return generator;
    }

    @Test
    public void generatesRoutesForAnImportedNetwork() throws Exception {
        TigerNetworkGenerator tiger = new TigerNetworkGenerator();
        tiger.setNetconvertPath(TigerNetworkGeneratorTest.STUBS);
        tiger.setTigerDirectory(TigerNetworkGeneratorTest.TIGER);
        // Route generation reads the network file this import writes, so the import has to succeed
        // first.
        assertTrue(tiger.importDatabase(tmp.newFolder("net").getPath()));

        RandomRouteGenerator generator = generator(tiger.getNetworkFile());
        File output = tmp.newFolder("routes");
        generator.generateRoutes(output.getPath());
        // The routes file goes into the output folder and shares the network's t000001 base name.
        assertEquals(new File(output, "t000001.rou.xml").getPath(), generator.getRandomRoutesFile());
        // two vehicles a second over five seconds
        assertEquals(10, generator.obtainStatistics());
        // The trailing newline makes the assertion match a whole log line.
        assertTrue(log.toString().contains("Random Routes file was successfully generated.\n"));
        assertTrue(log.toString().contains("Number of generated vehicles: 10\n"));
    }

    @Test
    public void reportsAProcessErrorForAMissingNetwork() {
        // A path under the temporary root that is never created.
        RandomRouteGenerator generator = generator(new File(tmp.getRoot(), "missing.net.xml").getPath());
        List<PropertyChangeEvent> errors = new ArrayList<PropertyChangeEvent>();
        generator.addPropertyChangeListener(e -> {
            if (e.getPropertyName().equals(RandomRouteGenerator.PROPERTY_ERR))
                errors.add(e);
        });
        // Declares no checked exception here; the failure comes back only through events and the
        // log.
        generator.generateRoutes(tmp.getRoot().getPath());
        // Exactly one error event, so the failure is not reported twice.
        assertEquals(1, errors.size());
        // The event text starts with "Process error:" and a newline, followed by the process's
        // error output.
        assertTrue(((String) errors.get(0).getNewValue()).startsWith("Process error:\nError: cannot read network"));
        assertTrue(log.toString().contains("Process error:"));
    }
}
