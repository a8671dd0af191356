/*
 * Eager singleton factory whose getEnvioFacade builds a new EnvioFacadeImpl on every call, so
 * callers never share a facade instance.
 */
package com.ixvovel.mp08e.bo.envio;

import com.ixvovel.mp08e.bo.envio.impl.EnvioFacadeImpl;

public final class EnvioFacadeFactory {

    private static final EnvioFacadeFactory INSTANCE = new EnvioFacadeFactory();

    public static EnvioFacadeFactory getInstance() {
        return INSTANCE;
    }
    
    private EnvioFacadeFactory() {}
    
    public EnvioFacade getEnvioFacade() {
        return new EnvioFacadeImpl();
    }
}
