/*
 * Stores one named template for where a signature box goes in a PDF: a page number plus the box's
 * x, y, width and height.
 */
package com.ixvovel.mp08e.model;

/**
 * Plantilla de posición de firma en un PDF.
 */
public class PosicionFirmaPlantilla {

	/** Identificador local */
	private Integer id;

	/** Nombre de la plantilla */
	private String nombrePDF;

	/** Página */
	private Integer numPagina;

	/** Posición X */
	private Float x;

	/** Posición Y */
	private Float y;

	/** Ancho */
	private Float width;

	/** Alto */
	private Float height;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNombrePDF() {
		return nombrePDF;
	}

	public void setNombrePDF(String nombrePDF) {
		this.nombrePDF = nombrePDF;
	}

	public Integer getNumPagina() {
		return numPagina;
	}

	public void setNumPagina(Integer numPagina) {
		this.numPagina = numPagina;
	}

	/**
	 * Coordinates and size are Float wrappers, so any of them may be null; unboxing one into a
	 * float throws NullPointerException, and nothing here checks that they fall inside the page.
	 */
	public Float getX() {
		return x;
	}

	public void setX(Float x) {
		this.x = x;
	}

	public Float getY() {
		return y;
	}

	public void setY(Float y) {
		this.y = y;
	}

	public Float getWidth() {
		return width;
	}

	public void setWidth(Float width) {
		this.width = width;
	}

	public Float getHeight() {
		return height;
	}

	public void setHeight(Float height) {
		this.height = height;
	}

}
