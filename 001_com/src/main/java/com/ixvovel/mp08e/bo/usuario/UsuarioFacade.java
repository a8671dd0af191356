package com.ixvovel.mp08e.bo.usuario;

/**
 * The Interface UsuarioFacade.
 */
public interface UsuarioFacade {

}
