package com.ixvovel.mp08e.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Nodo de la estructura multiemisor de un emisor corporativo: el emisor y sus descendientes.
 */
public class MultiSender {

	/** Identificador local */
	private Integer id;

	/** Emisor local, si lo es */
	private Integer idSender;

	/** OID del emisor */
	private String oidSender;

	/** Nombre del emisor */
	private String nombreSender;

	/** Nodo padre (null en la raíz); lo escribe la lista del padre */
	private Integer idPadre;

	/** Descendientes directos */
	private List<MultiSender> multiSenderList = new ArrayList<>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIdSender() {
		return idSender;
	}

	public void setIdSender(Integer idSender) {
		this.idSender = idSender;
	}

	public String getOidSender() {
		return oidSender;
	}

	public void setOidSender(String oidSender) {
		this.oidSender = oidSender;
	}

	public String getNombreSender() {
		return nombreSender;
	}

	public void setNombreSender(String nombreSender) {
		this.nombreSender = nombreSender;
	}

	public Integer getIdPadre() {
		return idPadre;
	}

	public void setIdPadre(Integer idPadre) {
		this.idPadre = idPadre;
	}

	/**
	 * This is the live list, so adding to it adds a child. It starts empty, but
	 * setMultiSenderList(null) makes it null.
	 */
	public List<MultiSender> getMultiSenderList() {
		return multiSenderList;
	}

	public void setMultiSenderList(List<MultiSender> multiSenderList) {
		this.multiSenderList = multiSenderList;
	}

	/**
	 * Copia los datos del otro nodo (todos salvo el id y los descendientes).
	 */
	public MultiSender merge(final MultiSender otro) {
		// id, idPadre and the children are kept, so a merged node keeps its place in the tree.
		// Null values in otro overwrite.
		this.idSender = otro.idSender;
		this.oidSender = otro.oidSender;
		this.nombreSender = otro.nombreSender;
		return this;
	}

}
