/*
 * Immutable values handed to RandomRouteGenerator's constructor; the tests expect the rate times
 * the span in vehicles, e.g. 2 a second from 0 to 5 gives 10.
 */
package ch.epfl.trans.sumo;

/**
 * What duarouter needs to generate random routes: the network file, the number of vehicles
 * emitted per second and the time span in seconds.
 */
public class RandomRoutesParameters {

    private String networkFile;
    /**
     * A rate per second, as the class comment says, not a count of nodes.
     */
    private int nodesNumber;
    private int beginTime;
    private int endTime;

    public RandomRoutesParameters(String networkFile, int nodesNumber, int beginTime, int endTime) {
        this.networkFile = networkFile;
        this.nodesNumber = nodesNumber;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public String getNetworkFile() {
        return networkFile;
    }

    public int getNodesNumber() {
        return nodesNumber;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
