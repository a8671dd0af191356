/*
 * Starts a separate Java process with the bundled ./jre/bin/java, resolved against the working
 * directory. If ./lib/mp08eLauncher-updater.jar exists, it runs the UpdateBridge class on an
 * explicit classpath of four jars. Otherwise it runs the GUI class with wildcard classpaths. Both
 * commands are plain strings passed to Runtime.exec.
 */
package com.ixvovel.mp08e.launcher.utils;

import com.ixvovel.mp08e.utils.MainArgsStore;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class RuntimeUtils {

	private static final Logger LOGGER = Logger.getLogger(RuntimeUtils.class.getName());
    private static final RuntimeUtils INSTANCE = new RuntimeUtils();

	public static RuntimeUtils getInstance() {
		return INSTANCE;
	}

    /**
     * Constructor privado
     */
    private RuntimeUtils() {
    }

    /**
     * Lanza ixvovel
     */
    public void lanzarIxvovel(){
    	try{
	        LOGGER.fine("RuntimeUtils.lanzarIxvovel -> start ===================================");
	        File LauncherUpdaterFile = new File("./lib/mp08eLauncher-updater.jar");
	    	String execCommand = null;
	    	// The existence of the updater jar alone decides which of the two commands runs.
	    	if(!LauncherUpdaterFile.exists()) {
	    		execCommand = prepareExecCommand();
	    	}
	    	else {
	    		execCommand = prepareUpdateExecCommand();
			}

	        LOGGER.fine("Exec command: "+execCommand);
	        Runtime runTime = Runtime.getRuntime();
        	// exec(String) splits the command on whitespace, so an argument or path containing a
        	// space becomes separate tokens.
        	runTime.exec( execCommand );
        	LOGGER.fine("RuntimeUtils.lanzarIxvovel -> end =====================================");
        }catch (IOException e) {
            LOGGER.log(Level.SEVERE, "RuntimeUtils ERROR", e);
            // The checked IOException becomes an unchecked IllegalArgumentException, which
            // propagates to the caller.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Prepara el comando para ejecutar el puente de actualización
     */
	private String prepareUpdateExecCommand() {
    	StringBuffer buff = new StringBuffer();

	    String macosFix = "";
	    String macosFixSpace = "";
	    // The match on os.name must be exact. On macOS, SWT needs -XstartOnFirstThread so that the
	    // UI runs on the main thread.
	    if("Mac OS X".equals(System.getProperty("os.name"))) {
	    	macosFix = "-XstartOnFirstThread";
	        macosFixSpace = " ";
	    }

		// getArgs() is appended with no separator, so it must be empty or begin with a space. On
		// Windows with no arguments this produces ".\jre\bin\java -classpath
		// .\lib\mp08eUpdateBridge.jar;.\lib\commons-configuration-1.10.jar;...
		// com.ixvovel.mp08e.launcher.utils.UpdateBridge".
		buff.append(".").append(File.separatorChar).append("jre").append(File.separatorChar).append("bin").append(File.separatorChar).append("java").append(MainArgsStore.getArgs()).append(macosFixSpace).append(macosFix)
		.append(" ").append("-classpath").append(" ").append(".").append(File.separatorChar).append("lib").append(File.separatorChar).append("mp08eUpdateBridge.jar")
		.append(File.pathSeparatorChar).append(".").append(File.separatorChar).append("lib").append(File.separatorChar).append("commons-configuration-1.10.jar")
		.append(File.pathSeparatorChar).append(".").append(File.separatorChar).append("lib").append(File.separatorChar).append("commons-lang-2.6.jar")
		.append(File.pathSeparatorChar).append(".").append(File.separatorChar).append("lib").append(File.separatorChar).append("commons-logging-1.2.jar")
		.append(" ").append("com.ixvovel.mp08e.launcher.utils.UpdateBridge");

        LOGGER.fine("RuntimeUtils.lanzarIxvovel -> prepareUpdateExecCommand ==========================");
        return buff.toString();
    }

    /**
     * Prepara el comando para ejecutar ixvovel
     */
    private String prepareExecCommand() {
        LOGGER.fine("RuntimeUtils.lanzarIxvovel -> prepareExecCommand ==========================");

        StringBuffer buff = new StringBuffer();
        String macosFix = "";
        String macosFixSpace = "";
        if("Mac OS X".equals(System.getProperty("os.name"))) {
            macosFix = "-XstartOnFirstThread";
            macosFixSpace = " ";
        }
        buff.append(".").append(File.separatorChar).append("jre").append(File.separatorChar).append("bin").append(File.separatorChar).append("java").append(MainArgsStore.getArgs()).append(macosFixSpace).append(macosFix)
                .append(" ").append("-cp").append(" ").append(".").append(File.pathSeparatorChar).append(".").append(File.separatorChar).append("*")
                .append(File.pathSeparatorChar).append(".").append(File.separatorChar).append("lib").append(File.separatorChar).append("*").append(" ").append("com.ixvovel.mp08e.gui.IxvovelDelivery");

        LOGGER.fine("RuntimeUtils.lanzarIxvovel -> prepareExecCommand ==========================");

        return buff.toString();
    }

}
