/*
 * Builds JAX-WS client ports for four services. Each getter passes its service interface and a
 * property key to crearPuerto, which reads the endpoint address from the properties file and
 * builds a Service from a classpath WSDL named after the interface's @WebService name. It then
 * attaches SeguridadWSHandler to the port's handler chain. Nothing is cached: every call rereads
 * the file and creates a new Service and port, so a changed address takes effect on the next call.
 */
package com.ixvovel.mp08e.integracion.ws;

import java.util.List;
import java.util.logging.Logger;

import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.Handler;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

import com.ixvovel.mp08e.integracion.ws.envio.MPCreacionEnvio23WS;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPIxvovelEnpresa31WS;
import com.ixvovel.mp08e.integracion.ws.suscripciones.MPSuscripciones20WS;
import com.ixvovel.mp08e.integracion.ws.version.MPVersion30WS;

/**
 * Clientes de los servicios web. Cada llamada da un puerto nuevo, descrito por su WSDL
 * (/wsdl/&lt;puerto&gt;.wsdl en el classpath) y apuntando a la dirección que indica
 * resources/mp08e_integracion.properties.<br/>
 * Es un <i>singleton</i> al uso
 */
public final class WsFacade {

	private static final Logger LOGGER = Logger.getLogger(WsFacade.class.getName());

	/**
	 * Created eagerly when the class loads; with the private constructor, getInstance is the only
	 * way to reach it.
	 */
	private static final WsFacade INSTANCE = new WsFacade();

	private static final String INTEGRACION_PROPERTIES_PATH = "resources/mp08e_integracion.properties";

	public static WsFacade getInstance() {
		return INSTANCE;
	}

	private WsFacade() {
	}

	public MPIxvovelEnpresa31WS getMpIxvovelEnpresa31Ws() {
		return crearPuerto(MPIxvovelEnpresa31WS.class, "WS_IXVOVEL_URL");
	}

	public MPSuscripciones20WS getMpSuscripciones20Ws() {
		return crearPuerto(MPSuscripciones20WS.class, "WS_SUSCRIPCIONES_URL");
	}

	public MPVersion30WS getMpVersion30Ws() {
		return crearPuerto(MPVersion30WS.class, "WS_VERSION_URL");
	}

	public MPCreacionEnvio23WS getMpCreacionEnvio23Ws() {
		return crearPuerto(MPCreacionEnvio23WS.class, "WS_ENVIO_URL");
	}

	/**
	 * Crea el puerto del servicio, con su dirección y el manejador de seguridad.
	 */
	@SuppressWarnings("rawtypes")
	private <T> T crearPuerto(final Class<T> interfaz, final String claveUrl) {
		final String url;
		try {
			// Loads the file on every call; a missing or unreadable file surfaces as
			// ConfigurationException, rethrown as WebServiceException.
			url = new PropertiesConfiguration(INTEGRACION_PROPERTIES_PATH).getString(claveUrl);
		} catch (final ConfigurationException e) {
			throw new WebServiceException("No se puede leer " + INTEGRACION_PROPERTIES_PATH, e);
		}
		// getString gives null for an absent key; failing here reports the missing key instead of
		// leaving the port without an address.
		if (url == null) {
			throw new WebServiceException("Falta la propiedad " + claveUrl + " en " + INTEGRACION_PROPERTIES_PATH);
		}
		LOGGER.fine("WsFacade.crearPuerto -> " + interfaz.getSimpleName() + ": " + url);

		// The interface must carry @WebService. For MPCreacionEnvio23WS this resolves to
		// /wsdl/MPCreacionEnvio23WS.wsdl, service {urn:mp08e:ws:envio}MPCreacionEnvio23WSService
		// and port {urn:mp08e:ws:envio}MPCreacionEnvio23WSPort.
		final WebService webService = interfaz.getAnnotation(WebService.class);
		final Service service = Service.create(WsFacade.class.getResource("/wsdl/" + webService.name() + ".wsdl"),
				new QName(webService.targetNamespace(), webService.name() + "Service"));
		final T puerto = service.getPort(new QName(webService.targetNamespace(), webService.name() + "Port"), interfaz);
		final BindingProvider bindingProvider = (BindingProvider) puerto;
		// Overrides whatever address the WSDL declares, so the properties file decides where
		// requests go.
		bindingProvider.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
		// JAX-WS returns a copy of the handler chain, so the list with the added handler must be
		// set back or the handler never runs.
		final List<Handler> handlers = bindingProvider.getBinding().getHandlerChain();
		handlers.add(new SeguridadWSHandler());
		bindingProvider.getBinding().setHandlerChain(handlers);
		return puerto;
	}
}
