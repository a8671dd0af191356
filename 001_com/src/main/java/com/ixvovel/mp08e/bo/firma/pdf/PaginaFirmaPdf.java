package com.ixvovel.mp08e.bo.firma.pdf;

/**
 * Enum de los tipos de páginas de firma del PDF (para no usar números en las lógicas).
 *
 */
public enum PaginaFirmaPdf
{

    /** Página libre. */
    LIBRE,
    /** Primera página. */
    PRIMERA,
    /** Ultima página. */
    ULTIMA;

}
