package com.ixvovel.mp08e.bo.utils;

import java.io.File;

/**
 * Constante del BO
 * 
 * 
 */
public class BOConstants {

	public static final String NOMBRE_POR_DEFECTO = "NOMBRE_USUARIO_METABOX";

	public static final String TEMP_FOLDER = "tmp_package";
	public static final String CSV_TEMP_FOLDER = "exported_csv";
	/**
	 * Relative to the working directory. On Unix the derived folders below come out as, for
	 * example, "./assets/TEMP_IXVOVEL" or "./assets/tmp_package".
	 */
	public static final String ASSETS = "." + File.separator + "assets";
	public static final String PAQUETES = "PAQUETES";

	// INICIO - CARPETAS PARA EL PAQUETE
	public static final String TEMP_IXVOVEL = "TEMP_IXVOVEL";

	public static final String DIR_TEMP_IXVOVEL = ASSETS + File.separator + TEMP_IXVOVEL;
	public static final String ACK_IXVOVEL = "ACK_IXVOVEL";

	// INICIO - CARPETAS PARA EL PAQUETE PARA RECIBIR ACK DE DESDE MB
	public static final String ACK_METABOX = "ACK_METABOX";

	public static final String RECEPCION_PAQUETES_ACK = ASSETS + File.separator + ACK_IXVOVEL;
	public static final String RECEPCION_PAQUETES_ACK_METABOX = ASSETS + File.separator + ACK_METABOX;
	// FIN - CARPETAS PARA EL PAQUETE PARA RECIBIR ACK DE DESDE MB
	public static final String ASSETS_PAQUETE_ENVIADO = ASSETS + File.separator + PAQUETES;
	public static final String WORKFOLDER = ASSETS + File.separator + TEMP_FOLDER;
	public static final String WORKFOLDER_CSV = ASSETS + File.separator + CSV_TEMP_FOLDER;
	public static final String NET_REMOTEFOLDER = "NET_REMOTE_FOLDER";
	public static final String NET_REMOTEFOLDER_METABOX = "NET_REMOTE_FOLDER_METABOX";
	public static final String NET_REMOTEFOLDER_METABOX_ACK = "NET_REMOTE_FOLDER_METABOX_ACK";
	// FIN - CARPETAS PARA EL PAQUETE

	public static final String NET_PORT = "NET_PORT";
	public static final String LINUX32_LIBS = "LINUX32_SIGNATURE_LIBS";
	public static final String LINUX64_LIBS = "LINUX64_SIGNATURE_LIBS";
	public static final String MACOS_LIBS = "MACOS_SIGNATURE_LIBS";

	// INICIO - INDICES PARA SEPARAR USUARIOS DE EMPRESAS
	public static final String INDICE_SOLO_USUARIOS = "0";
	/**
	 * These indices are strings, so callers compare them with equals rather than as numbers.
	 */
	public static final String INDICE_SOLO_EMPRESAS = "1";
	public static final String INDICE_USUARIOS_Y_EMPRESAS = "2";

	// FIN

	// INICIO - INFORMACION RELATIVA A LAS IMAGENES DE LA FICHA DEL USUARIO
	public static final String IMAGEN_PATH = "IMAGES";
	public static final String ASSETS_IMAGEN = ASSETS + File.separator + IMAGEN_PATH;
	// FIN - INFORMACION RELATIVA A LAS IMAGENES DE LA FICHA DEL USUARIO

	// INICIO - INFORMACION RELATIVA A LAS FIRMAS DE PETICION
	public static final String IMAGEN_FIRMA = "assets" + File.separator + IMAGEN_PATH;

	public static final String CARACTERISTICAS = "mp08e.features";
	public static final String ESTADO_ENVIO_FALLIDO = "F";

	public static final String ESTADO_ENVIO_MB_00020 = "00020";
	public static final String ESTADO_ENVIO_MB_00021 = "00021";

	public static final String SI_PROXY = "S";
	public static final String NO_PROXY = "N";
	public static final Integer tamanioWindows = 10;
	public static final Integer tamanioWindowsFont = 10;

	// FIN - INFORMACION RELATIVA A LAS FIRMAS DE PETICION

	// INICIO - INFORMACION RELATIVA A LAS FIRMAS BIOMETRICAS
	public static final String FIRMA_BIOMETRICA = "FIRMA_BIOMETRICA";
	public static final String ASSETS_FIRMA = ASSETS + File.separator + FIRMA_BIOMETRICA;

	/**
	 * Resolved once when the class initializes. If either folder is missing from the system class
	 * path, getResource returns null and BOConstants fails to initialize, so none of its constants
	 * can be used.
	 */
	public static final String TRUSTED_CERTIFICATES_FOLDER_URL = ClassLoader.getSystemClassLoader().getResource("resources/trusted-certs/").getFile();
	public static final String TRUSTED_CERTIFICATES_BIOMETRIC_FOLDER_URL = ClassLoader.getSystemClassLoader()
			.getResource("resources/biometric-certs/").getFile();

	/**
	 * Relative to the working directory, so it only resolves when the process starts in a folder
	 * next to mp08eMetaBio.
	 */
	public static final String TRUSTED_CERTS_BIO = ".." + File.separator + "mp08eMetaBio" + File.separator + "src" + File.separator + "main" + File.separator + "resources" + File.separator
			+ "resources" + File.separator + "biometric-certs";

	// FIN - INFORMACION RELATIVA A LAS FIRMAS BIOMETRICAS
	public static final String CERTPROP = "cert";// Criptografia del dispositivo

	// INICIO - CARPETA PARA ENVIOS MANUALES
	public static final String ENVIOSMANUALES = "assets" + File.separator + "ENVIOSMANUALES";
}
