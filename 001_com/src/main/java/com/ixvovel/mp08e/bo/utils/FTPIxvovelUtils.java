package com.ixvovel.mp08e.bo.utils;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.ChannelSftp.LsEntrySelector;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.ixvovel.mp08e.bo.BoFacade;
import com.ixvovel.mp08e.bo.configuracion.ConfiguracionFacade;
import com.ixvovel.mp08e.bo.envio.EnvioFacade;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.model.DatosAutenticacion;
import com.ixvovel.mp08e.exception.UtilsException;
import com.ixvovel.mp08e.model.Configuracion;
import com.ixvovel.mp08e.model.DocumentoIxvovel;
import com.ixvovel.mp08e.model.EnvioDocumento;
import com.ixvovel.mp08e.model.EnvioMetabox;
import com.ixvovel.mp08e.model.EstadoEnvio;
import com.ixvovel.mp08e.model.PaqueteDocumento;
import com.ixvovel.mp08e.model.Sender;
import com.ixvovel.mp08e.model.Suscriptor;
import com.ixvovel.mp08e.schemas.metapostaet.MPConfiguracionPyme;
import com.ixvovel.mp08e.utils.ETUtils;
import com.ixvovel.mp08e.utils.EncryptionUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class FTPIxvovelUtils {
	
	/** Logger. */
	private static final Logger LOGGER = Logger.getLogger( FTPIxvovelUtils.class.getName() );

	/**
	 * Obtiene la lista de paquetes ACK de Ixvovel
	 * @return
	 * @throws BoException
	 * @throws UtilsException
	 * @throws JSchException
	 * @throws SftpException 
	 * @throws IOException 
	 */
	@SuppressWarnings("unchecked")
	public static List<String> obtenerPaquetesACKIxvovel() throws BoException, UtilsException, JSchException, SftpException, IOException {

		LOGGER.fine("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - INICIO");

		LOGGER.fine("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - INICIO"+System.currentTimeMillis());
		
		ConfiguracionFacade configuracionFacade=BoFacade.getInstance().getConfiguracionFacade();
		
		//Emisor logueado
		Sender sender =configuracionFacade.findSenderByOid(DatosAutenticacion.getInstance().getOidSender());

		LOGGER.fine("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - OBTENEMOS DATOS DE BBDD"+ System.currentTimeMillis());

		//Inicializamos la lista de ficheros para aquellas que tengamos que eliminar
		List<String> listaFicheros = new ArrayList<>();
		
		//Obtenemos el objeto de configuracion del Sender
		MPConfiguracionPyme mpConfiguracionPyme=ETUtils.getInstance().getMPConfiguracionPyme(sender);

		//Obtenemos los datos de autenticacion, obteniendo la contraseña desencriptada de las preferencias de configuraci\u00F3n de la Pyme
		String pass = EncryptionUtils.getInstance().decrypt(mpConfiguracionPyme.getSftpPyme().getSftpContrasena(), mpConfiguracionPyme.getSenderOID());
		String usuario=mpConfiguracionPyme.getSftpPyme().getSftpUsuario();

		/* Obtenemos el host de las preferencias de configuracion de la PYME */
		String host = mpConfiguracionPyme.getSftpPyme().getSftpIP();
		
		//Obtenemos el puerto de las propiedades de la aplicacion
		int puerto = PropertiesReader.getInstance().getPropertyAsInteger(BOConstants.NET_PORT);
		
		LOGGER.fine("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - inicializamos datos de conexion");
		LOGGER.finer("Host: " + host);
		LOGGER.finer("Puerto: " + puerto);
		
		EnvioDocumento envioDocumentoBusqueda = new EnvioDocumento();
		envioDocumentoBusqueda.setIdSender(sender.getId());
		envioDocumentoBusqueda.setEstadoEnvio(EstadoEnvio.PENDIENTE.getCodigo());

		List<EnvioDocumento> listaDocs = BoFacade.getInstance().getEnvioFacade().findEnvioDocumentoPaquete(envioDocumentoBusqueda);

		HashMap<String, List<EnvioDocumento>> envioDocumentoPaquetes = new HashMap<>();
		for (EnvioDocumento envioDocumento : listaDocs) {
			// Only pending documents are grouped, so a document in any other state never becomes a
			// key for ACK matching.
			if (envioDocumento.getEstadoEnvio().equals(EstadoEnvio.PENDIENTE.getCodigo())) {
				String nomPaquete = envioDocumento.getPaquete().getNomPaquete();
				List<EnvioDocumento> envioDocumentoList;
				if (!envioDocumentoPaquetes.containsKey(nomPaquete)) {
					envioDocumentoList = new ArrayList<>();
				} else {
					envioDocumentoList = envioDocumentoPaquetes.get(nomPaquete);
				}
				envioDocumentoList.add(envioDocumento);
				envioDocumentoPaquetes.put(nomPaquete, envioDocumentoList);
			}
		}

		final HashMap<String, ArrayList<LsEntry>> enviosAProcesar = new HashMap<>();

		JSch jsch = new JSch();
		Session session = jsch.getSession(usuario, host, puerto);
		
		Configuracion configuracion = BoFacade.getInstance().getConfiguracionFacade().findConfiguracion(0);

		// With no configuration or no flag, this defaults to "N", which leaves the proxy off.
		String proxyActivo = (configuracion!=null   && configuracion.getIndProxy()!=null)? configuracion.getIndProxy():"N";

		LOGGER.fine("FTPIxvovelUtils.obtenerPaquetesACKIxvovel  -> Proxy activo:"+proxyActivo);
		
		//Configuramos el proxy
		if ("S".equals(proxyActivo) && configuracion != null) {
			String proxy_host =configuracion.getHost();
			Integer proxy_port =configuracion.getPuerto()!=null?Integer.valueOf(configuracion.getPuerto()):null;
					
			// Without a configured port, JSch uses its default HTTP proxy port.
			ProxyHTTP proxy=proxy_port!=null?new ProxyHTTP(proxy_host, proxy_port):new ProxyHTTP(proxy_host);
						
			// Proxy credentials are set only when a user name is present.
			if(StringUtils.isNotBlank(configuracion.getUsuario())) {
				String proxy_user =configuracion.getUsuario();
				String proxy_pass =Encryptor.decrypt(configuracion.getPassword());
				
				proxy.setUserPasswd(proxy_user, proxy_pass);
			}
			
			session.setProxy(proxy);
		}	

		// Host keys are not checked, so an unknown server key does not stop the connection. Only
		// password authentication is offered.
		session.setConfig("StrictHostKeyChecking", "no");
		session.setConfig("PreferredAuthentications", "password");
		session.setPassword(pass);
		session.connect();

		LOGGER.finer("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - abriendo el channel");
		Channel channel = session.openChannel("sftp");

		ChannelSftp sftp = (ChannelSftp) channel;

		LOGGER.finer("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - iniciando conexion");
		sftp.connect();
		LOGGER.finer("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - nos colocamos en la carpeta edioutbox");
		sftp.cd("edioutbox");

		LOGGER.fine("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - OBTENEMOS LISTA ACK");
		long timeSecond = System.currentTimeMillis();

		LOGGER.finer("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - obtenemos todos los ficheros ACK e inicializamos listaFicheros");

		// The server filters by the sender OID and "ACK." in the name. The selector then keeps
		// only .zip names, compared case-insensitively.
		sftp.ls(sender.getOidSender() + "*ACK.*", new LsEntrySelector() {

			@Override
			public int select(LsEntry entry) {
				if (entry.getFilename().toLowerCase().contains(".zip")) {
					// Only the text before the first underscore is used. A name without an
					// underscore is taken whole.
					String filename = entry.getFilename().split("_")[0];
					// The name keeps only the sender OID plus 14 characters for the date and time,
					// so every part of one package maps to the same key. With a 5-character OID,
					// the first 19 characters are kept and any part number after them is dropped.
					String filenameSinParte = StringUtils.left(filename, sender.getOidSender().length() + "yyyyMMddHHmmss".length());

					// Only names that match a pending package are collected. Because of this, the
					// lookup in procesarEnviosEncontrados always finds a non-empty list.
					if (envioDocumentoPaquetes.containsKey(filenameSinParte)) {
						ArrayList<LsEntry> listaEnvioAProcesar;
						if (enviosAProcesar.containsKey(filenameSinParte)) {
							listaEnvioAProcesar = enviosAProcesar.get(filenameSinParte);
						} else {
							listaEnvioAProcesar = new ArrayList<>();
						}
						listaEnvioAProcesar.add(entry);
						enviosAProcesar.put(filenameSinParte, listaEnvioAProcesar);
					}
				}

				// Returning 0 tells JSch to keep listing. Entries are gathered only through this
				// selector, never from a returned list.
				return 0;
			}
		});
		
		// Integer division gives whole seconds, so 1999 ms logs as 1.
		timeSecond = (System.currentTimeMillis() - timeSecond) / 1000;
		LOGGER.fine("[FIN] FTPIxvovelUtils.obtenerPaquetesACKIxvovel - OBTENEMOS LISTA ACK (" + timeSecond + ")");
		
		// The full listing is finished before any file is downloaded or any package is updated.
		procesarEnviosEncontrados(envioDocumentoPaquetes, enviosAProcesar, listaFicheros, sftp, channel, session);
		
		LOGGER.finer("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - Desconectamos channel y sftp");
		channel.disconnect();
		sftp.disconnect();
		session.disconnect();

		LOGGER.fine("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - FIN");
		return listaFicheros;
	}
	
	/**
	 * Procesa los envios de documentos encontrados
	 * @param envioDocumentoPaquetes
	 * @param enviosAProcesar
	 * @param listaFicheros
	 * @param sftp
	 * @param channel
	 * @param session
	 * @throws BoException
	 * @throws SftpException
	 * @throws IOException
	 */
	private static void procesarEnviosEncontrados(HashMap<String, List<EnvioDocumento>> envioDocumentoPaquetes,
			HashMap<String, ArrayList<LsEntry>> enviosAProcesar, List<String> listaFicheros,ChannelSftp sftp, Channel channel, Session session)
			throws BoException, SftpException, IOException {
		Iterator<Entry<String, ArrayList<LsEntry>>> enviosAProcesarIterator = enviosAProcesar.entrySet().iterator();

		while (enviosAProcesarIterator.hasNext()) {
			EnvioDocumento envioCombinadoResultante=null;
			Map.Entry<String, ArrayList<LsEntry>> pair = enviosAProcesarIterator.next();
			String filenameSinParte = pair.getKey();
			ArrayList<LsEntry> entryList = pair.getValue();

			List<EnvioDocumento> envio = envioDocumentoPaquetes.get(filenameSinParte);
			// The first document of the package stands for the whole package. The combined state
			// and delivery date are written to it, and it is the one that gets merged.
			envioCombinadoResultante = envio.get(0);

			// Cogemos como estado combinado, siempre el primer estado que
			// obtengamos
			// Si no nos viene ninguno, se cambiara por el que vaya recibiendo
			// En caso de que el nivel 1 sea aviso, y el siguiente nivel sea error, se
			// pondra como estado combinado resultante error
			String estadoInicialEnvio = envioCombinadoResultante.getEstadoEnvio();
			Date fechaRecepcion = null;

			Iterator<LsEntry> iterator = entryList.iterator();
			while (iterator.hasNext()) {
				LsEntry entry = iterator.next();

				Files.createDirectories(Paths.get(BOConstants.RECEPCION_PAQUETES_ACK));
				// Download errors are thrown directly as SftpException. Only failures from the
				// document lookup onward go through the disconnects below.
				sftp.get(entry.getFilename(), BOConstants.RECEPCION_PAQUETES_ACK + File.separator + entry.getFilename());
				File ack = new File(BOConstants.RECEPCION_PAQUETES_ACK + File.separator + entry.getFilename());

				try {

					DocumentoIxvovel filterDocumento = new DocumentoIxvovel();
					// The filter holds a clone, so the lookup works on a copy rather than on the
					// document that receives the result and is passed to leerAckIxvovel.
					filterDocumento.setEnvio(envio.get(0).clone());

					List<DocumentoIxvovel> docsIxvovel = BoFacade.getInstance().getEnvioFacade().findDocumentosIxvovel(filterDocumento);
					envio.get(0).setListDocumentosIxvovel(docsIxvovel);
					ACKUtils.leerAckIxvovel(envio);

					// ERROR is kept once reached, and AVISO is replaced only when the package
					// comes back as ERROR; any other state takes the latest one. Since
					// envioCombinadoResultante is envio.get(0), both sides read the same object.
					// For example, parts giving AVISO then OK stay AVISO, AVISO then ERROR ends as
					// ERROR, and ERROR then OK stays ERROR.
					if (!EstadoEnvio.ERROR.getCodigo().equals(estadoInicialEnvio)
							&& (!EstadoEnvio.AVISO.getCodigo().equals(estadoInicialEnvio)
									|| EstadoEnvio.AVISO.getCodigo().equals(estadoInicialEnvio)
											&& EstadoEnvio.ERROR.getCodigo().equals(envioCombinadoResultante.getEstadoEnvio()))) {
						estadoInicialEnvio = envio.get(0).getEstadoEnvio();
					}

					// Copiamos la fecha del ack original, para ser usada en el
					// registro
					fechaRecepcion = ZipUtils.leerFechaCreacionACK(ack.getAbsolutePath());

					// Borramos el zip de nuestra carpeta tempor\u00E1l
					FileUtils.forceDelete(ack);
				} catch (Exception e) {

					// Any failure closes the channel, the SFTP client and the session, and only
					// the message is rethrown. Packages merged before this stay merged, and no
					// later package is processed.
					LOGGER.severe("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - Exception -> " + e.getMessage());
					channel.disconnect();
					sftp.disconnect();
					session.disconnect();
					throw new BoException(e.getMessage());
				}

				// A file is recorded only after its ACK was read and its temporary copy deleted.
				// The caller uses this list to know which files to remove.
				listaFicheros.add(entry.getFilename());
			}

			// The state is written back only when some ACK moved it away from PENDIENTE.
			if (!EstadoEnvio.PENDIENTE.getCodigo().equals(estadoInicialEnvio)) {
				envioCombinadoResultante.setEstadoEnvio(estadoInicialEnvio);
			}
			
			// The date is always set, because a key only exists in the map once at least one entry
			// was added to it.
			envioCombinadoResultante.setFechaEntrega(fechaRecepcion);
			EnvioFacade enviofacade=BoFacade.getInstance().getEnvioFacade();
			// Each package is merged once, after all of its parts have been read.
			enviofacade.mergeEnvioDocumentopaquete(envioCombinadoResultante);
		}

	}
	
	/**
	 * Funcion que recorrer la lista de Emisores del holding
	 * y actualiza el estado de cada paquete obteniendo los ACK generados en Ixvovel
	 * para cada uno de ellos
	 * @param senderList lista de emisores
	 * @return lista de ficheros ACK procesados en Ixvovel
	 * para cada una de las empresas
	 * @throws BoException
	 * @throws UtilsException
	 * @throws JSchException
	 * @throws SftpException
	 */
	@SuppressWarnings("unchecked")
	public static List<String> procesarEnviosCorporativoObtenerPaquetesACKIxvovel(List<Sender> senderList) throws BoException, UtilsException, JSchException, SftpException {
		LOGGER.fine("FTPIxvovelUtils.procesarEnviosCorporativoObtenerPaquetesACKIxvovel - INICIO");

		LOGGER.fine("FTPIxvovelUtils.procesarEnviosCorporativoObtenerPaquetesACKIxvovel - INICIO"+System.currentTimeMillis());
		
		//Inicializamos la lista de ficheros para aquellas que tengamos que eliminar
		List<String> listaFicheros = new ArrayList<>();

		ConfiguracionFacade configuracionFacade=BoFacade.getInstance().getConfiguracionFacade();
		
		//Emisor logueado
		Sender loginSender =configuracionFacade.findSenderByOid(DatosAutenticacion.getInstance().getOidSender());

		
		com.ixvovel.mp08e.model.Configuracion configuracion = BoFacade.getInstance().getConfiguracionFacade().findConfiguracion(0);

		String proxyActivo = (configuracion!=null   && configuracion.getIndProxy()!=null)? configuracion.getIndProxy():"N";
		
		// One proxy object is built once and set on every sender's session.
		ProxyHTTP proxy=null;
		LOGGER.fine("FTPIxvovelUtils.procesarEnviosCorporativoObtenerPaquetesACKIxvovel  -> Proxy activo: "+proxyActivo);

		//Configuramos el proxy
		if ("S".equals(proxyActivo)) {
				String proxy_host =configuracion.getHost();
	        	Integer proxy_port =configuracion.getPuerto()!=null?Integer.valueOf(configuracion.getPuerto()):null; 
	        	proxy=proxy_port!=null?new ProxyHTTP(proxy_host, proxy_port):new ProxyHTTP(proxy_host);
	        	
	        	if(StringUtils.isNotBlank(configuracion.getUsuario())) {
	        		String proxy_user =configuracion.getUsuario();
	        		String proxy_pass =Encryptor.decrypt(configuracion.getPassword());
	        		proxy.setUserPasswd(proxy_user, proxy_pass);
	        	}
		}
		
		EnvioDocumento envioDocumentoBusqueda = new EnvioDocumento();
		PaqueteDocumento paqueteCorporativo = new PaqueteDocumento();
		// Pending documents are looked up for the logged-in sender only. The resulting map is
		// shared by all the senders in the list.
		envioDocumentoBusqueda.setIdSender(loginSender.getId());
		envioDocumentoBusqueda.setEstadoEnvio(EstadoEnvio.PENDIENTE.getCodigo());


		// paqueteCorporativo is passed empty.
		List<EnvioDocumento> listaDocs = BoFacade.getInstance().getEnvioFacade().findEnvioCorporativoDocumentoPaquete(envioDocumentoBusqueda,paqueteCorporativo);

		HashMap<String, List<EnvioDocumento>> envioDocumentoPaquetes = new HashMap<>();
		for (EnvioDocumento envioDocumento : listaDocs) {
			if (envioDocumento.getEstadoEnvio().equals(EstadoEnvio.PENDIENTE.getCodigo())) {
				String nomPaquete = envioDocumento.getPaquete().getNomPaquete();
				List<EnvioDocumento> envioDocumentoList;
				if (!envioDocumentoPaquetes.containsKey(nomPaquete)) {
					envioDocumentoList = new ArrayList<>();
				} else {
					envioDocumentoList = envioDocumentoPaquetes.get(nomPaquete);
				}
				envioDocumentoList.add(envioDocumento);
				envioDocumentoPaquetes.put(nomPaquete, envioDocumentoList);
			}
		}
		
		//Para cada uno de los emisores
		for(Sender sender : senderList){
			
			LOGGER.fine("FTPIxvovelUtils.procesarEnviosCorporativoObtenerPaquetesACKIxvovel - SE PROCESA LA ACTUALIZACION DE LOS PAQUETES DEL EMISOR"
			+" \""+ sender.getRazonSocial()+"\": "+ System.currentTimeMillis()); 
			//Obtenemos el objeto de configuracion del Sender
			MPConfiguracionPyme mpConfiguracionPyme=ETUtils.getInstance().getMPConfiguracionPyme(sender);

			//Obtenemos los datos de autenticacion, obteniendo la contraseña desencriptada de las preferencias de configuraci\u00F3n de la Pyme
			String pass = EncryptionUtils.getInstance().decrypt(mpConfiguracionPyme.getSftpPyme().getSftpContrasena(), mpConfiguracionPyme.getSenderOID());
			String usuario=mpConfiguracionPyme.getSftpPyme().getSftpUsuario();

			/* Obtenemos el host de las preferencias de configuracion de la PYME */
			String host = mpConfiguracionPyme.getSftpPyme().getSftpIP();
			
			//Obtenemos el puerto de las propiedades de la aplicacion
			int puerto = PropertiesReader.getInstance().getPropertyAsInteger(BOConstants.NET_PORT);
			
			LOGGER.fine("FTPIxvovelUtils.procesarEnviosCorporativoObtenerPaquetesACKIxvovel - inicializamos datos de conexion");
			LOGGER.finer("Host: " + host);
			LOGGER.finer("Puerto: " + puerto);
			
			JSch jsch = new JSch();
			// Each sender gets its own session, using that sender's SFTP user, host and password.
			Session session = jsch.getSession(usuario, host, puerto);
			
			//Configuramos el proxy
			if ("S".equals(proxyActivo)) {
				session.setProxy(proxy);
			}				
			
			session.setConfig("StrictHostKeyChecking", "no");
			session.setConfig("PreferredAuthentications", "password");
			session.setPassword(pass);
			session.connect();

			LOGGER.finer("FTPIxvovelUtils.procesarEnviosCorporativoObtenerPaquetesACKIxvovel - abriendo el channel");
			Channel channel = session.openChannel("sftp");

			ChannelSftp sftp = (ChannelSftp) channel;

			LOGGER.finer("FTPIxvovelUtils.procesarEnviosCorporativoObtenerPaquetesACKIxvovel - iniciando conexion");
			sftp.connect();
			LOGGER.finer("FTPIxvovelUtils.procesarEnviosCorporativoObtenerPaquetesACKIxvovel - se revisa la carpeta edioutbox");
			sftp.cd("edioutbox");
			
			LOGGER.fine("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - OBTENEMOS LISTA ACK");
			long timeSecond = System.currentTimeMillis();

			LOGGER.finer("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - obtenemos todos los ficheros ACK e inicializamos listaFicheros");

			// A new map is created for each sender, so ACKs from one sender's folder are never
			// processed under another.
			final HashMap<String, ArrayList<LsEntry>> enviosAProcesar = new HashMap<>();
				
			anadirEnviosAProcesar(sftp, sender, envioDocumentoPaquetes, enviosAProcesar);
	
			timeSecond = (System.currentTimeMillis() - timeSecond) / 1000;
			LOGGER.fine("[FIN] FTPIxvovelUtils.obtenerPaquetesACKIxvovel - OBTENEMOS LISTA ACK (" + timeSecond + ")");
			Iterator<Entry<String, ArrayList<LsEntry>>> enviosAProcesarIterator = enviosAProcesar.entrySet().iterator();

			//Procesamos los envios encontrados
			while (enviosAProcesarIterator.hasNext()) {
				EnvioDocumento envioCombinadoResultante=null;
				Map.Entry<String, ArrayList<LsEntry>> pair = enviosAProcesarIterator.next();
				String filenameSinParte = pair.getKey();
				ArrayList<LsEntry> entryList = pair.getValue();

				List<EnvioDocumento> envio = envioDocumentoPaquetes.get(filenameSinParte);
				envioCombinadoResultante = envio.get(0);

				// Cogemos como estado combinado, siempre el primer estado que
				// obtengamos
				// Si no nos viene ninguno, se cambiara por el que vaya recibiendo
				// En caso de que el nivel 1 sea aviso, y el siguiente nivel sea error, se
				// pondra como estado combinado resultante error
				String estadoInicialEnvio = envioCombinadoResultante.getEstadoEnvio();
				Date fechaRecepcion = null;

				Iterator<LsEntry> iterator = entryList.iterator();
				while (iterator.hasNext()) {
					LsEntry entry = iterator.next();

					//Si falla un paquete se cierra la conexion y no se sigue con el resto de paquetes
					try{
						
						Files.createDirectories(Paths.get(BOConstants.RECEPCION_PAQUETES_ACK));
						sftp.get(entry.getFilename(), BOConstants.RECEPCION_PAQUETES_ACK + File.separator + entry.getFilename());
						File ack = new File(BOConstants.RECEPCION_PAQUETES_ACK + File.separator + entry.getFilename());
	
						DocumentoIxvovel filterDocumento = new DocumentoIxvovel();
						filterDocumento.setEnvio(envio.get(0).clone());
	
						List<DocumentoIxvovel> docsIxvovel = BoFacade.getInstance().getEnvioFacade().findDocumentosIxvovel(filterDocumento);
						envio.get(0).setListDocumentosIxvovel(docsIxvovel);
						
						ACKUtils.leerAckIxvovel(envio);
	
						if (!EstadoEnvio.ERROR.getCodigo().equals(estadoInicialEnvio)	&& (!EstadoEnvio.AVISO.getCodigo().equals(estadoInicialEnvio)
										|| EstadoEnvio.AVISO.getCodigo().equals(estadoInicialEnvio)	&& EstadoEnvio.ERROR.getCodigo().equals(envioCombinadoResultante.getEstadoEnvio()))) {
							estadoInicialEnvio = envio.get(0).getEstadoEnvio();
						}
	
						// Copiamos la fecha del ack original, para ser usada en el
						// registro
						fechaRecepcion = ZipUtils.leerFechaCreacionACK(ack.getAbsolutePath());
						// Borramos el zip de nuestra carpeta tempor\u00E1l
						FileUtils.forceDelete(ack);
					} catch (Exception e) {
						LOGGER.severe("FTPIxvovelUtils.procesarEnviosCorporativoObtenerPaquetesACKIxvovel - Exception -> " + e.getMessage());
						channel.disconnect();
						sftp.disconnect();
						session.disconnect();
						// The files gathered so far are not returned once this is thrown.
						throw new BoException(e.getMessage());
					}
	
					listaFicheros.add(entry.getFilename());					
				}
	
				if (!EstadoEnvio.PENDIENTE.getCodigo().equals(estadoInicialEnvio)) {
					envioCombinadoResultante.setEstadoEnvio(estadoInicialEnvio);
				}

				envioCombinadoResultante.setFechaEntrega(fechaRecepcion);
				EnvioFacade enviofacade=BoFacade.getInstance().getEnvioFacade();
						
				enviofacade.mergeEnvioDocumentopaquete(envioCombinadoResultante);
			}
			
			LOGGER.finer("FTPIxvovelUtils.procesarEnviosCorporativoObtenerPaquetesACKIxvovel - Desconectamos channel y sftp");
			channel.disconnect();
			sftp.disconnect();
			session.disconnect();
		}

		LOGGER.fine("FTPIxvovelUtils.procesarEnviosCorporativoObtenerPaquetesACKIxvovel - FIN");
		return listaFicheros;
	}

	/**
	 * Anade al mapa de envios a procesar los encontrados en el cliente ftp
	 * @param sftp - cliente ftp	
	 * @param sender - emisor de la Pyme
	 * @param envioDocumentoPaquetes - mapa de envíos a procesar
	 * @param enviosAProcesar - envios a procesar
	 * @throws SftpException
	 */
	private static void anadirEnviosAProcesar(final ChannelSftp sftp, final Sender sender, 
			final HashMap<String, List<EnvioDocumento>> envioDocumentoPaquetes,
			final HashMap<String, ArrayList<LsEntry>> enviosAProcesar)
			throws SftpException {
		sftp.ls(sender.getOidSender() + "*ACK.*", new LsEntrySelector() {
			
			@Override
			public int select(LsEntry entry) {
				//Si tiene extension .zip
				if (entry.getFilename().toLowerCase().contains(".zip")) {
					//Obtenemos el filename 
					String filename = entry.getFilename().split("_")[0];
					//Quitamos el número de parte (tras el OID del emisor, la fecha y la hora)
					String filenameSinParte = StringUtils.left(filename, sender.getOidSender().length() + "yyyyMMddHHmmss".length());
					
					//Si lo que hay en bbdd incluye este filename
					if (envioDocumentoPaquetes.containsKey(filenameSinParte)) {
						//Obtenemos la lista de envios a procesar
						ArrayList<LsEntry> listaEnvioAProcesar;
						
						//Si contenga el filenameSinParte
						if (enviosAProcesar.containsKey(filenameSinParte)) {
							//Guardamos la lista
							listaEnvioAProcesar = enviosAProcesar.get(filenameSinParte);
						} else {
							listaEnvioAProcesar = new ArrayList<>();
						}
						
						listaEnvioAProcesar.add(entry);
						enviosAProcesar.put(filenameSinParte, listaEnvioAProcesar);
					}
				}
				
				//Seguimos recorriendo el listado
				return 0;
			}
		});
		
	}

	/**
	 * Obtiene la lista de paquetes ACK tratada desde Metabox
	 * @return 
	 * 
	 * @throws BoException
	 * @throws UtilsException
	 * @throws JSchException
	 * @throws SftpException 
	 * @throws IOException 
	 */
	@SuppressWarnings("unchecked")
	public static List<String> obtenerPaquetesACKMetabox() throws BoException, UtilsException, JSchException, SftpException, IOException {
		LOGGER.fine("FTPIxvovelUtils.obtenerPaquetesACKMetabox - INICIO");
		
		//Inicializamos la lista de ficheros para aquellas que tengamos que eliminar
		List<String> listaFicheros = new ArrayList<>();

		ConfiguracionFacade configuracionFacade=BoFacade.getInstance().getConfiguracionFacade();
		
		//Emisor logueado
		Sender sender =configuracionFacade.findSenderByOid(DatosAutenticacion.getInstance().getOidSender());
		//Obtenemos el objeto de configuracion del Sender
		MPConfiguracionPyme mpConfiguracionPyme=ETUtils.getInstance().getMPConfiguracionPyme(sender);
		
		//Obtenemos los datos de autenticacion, obteniendo la contraseña desencriptada de las preferencias de configuraci\u00F3n de la Pyme
		String pass = EncryptionUtils.getInstance().decrypt(mpConfiguracionPyme.getSftpPyme().getSftpContrasena(), mpConfiguracionPyme.getSenderOID());
		String usuario=mpConfiguracionPyme.getSftpPyme().getSftpUsuario();

		/* Obtenemos el host de las preferencias de configuracion de la PYME */
		String host = mpConfiguracionPyme.getSftpPyme().getSftpIP();
		
		//Obtenemos el puerto de las propiedades de la aplicacion
		int puerto = PropertiesReader.getInstance().getPropertyAsInteger(BOConstants.NET_PORT);
		
		LOGGER.fine("FTPIxvovelUtils.obtenerPaquetesACKMetabox - inicializamos datos de conexion");
		LOGGER.fine("Usuario: " + usuario);
		LOGGER.fine("Host: " + host);
		LOGGER.fine("Puerto: " + puerto);
		
		JSch jsch = new JSch();
		Session session = jsch.getSession(usuario, host, puerto);
		
		Configuracion configuracion = BoFacade.getInstance().getConfiguracionFacade().findConfiguracion(0);

		// This may be null. "S".equals handles that, and "S" also implies configuracion is not
		// null.
		String proxyActivo = configuracion != null ? configuracion.getIndProxy() : null;

		LOGGER.fine("FTPIxvovelUtils.obtenerPaquetesACKMetabox  -> Proxy activo:"+proxyActivo);
		
		//Configuramos el proxy
		if ("S".equals(proxyActivo)) {
			String proxy_host =configuracion.getHost();
			Integer proxy_port =configuracion.getPuerto()!=null?Integer.valueOf(configuracion.getPuerto()):null;
					
			ProxyHTTP proxy=proxy_port!=null?new ProxyHTTP(proxy_host, proxy_port):new ProxyHTTP(proxy_host);
						
			if(StringUtils.isNotBlank(configuracion.getUsuario())) {
				String proxy_user =configuracion.getUsuario();
				String proxy_pass =Encryptor.decrypt(configuracion.getPassword());
				
				proxy.setUserPasswd(proxy_user, proxy_pass);
			}
			
			session.setProxy(proxy);
		}
		
		session.setConfig("StrictHostKeyChecking", "no");
		session.setConfig("PreferredAuthentications", "password");
		session.setPassword(pass);
		// Both the session and the channel wait at most 20000 ms, that is 20 seconds, to connect.
		session.connect(20000);
		
		LOGGER.finer("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - abriendo el channel");
		Channel channel = session.openChannel("sftp");
	
		ChannelSftp sftp = (ChannelSftp) channel;
	
		LOGGER.finer("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - iniciando conexion");
		sftp.connect(20000);
		LOGGER.finer("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - nos colocamos en la carpeta edioutbox");
		// The remote folder comes from the application properties.
		sftp.cd(PropertiesReader.getInstance().getPropertyAsString(BOConstants.NET_REMOTEFOLDER_METABOX_ACK));
	
		// The pattern is matched by the server.
		Vector<LsEntry> list = sftp.ls("*ACKMB.ZIP");
		LOGGER.finer("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - obtenemos todos los ficheros ACK e inicializamos listaFicheros");
		
		// There is no catch in this loop. An exception leaves the loop, and the disconnects at the
		// end run only when every file was handled.
		for (LsEntry entry : list) {
			// The envio is found by the text before the first underscore of the file name.
			EnvioMetabox envio =BoFacade.getInstance().getEnvioFacade().findEnvioMetabox(entry.getFilename().split("_")[0]);
			boolean procesado = false;
			
			// An envio counts as already processed when its first Metabox user has a code, or when
			// it is in ERROR with a non-empty error description. Its ACK is then not downloaded
			// again.
			if (null != envio && null!=envio.getListUsuariosMetabox() && !envio.getListUsuariosMetabox().isEmpty() 
				&& null!=envio.getListUsuariosMetabox().get(0).getCodigo()) {
				procesado = true;
			}else if(null!=envio && null!=envio.getEstadoEnvio() 
				&& envio.getEstadoEnvio().equals(EstadoEnvio.ERROR.getCodigo()) 
				&& null!=envio.getDescError() && !"".equals(envio.getDescError())) {
				
				procesado = true;
			}
			
			// An ACK with no matching envio is skipped but still listed below.
			if(!procesado && envio !=null){
				
				Files.createDirectories(Paths.get(BOConstants.RECEPCION_PAQUETES_ACK_METABOX));
				
				sftp.get(entry.getFilename(), BOConstants.RECEPCION_PAQUETES_ACK_METABOX + File.separator + entry.getFilename());
				File ack = new File(BOConstants.RECEPCION_PAQUETES_ACK_METABOX + File.separator + entry.getFilename());
				// The ACK is read before its local copy is deleted.
				ACKUtils.leerAckMetabox(envio, ack);
				FileUtils.forceDelete(ack);
			}
			
			// Every listed file is added, whether it was processed, already processed or
			// unmatched.
			listaFicheros.add(entry.getFilename());
		}
	
		LOGGER.finer("FTPIxvovelUtils.obtenerPaquetesACKIxvovel - Desconectamos channel y sftp");
		channel.disconnect();
		sftp.disconnect();
		session.disconnect();
	
		LOGGER.fine("FTPIxvovelUtils.obtenerPaquetesACKMetabox - FIN");
		return listaFicheros;
	}
	
	/**
	 * Obtiene los ficheros para suscriptores asociado a los envíos
	 * @param envios
	 * @param suscriptores
	 * @param esFindAll 
	 * @return
	 */
	public static List<EnvioDocumento> obtenerFicherosSuscriptores(List<EnvioDocumento> envios, List<Suscriptor> suscriptores, boolean esFindAll){
		// Subscriber filtering is on by default.
		return obtenerFicherosSuscriptores(envios,suscriptores,esFindAll,true);
	}
	
	/**
	 * Obtiene los ficheros para suscriptores asociado a los envíos
	 * @param envios
	 * @param suscriptores
	 * @param esFindAll 
	 * @return
	 */
	public static List<EnvioDocumento> obtenerFicherosSuscriptores(List<EnvioDocumento> envios, List<Suscriptor> suscriptores, boolean esFindAll, boolean filtrarSuscriptores) {
		
		//Envíos a carpeta
		List<EnvioDocumento> enviosDocs = new ArrayList<>();
		//se agrega porque si envio es findall no filtramos el resultado
		boolean existe = false;
		EnvioFacade envioFacade = BoFacade.getInstance().getEnvioFacade();
		
		//Para cada envío procesamos...
		for(EnvioDocumento envio : envios){

			//Obtenemos los documentos ixvovel
			DocumentoIxvovel doc = new DocumentoIxvovel();
			doc.setEnvio(envio);
			List<DocumentoIxvovel> listaDocs = envioFacade.findDocumentosIxvovel(doc);

			//Si tenemos documentos
			if(listaDocs != null && !listaDocs.isEmpty()) {
			
				//Si no buscamos todos
				if(!esFindAll) {
					
					//Nos devuelve el listado de cada envío con el mismo identificador de suscriptor
					List<DocumentoIxvovel> listaFiltrada = existeSuscriptorFiltroSuscriptor(listaDocs,suscriptores);
					
					//Si hay documentos de algun suscriptor
					if(!listaFiltrada.isEmpty()){
						//Obtenemos los documentos del envio
						envio.setListDocumentosIxvovel(listaFiltrada);
						//Y lo añadimos al listado
						enviosDocs.add(envio);
					}
				//Si van a ser todos
				} else {
					
					//Si filtramos suscriptores
					if(filtrarSuscriptores) {
						existe = existeSuscriptor(listaDocs,suscriptores);
					}
					
					//Si existe
					if(!filtrarSuscriptores || existe) {
						//Obtenemos los documentos del envio
						envio.setListDocumentosIxvovel(listaDocs);
						//Y lo añadimos al listado
						enviosDocs.add(envio);
					}
				}
			}
		}
		
		return enviosDocs;
	}
	
	/**
	 * Comprueba si el suscriptor se corresponde con alguno de los documentos
	 * @param listaDocs
	 * @param suscriptores
	 * @return
	 */
	private static boolean existeSuscriptor(
			List<DocumentoIxvovel> listaDocs, List<Suscriptor> suscriptores) {
			
		//Por cada documento
		for ( int i = 0; i < listaDocs.size(); i++ ){
			
			//Para cada suscriptor del listado buscamos si tiene los mismos números de docmuento
			for ( int j = 0; j < suscriptores.size(); j++ ){
				
				//Si es el mismo retornamos que si
				if ( (listaDocs.get(i).getNumIdentificacion()!=null) && (listaDocs.get(i).getNumIdentificacion().equals(suscriptores.get(j).getNumDocumento())) ){
					// The first match ends the search. Documents without an identification number
					// never match, and an empty subscriber list gives false.
					return true;
				}
			}	
		}
		
		//Si nos llega hasta aquí es que no es suscriptor
		return false;
	}
	
	/**
	 * Filtra el listado de documentos con aquellos que sean el mismo numero de identificación del suscriptor
	 * que obtenemos pasado por parametros
	 * @param listaDocs
	 * @param suscriptores
	 * @return
	 */
	private static List<DocumentoIxvovel> existeSuscriptorFiltroSuscriptor(
			List<DocumentoIxvovel> listaDocs, List<Suscriptor> suscriptores) {
		
		//Listado temporal
		List<DocumentoIxvovel> listaTemp = new ArrayList<>();
		
		//Por cada documento
		for ( int i = 0; i < listaDocs.size(); i++ ){
			
			//Recorremos los suscriptores a aplicar en el filtro
			for(int j = 0 ; j < suscriptores.size(); j++) {
				
				//Si es el mismo lo agregamos al listado temporal
				if ( (listaDocs.get(i).getNumIdentificacion()!=null) && (listaDocs.get(i).getNumIdentificacion().equals(suscriptores.get(j).getNumDocumento())) ){
					//Agregamos el documento
					listaTemp.add(listaDocs.get(i));
				}
			}
		}
		
		return listaTemp;
	}

	public static Logger getLogger() {
	
		return LOGGER;
	}

}
