/*
 * Starts the main application, guarding against a second concurrent launch and applying proxy
 * settings first. main stores the process arguments, then the constructor does all the work. If
 * BlockUtils reports the block as set, it clears it, shows a dialog and returns. Otherwise it sets
 * the block, reports web-service connectivity problems, and copies the proxy configuration from
 * the launcher properties into JVM system properties and a default Authenticator. It then starts
 * the application through RuntimeUtils, after an update check on Windows only. On every path
 * except that early return, the constructor ends with System.exit(0).
 */
package com.ixvovel.mp08e.launcher;

import com.ixvovel.mp08e.gui.utils.BlockUtils;
import com.ixvovel.mp08e.gui.utils.DialogUtils;
import com.ixvovel.mp08e.utils.I18nUtils;
import com.ixvovel.mp08e.bo.utils.LauncherPropertiesReader;
import com.ixvovel.mp08e.launcher.utils.PropertiesReader;
import com.ixvovel.mp08e.launcher.utils.RuntimeUtils;
import com.ixvovel.mp08e.launcher.utils.UpdateUtils;
import com.ixvovel.mp08e.bo.utils.Encryptor;
import com.ixvovel.mp08e.utils.MainArgsStore;
import com.ixvovel.mp08e.utils.OSChecker;
import com.ixvovel.mp08e.utils.controllers.UrlConexionController;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.MPShell;

public class IxvovelLauncher {

	/**
	 * Property keys that this class reads from the launcher configuration, and the JVM system
	 * property names it sets and clears.
	 */
	private static final String MP08E_PROXY_PASS = "mp08e.proxyPass";
	private static final String MP08E_PROXY_USER = "mp08e.proxyUser";
	private static final String HTTPS_PROXY_CONTRASENYA = "https.proxyPassword";
	private static final String HTTPS_PROXY_USER = "https.proxyUser";
	private static final String HTTP_PROXY_CONTRASENYA = "http.proxyPassword";
	private static final String HTTP_PROXY_USER = "http.proxyUser";
	private static final Logger LOGGER = Logger.getLogger(IxvovelLauncher.class.getName());
	/**
	 * Holds the same singleton that PropertiesReader.getInstance() returns, so the two forms used
	 * below read one configuration.
	 */
	private PropertiesReader launchPropertiesReader = PropertiesReader.getInstance();

	/**
	 * Método main
	 * @param args
	 * @throws Exception
	 */
    public static void main(String[] args) throws Exception {
    	// Runs before the launcher is built. RuntimeUtils later appends MainArgsStore.getArgs() to
    	// the java command line of the child process.
    	MainArgsStore.saveSystemArgs();
        new IxvovelLauncher();
    }

    /**
     * Constructor (Test as update, and run ixvovel)
     * @throws Exception
     */
	private IxvovelLauncher() throws Exception {
        LOGGER.fine("IxvovelLauncher.<init> -> start ======================================");

        try {
	        // When the block is found set, it is cleared and a dialog is shown, and the
	        // constructor returns. That return skips the System.exit(0) at the end.
	        if (BlockUtils.getInstance().estaBloqueada()) {
		        BlockUtils.getInstance().desbloquearBat();
	        	DialogUtils.getInstance().showBlockDialog(new MPShell(), I18nUtils.getInstance().getText("mp08e.warning.aplicacionBloqueada"));
	        	return;
	        }

	        // Set only after the check above, so any run that gets past this point leaves the
	        // block set.
	        BlockUtils.getInstance().bloquearAplicacion();

        	try {
        		// In no-connection mode, the dialog shown depends on withError. In both cases
        		// execution still continues to the proxy and launch steps.
        		if(UrlConexionController.getInstance().getWebServicesDomainConexionMode().equals(UrlConexionController.WEB_SERVICES_NO_CONEXION_MODE)){
        			if(!UrlConexionController.getInstance().withError()){
        				LOGGER.severe("Error procesando la conectividad de los Web Services en los puertos 1443 y 443. No se tiene visibilidad sobre ninguna de las dos urls");
        				DialogUtils.getInstance().showBlockDialog(new MPShell(), I18nUtils.getInstance().getText("mp08e.error.webServicesNoConectado"));
        			}
        			else{
        				LOGGER.severe("Error al instanciar el controlador de urls: " + UrlConexionController.getInstance().getErrorText());
        				DialogUtils.getInstance().showBlockDialog(new MPShell(), I18nUtils.getInstance().getText("mp08e.error.urlController"));
        			}
        		}

				/**
				 * Gestión del proxy configurado
				 */
				String proxy = launchPropertiesReader.getPropertyAsString("mp08e.proxyEnabled");

				// Only the exact value "S" turns the proxy on. A missing key gives null and fails
				// the match, like any other value.
				if(proxy != null && "S".equals(proxy)) {

					// Every proxy property is cleared first, so no earlier host, credentials or
					// exceptions remain mixed with the configured ones.
					System.getProperties().remove("http.proxyHost");
					System.getProperties().remove("http.proxyPort");
					System.getProperties().remove("https.proxyHost");
					System.getProperties().remove("https.proxyPort");
					System.getProperties().remove(HTTP_PROXY_USER);
					System.getProperties().remove(HTTP_PROXY_CONTRASENYA);
					System.getProperties().remove(HTTPS_PROXY_USER);
					System.getProperties().remove(HTTPS_PROXY_CONTRASENYA);
					System.getProperties().remove("http.nonProxyHosts");
					System.getProperties().remove("https.nonProxyHosts");

					// Properties rejects null values. A missing host or port therefore throws
					// NullPointerException, and the inner catch launches the application with the
					// proxy only partly set.
					System.getProperties().put("http.proxyHost", PropertiesReader.getInstance().getPropertyAsString("mp08e.proxyHost"));
					System.getProperties().put("http.proxyPort", PropertiesReader.getInstance().getPropertyAsString("mp08e.proxyPort"));
					System.getProperties().put("https.proxyHost", launchPropertiesReader.getPropertyAsString("mp08e.proxyHost"));
					System.getProperties().put("https.proxyPort", launchPropertiesReader.getPropertyAsString("mp08e.proxyPort"));

					final String authUser = launchPropertiesReader.getPropertyAsString(MP08E_PROXY_USER);
					// The password is decrypted only when it is non-blank. Otherwise it is the
					// empty string, so pass.toCharArray() in the authenticator always has a value.
					final String pass = StringUtils.isNotBlank(LauncherPropertiesReader.getInstance().getPropertyAsString(MP08E_PROXY_PASS)) ? Encryptor.decrypt(LauncherPropertiesReader.getInstance().getPropertyAsString(MP08E_PROXY_PASS)) : "";

					// The default authenticator answers the proxy's credential requests in this JVM
					// with the configured user, and no other server's.
					Authenticator.setDefault(new Authenticator() {
						public PasswordAuthentication getPasswordAuthentication() {
							return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(authUser, pass.toCharArray()) : null;
						}
					});

					// The user and password system properties are written only when both the user
					// and the password are non-blank. Otherwise they are cleared.
					if(StringUtils.isNotBlank(launchPropertiesReader.getPropertyAsString(MP08E_PROXY_USER)) && StringUtils.isNotBlank(PropertiesReader.getInstance().getPropertyAsString(MP08E_PROXY_PASS))) {
						System.getProperties().put(HTTP_PROXY_USER, launchPropertiesReader.getPropertyAsString(MP08E_PROXY_USER));
						System.getProperties().put(HTTP_PROXY_CONTRASENYA, pass);
						System.getProperties().put(HTTPS_PROXY_USER, launchPropertiesReader.getPropertyAsString(MP08E_PROXY_USER));
						System.getProperties().put(HTTPS_PROXY_CONTRASENYA, pass);
					}else {
						System.getProperties().remove(HTTP_PROXY_USER);
						System.getProperties().remove(HTTP_PROXY_CONTRASENYA);
						System.getProperties().remove(HTTPS_PROXY_USER);
						System.getProperties().remove(HTTPS_PROXY_CONTRASENYA);
					}

					// The semicolon-separated exceptions are joined with "|". For example, "a.com;
					// b.local" splits into "a.com" and " b.local", and after trimming becomes
					// "a.com|b.local".
					String nonProxyHosts = "";
					// A missing proxyExceptions key gives no exceptions.
					String[] splittedHosts = StringUtils.defaultString(launchPropertiesReader.getPropertyAsString("mp08e.proxyExceptions")).split(";");

					// An empty exceptions value splits into one empty element, so nonProxyHosts
					// stays "".
					for(int i=0;i<splittedHosts.length;i++) {
						if(i==0) {
							nonProxyHosts = nonProxyHosts + splittedHosts[i].trim();
						}else {
							nonProxyHosts = nonProxyHosts + "|" + splittedHosts[i].trim();
						}
					}

					System.getProperties().put("http.nonProxyHosts", nonProxyHosts);
					System.setProperty("https.nonProxyHosts", nonProxyHosts);
				}

				// Si es windows lanzamos el updater.
	        	LOGGER.fine("testeando si hay actualizaciones...");
		        // On Windows the application is launched only when test4updates returns true. When
		        // it returns false, nothing is launched here.
		        if(OSChecker.getInstance().isWindows()) {
			        // Si no hay actualizaciones lanzamos ixvovel
			        if (UpdateUtils.getInstance().test4updates()){
						LOGGER.fine("lanzando ixvovel delivery...");
						RuntimeUtils.getInstance().lanzarIxvovel();
			        }
		        }
		        // Si es mac o linux lanzamos directamente ixvovel
		        else {
		        	LOGGER.fine("No comprobamos actualizaciones porque no estamos en Windows.");
		    		RuntimeUtils.getInstance().lanzarIxvovel();
		        }

        	} catch (Exception e) {
        		// En caso de error, lanzamos igualmente ixvovel
        		RuntimeUtils.getInstance().lanzarIxvovel();
    			LOGGER.log(Level.FINE, " ", e);
    		}
        } catch (Exception e) {
        	// Reached when the block calls fail, or when the fallback launch in the inner catch
        	// throws.
        	LOGGER.severe("Error en launcher: " + e);
        	DialogUtils.getInstance().showBlockDialog(new MPShell(), I18nUtils.getInstance().getText("mp08e.error.noConectado"));
		}

        // Ends the launcher JVM. The application was started as a separate process by
        // Runtime.exec.
        System.exit(0);
        LOGGER.fine("IxvovelLauncher.<init> -> end ========================================");
    }
}
