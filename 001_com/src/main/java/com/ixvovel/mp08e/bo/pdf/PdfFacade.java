/*
 * Declares five PDF operations over schema-generated document types, each of which may throw
 * BoException; PdfFacadeFactory hands out a new implementation on every call.
 */
package com.ixvovel.mp08e.bo.pdf;

import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.schemas.metapostaet.ListPdfFileET;
import com.ixvovel.mp08e.schemas.metapostaet.ListPdfPageET;
import com.ixvovel.mp08e.schemas.metapostaet.MultiplicationPdfPageETDocument;
import com.ixvovel.mp08e.schemas.metapostaet.PartitionPdfPageETDocument;

/**
 * The Interface PdfFacade.
 */
public interface PdfFacade {

    /**
     * Request and result share one document type.
     */
    MultiplicationPdfPageETDocument multiplicarFicheros(MultiplicationPdfPageETDocument multiplicationPdfPageETRequest)
            throws BoException;

    /**
     * Takes the same partition document as getAnalisisPath but yields a page list rather than a
     * file list.
     */
    ListPdfPageET getAnalisisDocumento(PartitionPdfPageETDocument division) throws BoException;

    PartitionPdfPageETDocument dividirFicheros(PartitionPdfPageETDocument partitionPdfPageETRequest) throws BoException;

    ListPdfFileET getAnalisisPath(PartitionPdfPageETDocument division) throws BoException;

    PartitionPdfPageETDocument renombrarFicheros(PartitionPdfPageETDocument partitionPdfPageETRequest)
            throws BoException;
}
