package com.ixvovel.mp08e.model;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Relación de un emisor con un material: la forma de firmar, custodiar y situar la firma de sus documentos.
 */
public class RelaSenderMaterial {

	/** Identificador local */
	private Integer idRela;

	/** Material */
	private Material material;

	/** Emisor (no se exporta: la importación une el material al emisor autenticado) */
	private Sender sender;

	/** Tipo de firma del servicio ("FM", "FB", ...) */
	private String tipoFirma;

	/** Indicador de custodia del servicio */
	private String custodia;

	/** "S"/"N": el servicio sigue devolviendo el material */
	private String activo;

	/** "S"/"N": envío avanzado */
	private String indAvanzado;

	/** "S"/"N": documentos ya firmados */
	private String indFirmado;

	/** "S"/"N": documento público */
	private String docuPublico;

	/** Índice de Formato */
	private Integer idFormato;

	/** Índice de TipoFirma */
	private Integer idTipoFirma;

	/** Número de firmas */
	private Integer numFirmas;

	/** Orden de firma */
	private Integer ordenFirma;

	/** "S": firma visible */
	private String indFirmaVisible;

	/** Índice de PaginaFirma */
	private Integer idPagina;

	/** Página de la firma */
	private Integer numPagina;

	/** Índice de PosicionFirma */
	private Integer idPosicion;

	/** Posición X de la firma */
	private Float posicionX;

	/** Posición Y de la firma */
	private Float posicionY;

	/** Ancho de la firma */
	private Float tamanioX;

	/** Alto de la firma */
	private Float tamanioY;

	/** Imagen de la firma */
	private String nombreImagen;

	/** "S": solo la imagen */
	private String indSoloImagen;

	/** "S": oculta la fecha */
	private String indFecha;

	/** Plantilla de posición de firma (PosicionFirmaPlantilla) que usa */
	private Integer idPlantilla;

	public Integer getIdRela() {
		return idRela;
	}

	public void setIdRela(Integer idRela) {
		this.idRela = idRela;
	}

	public Material getMaterial() {
		return material;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}

	/**
	 * After an XML import this is null until setSender is called, because the annotation keeps it
	 * out of both export and import.
	 */
	@XmlTransient
	public Sender getSender() {
		return sender;
	}

	public void setSender(Sender sender) {
		this.sender = sender;
	}

	public String getTipoFirma() {
		return tipoFirma;
	}

	public void setTipoFirma(String tipoFirma) {
		this.tipoFirma = tipoFirma;
	}

	public String getCustodia() {
		return custodia;
	}

	public void setCustodia(String custodia) {
		this.custodia = custodia;
	}

	public String getActivo() {
		return activo;
	}

	public void setActivo(String activo) {
		this.activo = activo;
	}

	public String getIndAvanzado() {
		return indAvanzado;
	}

	public void setIndAvanzado(String indAvanzado) {
		this.indAvanzado = indAvanzado;
	}

	public String getIndFirmado() {
		return indFirmado;
	}

	public void setIndFirmado(String indFirmado) {
		this.indFirmado = indFirmado;
	}

	public String getDocuPublico() {
		return docuPublico;
	}

	public void setDocuPublico(String docuPublico) {
		this.docuPublico = docuPublico;
	}

	/**
	 * These fields are boxed Integers, like Formato.getIndex(), so compare them with equals, not
	 * ==. A null means unset.
	 */
	public Integer getIdFormato() {
		return idFormato;
	}

	public void setIdFormato(Integer idFormato) {
		this.idFormato = idFormato;
	}

	public Integer getIdTipoFirma() {
		return idTipoFirma;
	}

	public void setIdTipoFirma(Integer idTipoFirma) {
		this.idTipoFirma = idTipoFirma;
	}

	public Integer getNumFirmas() {
		return numFirmas;
	}

	public void setNumFirmas(Integer numFirmas) {
		this.numFirmas = numFirmas;
	}

	public Integer getOrdenFirma() {
		return ordenFirma;
	}

	public void setOrdenFirma(Integer ordenFirma) {
		this.ordenFirma = ordenFirma;
	}

	public String getIndFirmaVisible() {
		return indFirmaVisible;
	}

	public void setIndFirmaVisible(String indFirmaVisible) {
		this.indFirmaVisible = indFirmaVisible;
	}

	/**
	 * idPagina and idPosicion may hold numbers that match no constant. Nothing here checks them
	 * against PaginaFirma or PosicionFirma.
	 */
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

	/**
	 * This is a plain id, not a reference. Nothing here checks that the template exists.
	 */
	public Integer getIdPlantilla() {
		return idPlantilla;
	}

	public void setIdPlantilla(Integer idPlantilla) {
		this.idPlantilla = idPlantilla;
	}

	/**
	 * Copia la firma (tipo) y la custodia que trae la otra relación, y la deja activa como ella;
	 * formato y posición de la firma se quedan.
	 */
	public RelaSenderMaterial mergeFirmaCustodia(final RelaSenderMaterial otra) {
		// Only these three fields change. The id, material, sender, indicators and signature
		// layout stay, so local settings survive a refresh. activo is copied too, so the relation
		// takes otra's active state. Nulls in otra overwrite.
		this.tipoFirma = otra.tipoFirma;
		this.custodia = otra.custodia;
		this.activo = otra.activo;
		return this;
	}

}
