/*
 * Runs one program from the scripts directory of the calling collector and waits for it,
 * optionally with a time limit. The constructor resolves the path through RuntimeHelper and treats
 * names ending in .vbs as scripts. Arguments, environment and timeout are set next, and start must
 * be called before join. start builds the command line, launches the process and starts a watcher
 * thread that waits for it and records the exit code. join waits on that thread and destroys the
 * process if it has not finished in time.
 */
package any.common;

import com.ibm.jac.CollectorV2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class ScriptRuntime {
	public static final int TYPE_EXE = 1;
	public static final int TYPE_VBS = 2;
	// c:\windows\SysWOW64
	public static final String WOW64_DIRECTORY = "SysWOW64";
	public static final String CSCRIPT_EXECUTABLE = "cscript.exe";
	public static final String CSCRIPT_NOLOGO_PARAMETER = "/nologo";
	private Process process = null;
	private File runtimeFile = null;
	private int runtimeType = 0;
	
	/**
	 * Only matters for .vbs scripts on Windows under a 64-bit JVM; see getCommandLine.
	 */
	private boolean shouldRunAs32bit = false;
	
	private ArrayList arguments = new ArrayList();
	private String[] environment = null;
	private String[] processExecString = null;
	/**
	 * Counted in seconds; 0 makes join wait without limit, because Thread.join(0) waits until the
	 * thread ends.
	 */
	private int timeout = 0;
	
	/**
	 * Stays -1 until the watcher records the real code, and also stays -1 after a timeout.
	 */
	private int exitValue = -1;
	
	public int getExitValue() {
		return exitValue;
	}

	public boolean isCleanlyFinished() {
		return cleanlyFinished;
	}

	public void setCleanlyFinished() {
		this.cleanlyFinished = true;
	}

	/**
	 * Written by the watcher thread and read by the thread calling join.
	 */
	private volatile boolean cleanlyFinished= false;

	private Thread subProcess = null;
	private Logger log = null;

	public ScriptRuntime(String runtimeName, CollectorV2 collector) {
	    log = Logger.getInstance();
        // Names ending in .vbs, .bat or .sh are kept as given. On a 64-bit JVM with os.arch amd64,
        // any other name with a dot gets _amd64 before its last dot, so tool.exe becomes
        // tool_amd64.exe.
        String runtimePath = RuntimeHelper.getFilteredRuntimePath(runtimeName,
                collector, new String[] { ".vbs", ".bat", ".sh" });
        if (runtimePath == null || runtimePath.trim().length() == 0) {
            IllegalArgumentException e = new IllegalArgumentException(
                    "Empty runtime path");
            log.warn(e);
            throw e;
        }
        this.runtimeFile = new File(runtimePath);
        if (runtimePath.trim().toLowerCase().endsWith(".vbs")) {
            runtimeType = TYPE_VBS;
        } else {
            // anything else is run directly as an executable
            runtimeType = TYPE_EXE;
        }
	}
	
	public ScriptRuntime(String runtimeName, CollectorV2 collector, boolean shouldRunAs32bit) {
		this(runtimeName, collector);
		this.shouldRunAs32bit = shouldRunAs32bit;
	}

	public void addArgument(String argument) {
		arguments.add(argument);
	}

	public void addArgument(String[] params) {
		addArgument(Arrays.asList(params));
	}

	public void addArgument(Collection params) {
		arguments.addAll(params);
	}

	public void setEnvironment(String[] env) {
		this.environment = env;
	}

	public void setTimeout(int seconds) {
		// Zero or negative values are ignored and the previous timeout is kept.
		if (seconds > 0) {
			timeout = seconds;
		}
	}

	public void start() throws CollectorException {

		String absolutePath= runtimeFile.getAbsolutePath();
		
		if (!runtimeFile.exists()) {
			CollectorException ce = new CollectorException("HCVHC0003E",
					"The {0} does not exist.", new String[] { runtimeFile
							.getAbsolutePath() });
			log.error(ce);
			throw ce;
		}

		try {
			int commandLineIndex = 0;

			String[] command = getCommandLine(absolutePath);		
			
			// Example: a .vbs file on Windows with arguments a and b gives cscript.exe, /nologo,
			// the quoted path, a, b; arguments follow in the order they were added.
			processExecString = new String[command.length + arguments.size()];
			System.arraycopy(command, 0, processExecString, 0, command.length);
			
			commandLineIndex = command.length;
			Iterator argumentIterator = arguments.iterator();

			while (argumentIterator.hasNext()) {
				processExecString[commandLineIndex++] = (String) argumentIterator
						.next();
			}
			
			for (int i = 0; i < processExecString.length; i++) {
				log.debug(i + "|" + processExecString[i] + "|");
			}

			if (environment != null) {

				log.debug("Program environment: " + environment);

				for (int i = 0; i < environment.length; i++) {
					log.debug(i + "|" + environment[i] + "|");
				}
			}

			// A null environment makes the child inherit this JVM's environment.
			process = Runtime.getRuntime()
					.exec(processExecString, environment);
			
			// waitFor() takes no time limit, so the wait runs on its own thread and join bounds it
			// by joining that thread.
			subProcess = new Thread() {
				public void run() {
					try {
						process.waitFor();
						// join interrupts this thread before it destroys a process that timed out.
						if (isInterrupted()) {
							return;
						}
						// exitValue is set before the volatile flag, so join never sees the flag true
						// while exitValue is still -1.
						exitValue = process.exitValue();
						cleanlyFinished = true;

						log.debug("The program "
								+ runtimeFile.getAbsolutePath()
								+ " has cleanly finished"+ " and returned code "+ exitValue);
					} catch (Exception e) {
						// interrupted while waiting; cleanlyFinished stays false
					}
				}
			};
			subProcess.start();
		} catch (Exception e) {
			CollectorException ce = new CollectorException(
					"HCVHC0012E",
					"An error occured attempting to run the {0} command",
					new String[] { array2String(processExecString) }, e);
			log.error(e);
			log.error(ce);
			throw ce;
		}
	}
	private String array2String(String[] array){
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i < array.length; i++)
			sb.append(array[i]).append(" ");
		
		return sb.toString();
	}
	public void join() throws CollectorException {
		try {
			log.debug("This process waits:" + array2String(processExecString));
			subProcess.join(timeout * 1000);
			log.debug("This process released:" + array2String(processExecString));
			
			// A false flag means the timeout ran out or the watcher ended without a result, and
			// both are reported as a failed run. A non-zero exit code still counts as finished, so
			// callers must check getExitValue.
			if (!cleanlyFinished) {
				
				log.info("A timeout ("
						+ timeout + " s)"
						+ " occured during running the program "
						+ array2String(processExecString));
				
				subProcess.interrupt();
				process.destroy();
				throw new CollectorException(
						"HCVHC0012E",
						"An error occured during running the {0} command",
						new String[] { array2String(processExecString) });
			}

		} catch (CollectorException ce) { // avoid to catch our own exception
			throw ce;
		} catch (Exception e) {
			log.error(e);
			throw new CollectorException(
					"HCVHC0012E",
					"An error occured attempting to run the {0} command",
					new String[] { array2String(processExecString) }, e);
		}
	}

	String[] getCommandLine(String absolutePath){
				
		String result[];
		
		// Off Windows the path is passed alone and unquoted, so a .vbs or .sh file is handed
		// directly to the operating system to start.
		if(!System.getProperty("os.name").startsWith("Win")){
			log.info("Script configure to be run on Unix like machine");
			result = new String[1];
			result[0]= absolutePath;		
		}else{
			if(this.runtimeType == TYPE_VBS){
				// is64BitArchitecture reads the JVM data model, so a 32-bit JVM on 64-bit Windows
				// takes the default branch.
				if(RuntimeHelper.is64BitArchitecture() && shouldRunAs32bit){
					log.info("Script configure to be run on 64 bit architecture but with 32 bit version of cscript");
					
					// VBS is launched with the 32bit version of CScript
					// on 64 bit architecture
					result = new String[3];
					String windowsRoot = ParameterParser.getEnvVariables().getProperty("SYSTEMROOT");
					// c:\windows\SysWOW64\cscript.exe
					result[0]= windowsRoot + File.separator + WOW64_DIRECTORY + File.separator + CSCRIPT_EXECUTABLE;
					result[1]=CSCRIPT_NOLOGO_PARAMETER;
					// The path is quoted so a path with spaces stays a single cscript argument.
					result[2]= "\"" + absolutePath + "\"";
				}else{
					log.info("Script configure to be run with the default version of cscript");
					// VBS is launched with the native version of CScript
					result = new String[3];
					result[0] = CSCRIPT_EXECUTABLE;
					result[1] = CSCRIPT_NOLOGO_PARAMETER;
					result[2] = "\"" + absolutePath + "\"";
				}				
			}else{
				log.info("Command configure to be executed on Windows");
				result = new String[1];
				result[0]="\"" + absolutePath + "\"";  
			}	
		}	
		
		return result;
	}
	public Process getProcess() {
		return process;
	}

}
