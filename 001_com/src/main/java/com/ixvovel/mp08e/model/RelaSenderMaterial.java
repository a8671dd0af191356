package com.ixvovel.mp08e.model;

/**
 * Relación de un emisor con un material y su configuración de firma (solo lo que usa la firma).
 */
public class RelaSenderMaterial {

	/** Identificador de la relación. */
	private Integer idRela;
	/** "S" si la firma es visible. */
	private String indFirmaVisible;
	/** Página de la firma (índice de PaginaFirma). */
	private Integer idPagina;
	/** Número de página cuando no es la primera ni la última. */
	private Integer numPagina;
	/** Posición de la firma (índice de PosicionFirma). */
	private Integer idPosicion;
	private Float posicionX;
	private Float posicionY;
	private Float tamanioX;
	private Float tamanioY;
	/** Imagen de la firma, en assets/IMAGES. */
	private String nombreImagen;
	/** "S" si solo se ve la imagen. */
	private String indSoloImagen;
	/** "S" si no se ve la fecha. */
	private String indFecha;

	public Integer getIdRela() {
		return idRela;
	}

	public void setIdRela(Integer idRela) {
		this.idRela = idRela;
	}

	public String getIndFirmaVisible() {
		return indFirmaVisible;
	}

	public void setIndFirmaVisible(String indFirmaVisible) {
		this.indFirmaVisible = indFirmaVisible;
	}

	public Integer getIdPagina() {
		return idPagina;
	}

	public void setIdPagina(Integer idPagina) {
		this.idPagina = idPagina;
	}

	public Integer getNumPagina() {
		return numPagina;
	}

	public void setNumPagina(Integer numPagina) {
		this.numPagina = numPagina;
	}

	public Integer getIdPosicion() {
		return idPosicion;
	}

	public void setIdPosicion(Integer idPosicion) {
		this.idPosicion = idPosicion;
	}

	public Float getPosicionX() {
		return posicionX;
	}

	public void setPosicionX(Float posicionX) {
		this.posicionX = posicionX;
	}

	public Float getPosicionY() {
		return posicionY;
	}

	public void setPosicionY(Float posicionY) {
		this.posicionY = posicionY;
	}

	public Float getTamanioX() {
		return tamanioX;
	}

	public void setTamanioX(Float tamanioX) {
		this.tamanioX = tamanioX;
	}

	public Float getTamanioY() {
		return tamanioY;
	}

	public void setTamanioY(Float tamanioY) {
		this.tamanioY = tamanioY;
	}

	public String getNombreImagen() {
		return nombreImagen;
	}

	public void setNombreImagen(String nombreImagen) {
		this.nombreImagen = nombreImagen;
	}

	public String getIndSoloImagen() {
		return indSoloImagen;
	}

	public void setIndSoloImagen(String indSoloImagen) {
		this.indSoloImagen = indSoloImagen;
	}

	public String getIndFecha() {
		return indFecha;
	}

	public void setIndFecha(String indFecha) {
		this.indFecha = indFecha;
	}
}
