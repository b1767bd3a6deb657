/*
 * Parses a program's standard output as bracketed sections of key=value lines into an ordered list
 * of named nodes, each holding string properties. parseStdOut opens a node at each header line,
 * fills it from the key=value lines that follow, and hands it to addNode when the next header or
 * the end of input arrives. addNode links each finished node to the latest earlier node of every
 * other name, so callers can step from a node to its surrounding context. Node then offers integer
 * and long readers over the stored strings.
 */
package any.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class PropertiesRuntimeParser extends AbstractRuntimeParser {

	/**
	 * Holds finished nodes in input order; only addNode fills it, so it is empty until parseStdOut
	 * has run.
	 */
	protected ArrayList nodes = new ArrayList();

	protected static String COMMENT_STR = "#";
	protected static String ASSOC_STR = "=";
	protected Logger log = null;

	public PropertiesRuntimeParser(ScriptRuntime sr){
		super(sr);
		log = Logger.getInstance();
	}

	public ArrayList getNodes() {
		return nodes;
	}

	public ArrayList getNodesWithName(String name) {
		ArrayList result = new ArrayList();
		Node node;

		Iterator it = nodes.iterator();
		while (it.hasNext()) {
			node = (Node) it.next();

			if (node.name.equals(name)) {
				result.add(node);
			}
		}
		return result;
	}

	protected void addNode(Hashtable lastContexts, Node newNode) {
		String nodeContextName;
		Node node;
		Iterator it;

		// lastContexts maps each name to the most recent finished node of that name. Example: for
		// headers [host], [user], [user], the third node records only host and then replaces the
		// second as the latest user.
		it = lastContexts.keySet().iterator();
		while (it.hasNext()) {
			nodeContextName = (String) it.next();
			node = (Node) lastContexts.get(nodeContextName);

			// A node never links to a node of its own name, because that entry is about to be
			// replaced below.
			if (!node.name.equals(newNode.name)) {
				newNode.lastNodeContext.put(node.name, node);
			}
		}

		nodes.add(newNode);
		lastContexts.put(newNode.getName(), newNode);
	}

	protected void parseStdOut(InternalBufferedReader src)
			throws IOException, ParseException {

		String line;
		String nodeName;
		String key, value;
		
		Node lastNode = null;
		
		Hashtable currentLastNodeContext = new Hashtable();
		
		Date startProcessing = new Date();
		log.debug(startProcessing.toString() + " START parsing nodes.");
		
		
		int count = 0;
		while ((line = src.readLine()) != null) {

			line = line.trim();
	

			if (line.length() > 0) {
				// A line like [XXXXXX] starts a new node
				if (line.indexOf("[") > -1&& line.indexOf("]") > -1&& line.indexOf("=") == -1) {

					if (lastNode != null) {
						addNode(currentLastNodeContext, lastNode);
						lastNode = null;
					}

					// Drops the first character and everything from the first ] on, then trims, so
					// "[ main ]" gives "main".
					nodeName = line.substring(1, line.indexOf("]")).trim();
					lastNode = new Node(nodeName);

				} else if (line.indexOf(ASSOC_STR) > 0 && lastNode != null) {
					// key value pair

					key = getKey(line, ASSOC_STR);
					value = getValue(line, ASSOC_STR);
					// If a key repeats within one node, only its last value is kept.
					lastNode.addProperty(key, value);
					
					// count the properties whose key is "name"
					if(key.equalsIgnoreCase("name") ) count++;
					
				} else {
						// Reached for lines without =, for lines starting with =, and for
						// key=value lines that come before the first header.
						log.debug(" Ignored line; wrong format"
							+ " at line " +src.getLineNumber() + ")" +" readLine: "+line);
				}
			}

		}

		// save last node
		if (lastNode != null) {
			addNode(currentLastNodeContext, lastNode);
		}
		
		//count time
		Date endProcessing = new Date();
		long processingTime = endProcessing.getTime() - startProcessing.getTime();
		processingTime(processingTime);
		log.debug(endProcessing.toString() + " -> Users found:"+count);
		
		
	}
	
	 public void processingTime(long processingTime){


	        // Example: 3,723,000 ms gives 3723 % 60 = 3 seconds, 62 % 60 = 2 minutes, 1 hour and 0
	        // days.
	        long diffSeconds = processingTime / 1000 % 60;
	        long diffMinutes = processingTime / (60 * 1000) % 60;
	        long diffHours = processingTime / (60 * 60 * 1000) % 24;
	        long diffDays = processingTime / (24 * 60 * 60 * 1000);
	        
	        log.debug("processingTime = " + diffDays + " days :"+diffHours + " hrs:"+ diffMinutes + " mins:"+diffSeconds +" secconds");
	    }

	/********************************************************************
	 * Node
	 ********************************************************************/
	public class Node {
		private String name = "";
		private Hashtable props = new Hashtable();
		private Hashtable lastNodeContext = new Hashtable();

		public Node(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Node getLastNodeContext(String nodeName) {
			return (Node) lastNodeContext.get(nodeName);
		}

		public void addProperty(String key, String value) {
			// Hashtable rejects null values, so a missing value is stored as an empty string.
			if (value == null) {
				props.put(key, "");
			} else {
				props.put(key, value);
			}
		}

		public String getProperty(String key) {
			Object value;

			value = props.get(key);
			if (value == null) {
				return null;
			} else {
				return value.toString();
			}
		}

		public Integer getIntegerFlagProperty(String key) {
			Integer value;

			value = getIntegerProperty(key);
			if (value == null) {
				return null;
			} else if (!value.equals(new Integer(0))) {
				return new Integer(1);
			}
			return value;
		}

		public Integer getIntegerProperty(String key) {
			String value;

			value = getProperty(key);
			if (value == null) {
				return null;
			}

			// Text that is not a plain decimal int, such as "1.5" or a value beyond int range,
			// yields null instead of an exception.
			try {
				return new Integer(value);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		public Long getLongProperty(String key) {
			String value;

			value = getProperty(key);
			if (value == null) {
				return null;
			}

			try {
				return new Long(value);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		public Set getProperties() {
			return props.keySet();
		}
	}
}
