/*
 * Seven named positions for a PDF signature: six pair ARRIBA or ABAJO with CENTRO, DERECHA or
 * IZQUIERDA, and one is LIBRE.
 */
package com.ixvovel.mp08e.bo.firma.pdf;

public enum PosicionFirmaPdf {
    ABAJO_CENTRO,
    ABAJO_DERECHA,
    ABAJO_IZQUIERDA,
    ARRIBA_CENTRO,
    ARRIBA_DERECHA,
    ARRIBA_IZQUIERDA,
    LIBRE;
}
