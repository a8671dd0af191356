package com.ixvovel.mp08e.utils;

/**
 * Constantes compartidas por la capa de negocio.
 */
public final class Constants {

	/** Código de respuesta de los servicios de suscripciones que también se da por bueno. */
	public static final String MAGIC_NUMBER_23_STR = "23";

	/** Cero en coma flotante (tamaño máximo de zip cuando no hay propiedad). */
	public static final Double CERO_DOUBLE = 0.0d;

	private Constants() {
	}

	/**
	 * Idiomas de la aplicación, con su código.
	 */
	public enum SupportedLanguages {
		/**
		 * These codes are the idioma values. DateUtils compares only against the INGLES code "en".
		 */
		EUSKERA("eu"), INGLES("en");

		private final String lang;

		SupportedLanguages(final String lang) {
			this.lang = lang;
		}

		public String getLang() {
			return lang;
		}
	}

	/**
	 * Tipos de documento de identidad, con el código de los ficheros de índices y de los servicios.
	 */
	public enum TipoDocumentoIdentidad {
		/**
		 * The codes "1" to "4" go unchanged into index files and service calls, so changing them
		 * breaks both.
		 */
		NIF("1"), CIF("2"), NIE("3"), PASAPORTE("4");

		private final String tipo;

		TipoDocumentoIdentidad(final String tipo) {
			this.tipo = tipo;
		}

		public String getTipo() {
			return tipo;
		}
	}
}
