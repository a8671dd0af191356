package com.ixvovel.mp08e.bo.pdf;

import com.ixvovel.mp08e.bo.pdf.impl.PdfFacadeImpl;

/**
 * The Class PdfFacadeFactory.
 */
public final class PdfFacadeFactory {

    /** The instance. */
    private static final PdfFacadeFactory INSTANCE = new PdfFacadeFactory();

    /**
     * Gets the single instance of PdfFacadeFactory.
     * 
     * @return single instance of PdfFacadeFactory
     */
    public static PdfFacadeFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Instantiates a new pdf facade factory.
     */
    private PdfFacadeFactory() {
        super();
    }

    /**
     * Gets the pdf facade.
     * 
     * @return the pdf facade
     */
    public PdfFacade getPdfFacade() {
        // A new facade is built on every call, so callers do not share facade state even though
        // the factory is a singleton.
        return new PdfFacadeImpl();
    }
}
