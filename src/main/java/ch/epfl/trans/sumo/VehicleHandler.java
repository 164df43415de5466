package ch.epfl.trans.sumo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * This class parses the routes XML file and associates vehicles to their paths.
 */
public class VehicleHandler {
    
	//Hash table storing the id of a vehicle and its associated information
    private Hashtable<String, Vehicle> vehicles = new Hashtable<String, Vehicle>();

    //Hash table with lanes of a road network
    private Hashtable<String, Lane> lanes;   
    
    
    /**
     * setLanes keeps the caller's table, so this also empties the caller's lane table.
     */
    public void clearComponents(){
    	if(lanes != null)
    		lanes.clear();
    	vehicles.clear();
    }
            
    /**
     * Parses a routes file and stores the route of every vehicle.
     */
    public boolean parseRoutesFile(String rouFile) throws JDOMException, IOException{

        //Flag which indicates if document is valid
        boolean valid = true;
        
        //Get current document
        SAXBuilder builder = new SAXBuilder();
        // The parser does not resolve external entities referenced by the routes file.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document inputDocument = builder.build(new File(rouFile));


        //Query the document for the vehicle nodes
        XPath path = XPath.newInstance("//vehicle");
        //Save the list of selected nodes
        List vehiclesList = path.selectNodes(inputDocument);
        //Get an iterator over the list of vehiclesList
        Iterator i = vehiclesList.iterator();

        while(i.hasNext()){
            Element e = (Element)i.next();
  
            Vehicle vehicle;
             // Check if it already exists the vehicle id in the hashtable
            String vehicleId = e.getAttributeValue("id");
            if(!vehicles.containsKey(vehicleId)){        	
	            //For every element create a new Vehicle object
	            vehicle = new Vehicle();	              
	            //Store the id of the vehicle
	            vehicle.setVehicleId(vehicleId);	            	            
		        //Store the type of the vehicle
		        vehicle.setType(e.getAttributeValue("type"));
            }
            else{
            	vehicle = vehicles.get(vehicleId);
            	// A vehicle seen in an earlier parse keeps its object and type, and only its edges
            	// are rebuilt. Clearing first stops a re-parse from appending duplicates.
            	vehicle.getRoutes().removeAllElements();
            }

            //Test the presence of route node
            String route = "";
            // With no route child, the vehicle's route attribute is matched case-insensitively
            // against every route id. If several match, the last one wins. If none match, the
            // vehicle gets no edges.
            if(e.getChild("route") == null){
            	//The route of the vehicle is defined by vehicle route attribute

            	//Store RouteId of the route
                String routeId = e.getAttributeValue("route");
                //Query the document for the route nodes
                List routesList = XPath.newInstance("//route").selectNodes(inputDocument);
                Iterator j = routesList.iterator();
                while(j.hasNext()){
                    Element v = (Element)j.next();
         
                    if(routeId.equalsIgnoreCase(v.getAttributeValue("id"))){
                        //Store the route corresponding to this vehicle
                        vehicle.setRouteId(routeId);
                        //Get list of edges which comprise the route of this vehicle
                        route = v.getText();
                    }
                }
            }
            else{	 
            	//The route of the vehicle is defined in the route child node
	            //Get list of edges which comprise the route of this vehicle
	            route = e.getChild("route").getText();
            }

            //Split those edges
            StringTokenizer st = new StringTokenizer(route);
            // Edges are whitespace-separated, e.g. "e1 e2 e3" adds three entries.
            while(st.hasMoreTokens()){
                //Store all edges for this vehicle
            	vehicle.addRoutes(st.nextToken());                
            }

            //Add the vehicle
            if(!vehicles.containsKey(vehicleId)){
            	vehicles.put(vehicle.getVehicleId(), vehicle);	            	
            }

        }        

        return valid;
    }
    
    
    public void modifyRoutes(String rouFile, Vector<String> data){
    	//Decode data: action,vehicleId,previousEdge,changingEdge,lane[,x,y]
    	for(String change : data){
    		String newRoute = "";
    		StringTokenizer st = new StringTokenizer(change,",");
    		// Each entry needs at least five comma-separated tokens, e.g. "m,veh0,e1,e2,0"; fewer
    		// throws NoSuchElementException. Only the first character of the action is read.
    		// Actions other than 'm' and 's' change nothing.
    		char action = st.nextToken().toCharArray()[0];
    		String vehicleId = st.nextToken();
    		String previousEdge = st.nextToken();
    		String changingEdge = st.nextToken();
    		String lane = st.nextToken();

    		//Find the neighbor for the changingEdge 
    		Set<String> l = lanes.keySet();
    		Iterator<String> i = l.iterator();
    		while(i.hasNext()){
    			String laneKey = i.next();
    			if(action == 'm'){
	    			// contains is a substring test, so edge "e1" also matches lane keys such as
	    			// "e12_0".
	    			if(laneKey.contains(previousEdge)){
	    				//Find the changedEdge as a neighbor
		    			if(lanes.get(laneKey).getNeighbors().contains(changingEdge)){
		    				int index = lanes.get(laneKey).getNeighbors().indexOf(changingEdge);
		    				if(index >=0 && index < lanes.get(laneKey).getNeighbors().size()){
			    				// The neighbour before changingEdge is preferred; the one after is
			    				// used only when changingEdge is first. E.g. neighbours [a,b,c]:
			    				// changing b gives a, changing a gives b.
			    				if(index-1 > -1){
				    				//Find the changing edge in the vehicle's path
			    					String neighbor = lanes.get(laneKey).getNeighbors().elementAt(index-1);
				    				// Only the first occurrence of changingEdge in the route is
				    				// replaced, and nothing when the route no longer holds it.
				    				int edgeIndex = vehicles.get(vehicleId).getRoutes().indexOf(changingEdge);				    				
				    				if(edgeIndex >= 0)
				    					vehicles.get(vehicleId).getRoutes().setElementAt(neighbor, edgeIndex);
			    				}
			    				else if(index+1 < lanes.get(laneKey).getNeighbors().size() ){
			    					String neighbor = lanes.get(laneKey).getNeighbors().elementAt(index+1);
				    				int edgeIndex = vehicles.get(vehicleId).getRoutes().indexOf(changingEdge);				    				
				    				if(edgeIndex >= 0)
				    					vehicles.get(vehicleId).getRoutes().setElementAt(neighbor, edgeIndex);
			    				}
		    				}
		    			}
	    			}
    			}
    			else if(action == 's'){
    				// The stop flag, the 10 s duration and the lane are set before the coordinates
    				// are parsed. An entry without x,y still marks a stop, and the exception only
    				// skips to the next lane key.
    				try{
	    				vehicles.get(vehicleId).setStop(true);
	    				vehicles.get(vehicleId).setDuration(10);
	    				vehicles.get(vehicleId).setStopLane(lane);
	    				
	    				//compute the distance of x,y from the start of the stop lane
	    				double x2 = Double.valueOf(st.nextToken());
	    				double y2 = Double.valueOf(st.nextToken());
	    				
	    				double x1 = lanes.get(lane).getX_from();
	    				double y1 = lanes.get(lane).getY_from();
	    				
	    				// Straight-line distance from the lane start, e.g. from (0,0) to (3,4)
	    				// gives 5.
	    				double position = Math.sqrt(Math.pow((x2-x1),2) + Math.pow((y2-y1),2));
	    				vehicles.get(vehicleId).setStopPosition(position);
    				}catch(Exception e){
    					continue;
    				}
    			}
    		}
    	}
        
		try{
			// The file is rewritten once after all entries are applied. Failures are printed, not
			// thrown.
			produceRoutesFile(rouFile);
		}catch(Exception e){
			e.printStackTrace();
		}    	
	}
    
    void produceRoutesFile(String rouFile) throws JDOMException, IOException{

        //Get current document
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document inputDocument = builder.build(new File(rouFile));


        //Query the document for the route nodes
        XPath path = XPath.newInstance("//routes/*");
        //Save the list of selected nodes
        List list = path.selectNodes(inputDocument);
        //Get an iterator over the list of nodes
        Iterator it = list.iterator();
        while(it.hasNext()) {
        	Element e = (Element)it.next();          
        	
        	//Check if vehicle id is present in the Vehicles Hashtable
        	if(e.getName().equalsIgnoreCase("vehicle")){
        		Set<String> v = vehicles.keySet();
        		Iterator<String> j = v.iterator();
        		while(j.hasNext()){
        			String vehicleKey = j.next();
        			if(vehicleKey.equalsIgnoreCase(e.getAttributeValue("id"))){
        				//A route child holds the vehicle's own route
        				if(e.getChild("route") != null)
        					e.getChild("route").setText(vehicles.get(vehicleKey).getRouteString());
        				if(vehicles.get(vehicleKey).isStop()){
        					//The stop replaces the one a previous rewrite wrote
        					e.removeChildren("stop");
		    				Element stop = new Element("stop");
		    				stop.setAttribute("lane",vehicles.get(vehicleKey).getStopLane());
		    				stop.setAttribute("pos",String.valueOf(vehicles.get(vehicleKey).getStopPosition()));
		    				stop.setAttribute("duration",String.valueOf(vehicles.get(vehicleKey).getDuration()));
		    				e.addContent(stop);        					
        				}
        			}
        		}
        	}
        	
        	//Check if route id is present in the Vehicles Hashtable
            if(e.getName().equalsIgnoreCase("route")){
        		Set<String> v = vehicles.keySet();
        		Iterator<String> j = v.iterator();
            	while(j.hasNext()){
            		String vehicleKey = j.next();
            		// Every matching vehicle overwrites the text, so with several matches the last
            		// in Hashtable iteration order wins.
            		if(vehicles.get(vehicleKey).getRouteId().equalsIgnoreCase(e.getAttributeValue("id")))
            			e.setText(vehicles.get(vehicleKey).getRouteString());
            	}
            }        	
        }        
        try {
            XMLOutputter serializer = new XMLOutputter();
            // The input file is overwritten in place, and only after the whole document has been
            // updated.
            BufferedWriter newRouteFile = new BufferedWriter(new FileWriter(rouFile));
            serializer.output(inputDocument, newRouteFile);
            newRouteFile.close();
        } catch (IOException ex) {
            System.err.println(ex);
        }        
    }    
    
    /**
     * This is the live table; changes made by the caller affect this handler.
     */
    public Hashtable<String, Vehicle> getVehicles(){
    	return this.vehicles;
    }
    
    public void setLanes(Hashtable<String, Lane> lanes){
    	this.lanes = lanes;
    }
    

}
