package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Resolves executables under scripts/<collector class name>/ and launches them, adding "_amd64" to
 * names on a 64-bit JVM running on amd64.
 */
public class RuntimeHelper {

	private static final String AMD64_SUFFIX = "_amd64";

	private static final String SCRIPTS_DIR = "scripts";

	private static final String OS_ARCH =  "os.arch";

	private static final String DATA_MODEL_PROPERTY = "sun.arch.data.model";
   
    private static Logger log = null;
    
    static { 
        log = new Logger(null);
        log.setAppendToStdout(true);
    }

	/**
	 * Launch a program.
	 * 
	 * @param runtimeName
	 * @param caller
	 * @return Process object
	 * @throws IOException
	 */
    public static Process exec (String runtimeName, CollectorV2 caller) throws IOException {
        return exec(runtimeName, caller, false);
    }

    public static Process exec (String runtimeName, CollectorV2 caller, boolean ignorePlatform) throws IOException {
        return exec(runtimeName, (String[])null, caller, ignorePlatform);
    }

    public static Process exec (String runtimeName, String[] args, CollectorV2 caller)
            throws IOException {
        return exec(runtimeName, args, caller, false);
    }

    public static Process exec (String runtimeName, String[] args, CollectorV2 caller, boolean ignorePlatform)
            throws IOException {
        return exec(runtimeName, args, null, caller, ignorePlatform);
    }

    /**
     * Convenience method.  Launch a program.
     * 
     * @param runtimeName
     * @param args
     * @param envp enviroment variables
     * @param caller
     * @return Process
     * @throws IOException
     */
    public static Process exec (String runtimeName, String[] args, String[] envp, CollectorV2 caller) throws IOException {
        return exec(runtimeName, args, envp, caller, false);
    }

    public static Process exec (String runtimeName, String[] args, String[] envp, CollectorV2 caller, boolean ignorePlatform)
            throws IOException {
        String[] cmdArray = buildCmdArray(runtimeName, args, caller, ignorePlatform);
        log.debug("Launching: " + Arrays.asList(cmdArray));
        // Passing an array keeps each argument whole even when it has spaces; envp null inherits
        // the parent environment.
        return Runtime.getRuntime().exec(cmdArray, envp);
    }

    /**
     * Convenience method.  Launch a program.
     * 
     * @param runtimeName
     * @param args
     * @param caller
     * @return Process
     * @throws IOException
     */
    protected static Process exec (String runtimeName, String args, CollectorV2 caller) throws IOException {
        // This form splits the string on whitespace, so a path or argument holding spaces turns
        // into several tokens.
        String command = getRuntimePath(runtimeName, caller);
        if (args != null) {
            command += " "; //add command separator if args parameter not null
            command += args;
        }
        return Runtime.getRuntime().exec(command);
	}

    /**
     * Pass string by system pipe to process.
     * All java strings should be converted to UTF-16 LE before.
     * Zeros on end of string is charakter NULL - it is significant for process parsing.
     * 
     * @param process
     * @param string
     * @throws IOException
     */
    public static void procPassStringByPipe(Process process, String string) throws IOException {
        OutputStream os = process.getOutputStream();               
        byte[] bytes = string.getBytes("UTF-16LE");
        os.write(bytes);
        // Two zero bytes make one UTF-16 NUL character, which ends the string for the reading
        // process.
        os.write(0x00);
        os.write(0x00);
        os.flush();
    }

    /**
     * Get command array to execute.
     * 
     * @param runtimeName
     * @param args
     * @param caller
     * @param ignorePlatform ignore running platform (x86/x64)
     * @return command array
     */
    private static String[] buildCmdArray(String runtimeName, String[] args, CollectorV2 caller, boolean ignorePlatform) {
        // Slot 0 holds the resolved executable path and the args follow it in order.
        int cmdSize = (args != null) ? args.length + 1 : 1;
        String[] cmdArray = new String[cmdSize];
        cmdArray[0] = getRuntimePath(runtimeName, caller, ignorePlatform);
        if (args != null)
            System.arraycopy(args, 0, cmdArray, 1, args.length);
        return cmdArray;
    }
    
    /**
     * Get runtime path. Do not check, if runtime file exists.
     * 
     * @param runtimeName 
     * @param caller
     * @return runtime path
     */
    public static String getRuntimePath(String runtimeName, CollectorV2 caller) {
        return getRuntimePath(runtimeName, caller, false);
    }
    
    /**
     * Get runtime path. Do not check, if runtime file exists.
     * 
     * @param runtimeName 
     * @param caller
     * @param ignorePlatform ignore running platform (x86/x64)
     * @return runtime path
     */
    public static String getRuntimePath(String runtimeName, CollectorV2 caller, boolean ignorePlatform) {
        return getFilteredRuntimePath(runtimeName, caller, null, ignorePlatform);
    }
    
    /**
     * Get runtime path. Modify if name doesn't contain prohibited extensions. Do not check, if runtime file exists.
     * 
     * @param runtimeName 
     * @param caller
     * @param excludedExtensions prohibited extensions
     * @return runtime path
     */
    public static String getFilteredRuntimePath(String runtimeName, CollectorV2 caller, String[] excludedExtensions) {
        return getFilteredRuntimePath(runtimeName, caller, excludedExtensions, false);
    }
    
    /**
     * Get runtime path. Modify if name doesn't contains prohibited extensions. Do not check, if runtime file exists.
     * 
     * @param runtimeName 
     * @param caller
     * @param excludedExtensions prohibited extensions
     * @param ignorePlatform
     * @return runtime path
     */
    public static String getFilteredRuntimePath(String runtimeName, CollectorV2 caller, String[] excludedExtensions, boolean ignorePlatform) {
        // The path is relative, so it resolves against the JVM's working directory.
        String runtimePath = SCRIPTS_DIR + File.separator + getRunningCollectorName(caller) + File.separator;
        
        boolean excluded = false;
        
        // Names ending in an excluded extension (case-insensitive) are used as given, never with
        // the platform suffix.
        if (excludedExtensions != null && runtimeName != null) {
            String runtimeNameLC = runtimeName.toLowerCase(); //to lower case
            for (int i=0; i<excludedExtensions.length && !excluded; i++) {
                String extension = excludedExtensions[i];
                if (extension != null) {
                    excluded = runtimeNameLC.endsWith(extension.toLowerCase());
                }
            }
        }
                
        if (!excluded)
            runtimePath += getPlatformExeName(runtimeName, ignorePlatform);
        else
            runtimePath += runtimeName;
        
        return runtimePath;
    }
    
	/**
     * 
     * @param runtimeName
     * @return platform specific name of executable
	 */
    private static String getPlatformExeName(String runtimeName) {
        return getPlatformExeName(runtimeName, false);
    }
    
	/**
     * 
     * @param runtimeName
     * @param ignorePlatform ignore running platform (x86/x64)
     * @return platform specific name of executable
	 */
    private static String getPlatformExeName(String runtimeName, boolean ignorePlatform) {
        String exeName = runtimeName;

        // Both checks are needed: a 64-bit data model alone, or os.arch "amd64" alone, does not
        // add the suffix.
        if (!ignorePlatform && runtimeName != null && is64BitArchitecture()
                && isAMD64Architecture()) {

            // insert suffix before the extension
            int dotIdx = runtimeName.lastIndexOf('.');
            // Names with no dot stay as they are, e.g. "tool.exe" becomes "tool_amd64.exe" but
            // "tool" stays "tool".
            if (dotIdx != -1) {
                exeName = runtimeName.substring(0, dotIdx) + AMD64_SUFFIX + runtimeName.substring(dotIdx);
            }
        }
        return exeName;
    }
    
    /**
     * Get platform suffix depending to the running architecture
     * Suffix is only applied on >= 64 bits architecture
     * @return Platform suffix: either AMD64_SUFFIX or empty String
     */
    public static String getPlatformSuffix() {
    	return (is64BitArchitecture() && isAMD64Architecture())? AMD64_SUFFIX:"";
    }

	/**
	 * 
	 * @return true if it is Intel 32 bit system
	 */
	public static boolean isX86Architecture() {
		return "x86".equalsIgnoreCase(System.getProperty(OS_ARCH));
	}

	/**
	 * 
	 * @return true it is AMD-64 bit system
	 */
	public static boolean isAMD64Architecture() {
		return "amd64".equalsIgnoreCase(System.getProperty(OS_ARCH));
	}

	/**
	 * 
	 * @return true if it 32bit JVM
	 */
	public static boolean is32BitArchitecture() {
		return "32".equals(System.getProperty(DATA_MODEL_PROPERTY));
	}

	/**
	 * 
	 * @return true if it 64bit JVM
	 */
	public static boolean is64BitArchitecture() {
		return "64".equals(System.getProperty(DATA_MODEL_PROPERTY));
	}   
    
    public static String getRunningCollectorName(CollectorV2 collector){

    	
        String collectorName = "";
        ClassLoader classLoader = null;
        
        //get he classloader from the collector/thread
        if (collector != null)
            classLoader = collector.getClass().getClassLoader();
        else
            classLoader = RuntimeHelper.class.getClassLoader();
            
        //get the original collector name
        if (classLoader instanceof CollectorClassLoader){
            // Under CollectorClassLoader the collector's declared class name is used, which may
            // differ from the runtime class name.
            collectorName = ((CollectorClassLoader) classLoader).getCollectorClassName();
        }else{
            // With no collector and another loader the name is "", which gives the path
            // "scripts//<exe>".
            collectorName = (collector != null) ? collector.getClass().getName() : ""; 
        }
        
        log.debug("Running program embedded in collector: " + collectorName);
        return collectorName;
    }
}
