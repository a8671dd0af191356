/*
 * Plain holder of three protected string fields, with no methods declared.
 */
package com.ixvovel.mp08e.bo.model;

public class RequestConfiguracionBean {

	protected String oidSeguridad;
	protected String oidSender;
	protected String documentoIdentidad;
}
