// Runs the library from TIGER data to parsed routes. From the project root, after the build:
//   java -cp "target/classes:target/dependency/*" examples/Example.java [TIGER folder] [output folder]
// With no TIGER folder, a dialog asks for one; the output folder defaults to "output".
import ch.epfl.trans.sumo.RandomRouteGenerator;
import ch.epfl.trans.sumo.RandomRoutesParameters;
import ch.epfl.trans.sumo.TigerNetworkGenerator;
import ch.epfl.trans.sumo.Vehicle;
import ch.epfl.trans.sumo.VehicleHandler;

import java.io.File;
import java.io.PrintWriter;

public class Example {

    /**
     * Each step reads a file the step before it wrote: the import writes the network file that
     * route generation reads, and route generation writes the routes file that the handler parses,
     * so the calls must stay in this order.
     */
    public static void main(String[] args) throws Exception {
        String output = args.length > 1 ? args[1] : "output";
        // Creates any missing parent folders too, and only returns false when the folder already
        // exists, so a rerun goes on.
        new File(output).mkdirs();

        TigerNetworkGenerator tiger = new TigerNetworkGenerator();
        tiger.setNetconvertPath("stubs");
        // Registered before the import runs so that its progress and error messages are printed; a
        // failed import is reported only through these events.
        tiger.addPropertyChangeListener(e -> System.out.println(e.getPropertyName() + ": " + e.getNewValue()));
        if (args.length > 0)
            tiger.setTigerDirectory(args[0]);
        else
            tiger.selectDirectory();
        // On false the reason has already been printed by the listener, so the program just stops.
        if (!tiger.importDatabase(output))
            return;
        tiger.generateSumoConfigurationFile();

        // three vehicles a second during the first ten seconds
        RandomRouteGenerator routes = new RandomRouteGenerator(new RandomRoutesParameters(tiger.getNetworkFile(), 3, 0, 10));
        routes.setDuarouterPath("stubs");
        PrintWriter log = new PrintWriter(new File(output, "routes.log"));
        routes.setLogFile(log);
        routes.addPropertyChangeListener(e -> System.out.println(e.getPropertyName() + ": " + e.getNewValue()));
        routes.generateRoutes(output);
        // Closing flushes the lines the generator wrote to the log file.
        log.close();

        VehicleHandler handler = new VehicleHandler();
        handler.parseRoutesFile(routes.getRandomRoutesFile());
        System.out.println("Vehicles in " + routes.getRandomRoutesFile() + ": " + handler.getVehicles().size());
        // Throws NoSuchElementException if the routes file holds no vehicle.
        Vehicle vehicle = handler.getVehicles().values().iterator().next();
        System.out.println("Edges of vehicle " + vehicle.getVehicleId() + ": " + vehicle.getRouteString());
    }
}
