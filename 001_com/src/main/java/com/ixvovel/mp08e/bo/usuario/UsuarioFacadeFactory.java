package com.ixvovel.mp08e.bo.usuario;

import com.ixvovel.mp08e.bo.usuario.impl.UsuarioFacadeImpl;

/**
 * The Class UsuarioFacadeFactory.
 */
public final class UsuarioFacadeFactory {

    /** The instance. */
    private static final UsuarioFacadeFactory INSTANCE = new UsuarioFacadeFactory();

    /**
     * Gets the single instance of UsuarioFacadeFactory.
     * 
     * @return single instance of UsuarioFacadeFactory
     */
    public static UsuarioFacadeFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Instantiates a new usuario facade factory.
     */
    private UsuarioFacadeFactory() {
        super();
    }

    /**
     * Gets the usuario facade.
     * 
     * @return the usuario facade
     */
    public UsuarioFacade getUsuarioFacade() {
        // A new instance is returned on every call; the interface has no methods yet, so the
        // object has no behaviour to share.
        return new UsuarioFacadeImpl();
    }
}
