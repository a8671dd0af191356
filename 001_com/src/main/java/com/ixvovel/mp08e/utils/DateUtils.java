package com.ixvovel.mp08e.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilidades de fechas. Es un <i>singleton</i> al uso.
 */
public final class DateUtils {

	private static final DateUtils INSTANCE = new DateUtils();

	/**
	 * Máscaras de fecha.
	 */
	public enum DateMask {
		/** Fecha de las peticiones a los servicios web. */
		WS_DATE("yyyy-MM-dd'T'HH:mm:ss"),
		/** Fecha con guiones, por ejemplo 1980-03-07. */
		EN_DATE_DASH("yyyy-MM-dd");

		private final String mascara;

		DateMask(final String mascara) {
			this.mascara = mascara;
		}
	}

	public static DateUtils getInstance() {
		return INSTANCE;
	}

	private DateUtils() {
	}

	/**
	 * Da formato a una fecha con la máscara indicada.
	 */
	public String dateToString(final Date fecha, final DateMask mascara) {
		// A new formatter on every call keeps this shared instance usable from several threads,
		// because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(mascara.mascara).format(fecha);
	}

	/**
	 * Fecha de hoy separada por barras: yyyy/MM/dd en inglés ("en"), dd/MM/yyyy en el resto de
	 * idiomas.
	 */
	public String obtenerFechaHoy(final String idioma) {
		// Only the exact code "en" selects yyyy/MM/dd. Null, "eu" or any other value gives
		// dd/MM/yyyy, for example 07/03/1980.
		final String mascara = Constants.SupportedLanguages.INGLES.getLang().equals(idioma) ? "yyyy/MM/dd" : "dd/MM/yyyy";
		return new SimpleDateFormat(mascara).format(new Date());
	}
}
