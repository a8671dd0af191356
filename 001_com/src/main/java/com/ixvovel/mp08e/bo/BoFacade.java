/*
 * Single entry point to the business layer: callers ask this one shared object for the facade of
 * an area, and each getter hands off to that area's own factory singleton. The object holds no
 * state, so the getters can be called in any order.
 */
package com.ixvovel.mp08e.bo;

import com.ixvovel.mp08e.bo.almacenamientoEstados.AlmacenamientoEstadosFacade;
import com.ixvovel.mp08e.bo.almacenamientoEstados.AlmacenamientoEstadosFacadeFactory;
import com.ixvovel.mp08e.bo.configuracion.ConfiguracionFacade;
import com.ixvovel.mp08e.bo.configuracion.ConfiguracionFacadeFactory;
import com.ixvovel.mp08e.bo.envio.EnvioFacade;
import com.ixvovel.mp08e.bo.envio.EnvioFacadeFactory;
import com.ixvovel.mp08e.bo.facturae.FacturaeFacade;
import com.ixvovel.mp08e.bo.facturae.FacturaeFacadeFactory;
import com.ixvovel.mp08e.bo.firma.FirmaFacade;
import com.ixvovel.mp08e.bo.firma.FirmaFacadeFactory;
import com.ixvovel.mp08e.bo.pdf.PdfFacade;
import com.ixvovel.mp08e.bo.pdf.PdfFacadeFactory;
import com.ixvovel.mp08e.bo.usuario.UsuarioFacade;
import com.ixvovel.mp08e.bo.usuario.UsuarioFacadeFactory;
import com.ixvovel.mp08e.bo.version.VersionFacade;
import com.ixvovel.mp08e.bo.version.VersionFacadeFactory;

public final class BoFacade {
	
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and always returns
	 * this same object.
	 */
	private static final BoFacade INSTANCE = new BoFacade();
	
	public static BoFacade getInstance() { return INSTANCE; }
	
	/**
	 * Private so that INSTANCE stays the only BoFacade.
	 */
	private BoFacade () {}
	
	public ConfiguracionFacade getConfiguracionFacade() {
		// ConfiguracionFacadeFactory builds a new ConfiguracionFacadeImpl on each call, so two
		// calls never share a facade object.
		return ConfiguracionFacadeFactory.getInstance().getConfiguracionFacade();
	}
	
	public PdfFacade getPdfFacade() {
		return PdfFacadeFactory.getInstance().getPdfFacade();
	}
	
	public FacturaeFacade getFacturaeFacade() {
		return FacturaeFacadeFactory.getInstance().getFacturaeFacade();
	}
	
	public FirmaFacade getFirmaFacade() {
		return FirmaFacadeFactory.getInstance().getFirmaFacade();
	}

	public UsuarioFacade getUsuarioFacade() {
		return UsuarioFacadeFactory.getInstance().getUsuarioFacade();
	}
	
	public VersionFacade getVersionFacade() {
		return VersionFacadeFactory.getInstance().getVersionFacade();
	}
	
	public EnvioFacade getEnvioFacade() {
		return EnvioFacadeFactory.getInstance().getEnvioFacade();
	}
	
	public AlmacenamientoEstadosFacade getAlmacenamientoEstadosFacade() {
		// This factory also returns a new AlmacenamientoEstadosFacadeImpl per call; callers should
		// not expect the same instance twice.
		return AlmacenamientoEstadosFacadeFactory.getInstance().getAlmacenamientoEstadosFacade();
	}
}
