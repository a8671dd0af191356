package com.ixvovel.mp08e.bo.usuario.impl;

import com.ixvovel.mp08e.bo.usuario.UsuarioFacade;

/**
 * The Class UsuarioFacadeImpl.
 */
public final class UsuarioFacadeImpl implements UsuarioFacade {

    /**
     * Instantiates a new usuario facade impl.
     */
    public UsuarioFacadeImpl() {
        // Public so the factory in the parent package can create it.
        super();
    }
}
