package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.log.Level;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.PropertyConfigurator;

import unix.any.UsersV3;

/**
 * Any Collector Logger
 * 
 * Writes collector log messages through log4j. Every message is written at
 * log4j debug level, whatever level it was logged with, and only when debug
 * logging is enabled.
 * 
 * loggInit() configures log4j from the Log4j.properties file in the
 * collector's config directory.
*/

public class Logger
{
    
	private static final String COLUMN_SEPARATOR = " | ";
    private CollectorV2 collector = null;
    private boolean appendToStdOut = false;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,S");
	private static Logger staticLoggerInstance = null;
	/**
	 * The log4j category is the UsersV3 class name, not this class, so Log4j.properties must
	 * configure that name for these messages to appear.
	 */
	private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(UsersV3.class.getName());
    
    /**
     * Implements collector logging behavior
     * @param collectorParam the real collector being logged
     */
    public Logger(CollectorV2 collectorParam)
    {
    	this.collector = collectorParam;
    	this.appendToStdOut  = false;
    	// The first collector-backed Logger becomes the shared instance. Later constructors do not
    	// replace it, and neither does getInstance once it is set.
    	if (staticLoggerInstance == null){
    		staticLoggerInstance = this;
    	}
    }
    
    /**
     * Implements pseudo collector logging
     */
    private Logger()
    {
    	this.appendToStdOut  = false;
    }
    
    /**
     * Returns an instance of the logger
     * @return	logger instance
     */
    public static Logger getInstance() {
    	// Without a prior collector-backed Logger, this creates one with a null collector, so
    	// logCollectorEntryInformation then skips the collector section. The check-then-set is not
    	// synchronized.
    	if (staticLoggerInstance == null){
    		staticLoggerInstance = new Logger();
    	}
    	return staticLoggerInstance;
    }
    
    /**
     * Logs a debug message with maximum detail
     * @param message Object containing debug information
     */
    public void debug(Object  message){
    	printLog(Level.DEBUG_MAX, message);
    }

    /**
     * Logs an informational message
     * @param message Object containing information
     */
    public void info(Object  message){
    	printLog(Level.INFO, message);
    }

    /**
     * Logs a warning
     * @param message Object containing warning information
     */
    public void warn(Object message){
    	printLog(Level.WARN, message);
    }
    
    /**
     * Logs an error
     * @param message Object containing error information
     */
    public void error(Object message){
    	printLog(Level.ERROR, message);
    }

    /**
     * Logs a fatal error
     * @param message Object containing fatal error information
     */
    public void fatal(Object message){
    	printLog(Level.FATAL, message);
    }
    
    /**
     * Sets the append-to-stdout flag; it is only set when the
     * collector.debug system property is true as well
     * @param toBeAppended Whether or not to append the log message to standard output
     */
    public void setAppendToStdout(boolean toBeAppended){
    	// Boolean.getBoolean is true only when the system property equals "true", ignoring case.
    	// Without it the flag stays false whatever is passed.
    	boolean collectorDebug = Boolean.getBoolean("collector.debug");
    	this.appendToStdOut = collectorDebug && toBeAppended;
    }
    
   public void loggInit(){
	   // The path is resolved from the working directory, e.g.
	   // "<user.dir>/scripts/unix.any.UsersV3/config/Log4j.properties", so the process must start
	   // in the directory that holds scripts.
	   String logConfigFilePath = System.getProperty("user.dir") + "/scripts/" + UsersV3.class.getName() + "/config/Log4j.properties";
	   PropertyConfigurator.configure(logConfigFilePath);
   }
    
    
	/**
	 * This method will provide caller information to an event
	 * within a class method. The caller information includes 
	 * class name, method name and line number  
	 * @param loggerDepth defines the depth in the stack trace
	 * @return a fully constructed caller trace
	 */
	private String getLogCallerTrace(int loggerDepth){
		
		Throwable th 		  = new Throwable();
		CharArrayWriter caw   = new CharArrayWriter();
		th.printStackTrace(new PrintWriter(caw));
		
		String printedStack = new String(caw.toCharArray());
		
		// Frame 0 of the printed trace is the "java.lang.Throwable" header line and frame 1 is
		// this method itself, so loggerDepth 1 selects the direct caller of getLogCallerTrace. A
		// depth beyond the trace length throws ArrayIndexOutOfBoundsException.
		String lines[]    = splitString(printedStack, System.getProperty("line.separator"));
		String line       = lines[loggerDepth+1];
		// A frame line reads like "at pkg.Cls.method(File.java:42)"; after splitting on spaces,
		// token 1 is the location without the leading "at". Tabs are not delimiters here, so the
		// indentation stays attached to "at".
		String splitted[] = splitString(line, " ");
		
		if (splitted.length>1){
			return splitted[1];
		}
		return line;
	}

	/**
	 * Splits a given input String into multiple String tokens according
	 * to a defined delimiter. Ex tokens: {"some","token","in","String"}
	 * @param input the String to split
	 * @param delimiter the delimiter characters
	 * @return the tokens found in the input
	 */
	private static String[] splitString(String input, String delimiter) {
		StringTokenizer st = new StringTokenizer(input, delimiter);
		// StringTokenizer drops empty tokens, so consecutive delimiters never yield empty strings
		// in the result.
		ArrayList tokens = new ArrayList();
		while (st.hasMoreTokens()) {
			tokens.add(st.nextToken());
		}
		String[] result = new String[tokens.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) tokens.get(i);
		}
		return result;
	}

	/**
	 * Logs basic information to the Collector log file about the context in
	 * which the Collector is called by the Collector controlling framework:
	 * - JVM runtime status 
	 * - General OperatingSystem information where the framework is running
	 * - Current user  
	 * - Collector name
	 * - Collector parameter details (optional)
	 * - Collector supported OSes (optional)
	 */
	public void logCollectorEntryInformation(){
		printLog(Level.DEBUG_MIN, "<<<### ----- Collector entry information BEGINS ----- ###>>>");
			printLog(Level.DEBUG_MIN, "General runtime information: ");
			printLog(Level.DEBUG_MIN, "Timestamp: " + dateFormat.format(new Date()));
			printLog(Level.DEBUG_MIN, "	Java vendor: "  + System.getProperty("java.vendor"));
			printLog(Level.DEBUG_MIN, "	Java version: " + System.getProperty("java.version")); 
			Method m;
			printLog(Level.DEBUG_MIN, "	Class version: " + System.getProperty("java.class.version")); 
			printLog(Level.DEBUG_MIN, "	OS name: " + System.getProperty("os.name")); 
			printLog(Level.DEBUG_MIN, "	OS arch: " + System.getProperty("os.arch")); 
			printLog(Level.DEBUG_MIN, "	OS vers: " + System.getProperty("os.version")); 
	    	printLog(Level.DEBUG_MIN, "	User name: " + System.getProperty("user.name")); 
	    	
	    	Class versionClass ;
	    	Object version   ;

			// Version is loaded reflectively so the logger still runs when that class is absent.
			// Any failure, including one of the later getters, ends this block with the single
			// fallback line.
			try {
				versionClass = Class.forName("com.ibm.jac.Version");
				version = versionClass.newInstance();
				
	    		m = versionClass.getMethod("getBuildInfo", null);
	    		Object result  = m.invoke(version, null);
				printLog(Level.DEBUG_MIN, "	V. build info: " + result.toString() );

	    		m = versionClass.getMethod("getCMVCInfo", null);
	    		result  = m.invoke(version, null);
				printLog(Level.DEBUG_MIN, "	V. CMVC info : " + result.toString() );

	    		m = versionClass.getMethod("getFix", null);
	    		result  = m.invoke(version, null);
				printLog(Level.DEBUG_MIN, "	V. fix       : " + result.toString() );

			} catch (Exception e){
				
				printLog(Level.DEBUG_MIN, "client Version class not available in runtime");
			}
	    	
			if (collector!=null) {
				printLog(Level.DEBUG_MIN, "Collector Name: " + this.collector.getClass().getName());
				printLog(Level.DEBUG_MIN, "Collector parameter status: ");
				Vector params = collector.getParameters();
				Iterator paramsIterator = params.iterator();
				while (paramsIterator.hasNext()){
					String parameterName = (String)paramsIterator.next();
					printLog(Level.DEBUG_MIN, "	name: " + parameterName);
					Iterator valuesIterator = collector.getParameterValues(parameterName).iterator();
					while (valuesIterator.hasNext()){
						String parameterValue = (String)valuesIterator.next();
						printLog(Level.DEBUG_MIN, "	value: " + parameterValue);
					}
					// A parameter with no values still gets one line, so every listed name shows
					// at least one value entry.
					if (collector.getParameterValues(parameterName).size() == 0){
						printLog(Level.DEBUG_MIN, "	value: #NO_VALUES_PROVIDED#");
					}
				}
				printLog(Level.DEBUG_MIN, "Supported OSes: ");
				String[] supportedOSes = collector.getCompatibleOS();
				for (int i = 0; i < supportedOSes.length; i++){
						printLog(Level.DEBUG_MIN, "	platform: " + supportedOSes[i]);
				}
				printLog(Level.DEBUG_MIN, "Collector release number: " + collector.getReleaseNumber());
				// The ENDS marker is written only when a collector is present, so a
				// pseudo-collector log has BEGINS without ENDS.
				printLog(Level.DEBUG_MIN, "<<<### ----- Collector entry information ENDS ----- ###>>>");
			}
	}
	
	/**
	 * Logs Collector result information to the Collector log file before 
	 * reaching exit point.
	 * @param result Result of the Collector execution in the form of 
	 * Message object array
	 */
	public void logResultMessages(Message[] result){
		printLog(Level.DEBUG_MIN, new Date().toString() + "<<<%%% ----- Collector EXIT information BEGINS ----- %%%>>>");
		
		// A null result array throws NullPointerException before any table is logged.
		for (int i=0; i<result.length; i++){
			
			Message m = result[i];
			Vector dataVector = m.getDataVector();

			printLog(Level.DEBUG_MIN, "Table: "  + m.getTable());
			
			// Element 0 of each data vector is taken as the header row of String[], and elements
			// from 1 on are rows of Object[]. An empty vector throws here.
			String headerLine[] = ( String[] ) dataVector.elementAt(0);
			StringBuffer headersString = new StringBuffer();
			for (int j=0; j<headerLine.length; j++){
				// The separator is added only once something has been appended, so an empty first
				// cell shifts the separators. For example, headers {"", "b"} print as "b".
				if (headersString.length() > 0){
					headersString.append(COLUMN_SEPARATOR);
				}
				headersString.append(headerLine[j]);
			}
			
			printLog(Level.DEBUG_MIN, "	Table headers: " + headersString);

			for (int r=1; r<dataVector.size(); r++){
				
				Object rowLine[] = ( Object[] ) dataVector.elementAt(r);
				
				StringBuffer rowString = new StringBuffer();

				for (int k=0; k<rowLine.length; k++){
					if (rowString.length() > 0){
						rowString.append(COLUMN_SEPARATOR);
					}
					// Null cells are appended as the text "null".
					rowString.append(rowLine[k]);
				}

				printLog(Level.DEBUG_MIN, "	    Table row: " + rowString);
			
			}
		}
		printLog(Level.DEBUG_MIN, new Date().toString() + "<<<%%% ----- Collector EXIT information ENDS ----- %%%>>>");
	}
	
    /**
     * Writes a logging message to the log4j appenders at debug level, and to standard output
     * when appendToStdOut is set
     * @param level of the message (every level is written at debug level)
     * @param msg Object containing the message to be logged
     */
    private void printLog(Level level, Object msg){

    	if (appendToStdOut){
    		System.out.println(msg);
    	}
    	// The level argument is ignored and every message goes out at log4j debug, so nothing is
    	// written unless the log4j logger is debug-enabled, even for error or fatal messages.
    	if (log.isDebugEnabled()){
    		log.debug(msg);
    	}
    }
}
