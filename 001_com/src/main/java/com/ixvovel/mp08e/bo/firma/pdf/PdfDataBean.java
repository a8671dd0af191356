package com.ixvovel.mp08e.bo.firma.pdf;

import com.ixvovel.mp08e.bo.utils.BOConstants;
import com.ixvovel.mp08e.model.PaginaFirma;
import com.ixvovel.mp08e.model.PosicionFirma;
import com.ixvovel.mp08e.model.RelaSenderMaterial;

import java.io.File;
import java.io.Serializable;

/**
 * Bean que sirve para la transferencia de datos sobre el PDF.
 */
public final class PdfDataBean implements Serializable
{

    /** Serial ID por defecto. */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor de la clase.
     */
    public PdfDataBean() {
        // Field initializers run after super() and before the rest of any constructor body, so
        // values set in constructors are not overwritten by the defaults declared below.
        super();
    }

    /**
     * Constructor de la clase.
     * @param relaSenderMaterial Entidad de mapeo de PdfDataBean a Relacion Material
     */
    public PdfDataBean(final RelaSenderMaterial relaSenderMaterial) {
        super();

        // Datos de la ubicación
        if ("S".equals(relaSenderMaterial.getIndFirmaVisible())) {
            this.setVisible(true);
        } else {
            this.setVisible(false);
        }

        // A null page id leaves paginaFirmaPdf null. Any id other than first or last page maps to
        // LIBRE.
        if (relaSenderMaterial.getIdPagina() != null) {
            // Primera pagina
            if (relaSenderMaterial.getIdPagina().equals(PaginaFirma.PRIMERAPAGINA.getIndex())) {
                this.setPaginaFirmaPdf(PaginaFirmaPdf.PRIMERA);
                // Última página
            } else if (relaSenderMaterial.getIdPagina().equals(PaginaFirma.ULTIMAPAGINA.getIndex())) {
                this.setPaginaFirmaPdf(PaginaFirmaPdf.ULTIMA);
                // Otro tipo
            } else {
                this.setPaginaFirmaPdf(PaginaFirmaPdf.LIBRE);
            }
        }

        // Without a page number, pagina keeps its default of 0.
        if (relaSenderMaterial.getNumPagina() != null) {
            this.setPagina(relaSenderMaterial.getNumPagina());
        }

        // A null position id leaves posicionFirmaPdf null. ABAJO_PIE maps to ABAJO_CENTRO,
        // ARRIBA_CABECERA maps to ARRIBA_CENTRO, and unknown ids map to LIBRE.
        if (relaSenderMaterial.getIdPosicion() != null) {
            // Abajo derecha
            if (relaSenderMaterial.getIdPosicion().equals(PosicionFirma.ABAJO_DERECHA.getIndex())) {
                this.setPosicionFirmaPdf(PosicionFirmaPdf.ABAJO_DERECHA);
                // Abajo izquierda
            } else if (relaSenderMaterial.getIdPosicion().equals(PosicionFirma.ABAJO_IZQUIERDA.getIndex())) {
                this.setPosicionFirmaPdf(PosicionFirmaPdf.ABAJO_IZQUIERDA);
                // Abajo centro
            } else if (relaSenderMaterial.getIdPosicion().equals(PosicionFirma.ABAJO_PIE.getIndex())) {
                this.setPosicionFirmaPdf(PosicionFirmaPdf.ABAJO_CENTRO);
                // Arriba derecha
            } else if (relaSenderMaterial.getIdPosicion().equals(PosicionFirma.ARRIBA_DERECHA.getIndex())) {
                this.setPosicionFirmaPdf(PosicionFirmaPdf.ARRIBA_DERECHA);
                // Arriba izquierda
            } else if (relaSenderMaterial.getIdPosicion().equals(PosicionFirma.ARRIBA_IZQUIERDA.getIndex())) {
                this.setPosicionFirmaPdf(PosicionFirmaPdf.ARRIBA_IZQUIERDA);
                // Arriba centro
            } else if (relaSenderMaterial.getIdPosicion().equals(PosicionFirma.ARRIBA_CABECERA.getIndex())) {
                this.setPosicionFirmaPdf(PosicionFirmaPdf.ARRIBA_CENTRO);
                // Libre
            } else {
                this.setPosicionFirmaPdf(PosicionFirmaPdf.LIBRE);
            }
        }

        // Missing coordinates or sizes keep their 0f defaults.
        if (relaSenderMaterial.getPosicionX() != null) {
            this.setPosicionX(relaSenderMaterial.getPosicionX());
        }

        if (relaSenderMaterial.getPosicionY() != null) {
            this.setPosicionY(relaSenderMaterial.getPosicionY());
        }

        if (relaSenderMaterial.getTamanioX() != null) {
            this.setTamanioX(relaSenderMaterial.getTamanioX());
        }
        
        if (relaSenderMaterial.getTamanioY() != null) {
            this.setTamanioY(relaSenderMaterial.getTamanioY());
        }

        // Only an exact empty string skips the image. With an idRela, the name is resolved inside
        // the BOConstants.IMAGEN_FIRMA folder using the platform separator; otherwise the name is
        // used as a path as given.
        if (!"".equals(relaSenderMaterial.getNombreImagen()))
        {
            if (relaSenderMaterial.getIdRela() != null)
            {
                this.setPathImagen(BOConstants.IMAGEN_FIRMA + File.separatorChar + relaSenderMaterial.getNombreImagen());
            }
            else
            {
                this.setPathImagen(relaSenderMaterial.getNombreImagen());
            }
        }
        
        // Only-image mode follows the same "S" rule as visibility.
        if ("S".equals(relaSenderMaterial.getIndSoloImagen())) {
            this.setOnlyImageVisible(true);
        } else {
            this.setOnlyImageVisible(false);
        }

        // This flag works inversely: "S" hides the date, while any other value, including null,
        // shows it.
        if ("S".equals(relaSenderMaterial.getIndFecha())) {
            this.setDateVisible(false);
        } else {
            this.setDateVisible(true);
        }
    }

    /**
     * Contructor PdfDataBean que recoge por parámetros de un material pdf.
     * @param relaSenderMaterial
     * 			Relación del material del sender.
     * @param rutaImagen
     * 			Ruta a la imagen.
     * @param paginaDeseada
     * 			Página deseada en caso de no tener una primera o última.
     * @param x
     * 			Posición X.
     * @param y
     * 			Posición Y.
     * @param width
     * 			Tamaño del ancho.
     * @param height
     * 			Tamaño del alto.
     */
    public PdfDataBean(final RelaSenderMaterial relaSenderMaterial, final String rutaImagen, final Integer paginaDeseada,
    		final float x, final float y, final float width, final float height) {
        // This constructor always builds a visible signature placed freely on an explicit page
        // with explicit geometry. The relaSenderMaterial argument is not read.
        super();

        // Datos de la ubicación
        this.setVisible(true);

        this.setPaginaFirmaPdf(PaginaFirmaPdf.LIBRE);
        // paginaDeseada is unboxed to int, so a null value throws NullPointerException.
        this.setPagina(paginaDeseada);

        this.setPosicionFirmaPdf(PosicionFirmaPdf.LIBRE);
        this.setPosicionX(x);
        this.setPosicionY(y);
        this.setTamanioX(width);
        this.setTamanioY(height);

        // An empty path leaves pathImagen null. A null path is stored as null.
        if (!"".equals(rutaImagen))
        {
            this.setPathImagen(rutaImagen);
        }

        // dateVisible is not set here, so it keeps its false default and the date is hidden.
        this.setOnlyImageVisible(false);
    }

    /**
     * Contraseña.
     */
    private String password = null;

    /**
     * Ruta de la imagen a firmar.
     */
    private String pathImagen = null;

    /**
     * Página donde firmar.
     */
    private PaginaFirmaPdf paginaFirmaPdf = null;

    /**
     * Número de la página para firmar.
     */
    private int pagina = 0;

    /**
     * Posición donde firmar en el PDF.
     */
    private PosicionFirmaPdf posicionFirmaPdf = null;

    /**
     * Posición X.
     */
    private float posicionX = 0f;

    /**
     * Posición Y.
     */
    private float posicionY = 0f;

    /**
     * Tamaño X.
     */
    private float tamanioX = 0f;

    /**
     * Tamaño Y.
     */
    private float tamanioY = 0f;

    /**
     * Indica si es visible o no la firma.
     */
    private boolean visible = false;

    /**
     * TSA habilitado o no.
     */
    private boolean tsaActive = false;

    /**
     * URL TSA.
     */
    private String tsaUrl = null;

    /**
     * PADES-LTV habilitado o no.
     */
    private Boolean padesLtv = Boolean.FALSE;

    /**
     * Nombre del firmante.
     */
    private String firmante = null;

    /**
     * Razón por la que firma.
     */
    private String razon = null;

    /**
     * Indica si es visible solo la imagen.
     */
    private boolean onlyImageVisible = false;

    /**
     * Indica si se desea visualizar la fecha o no.
     */
    private boolean dateVisible = false;

    /**
     * @return Contraseña.
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * @param password
     *            Contraseña.
     */
    public void setPassword(final String password)
    {
        this.password = password;
    }

    /**
     * @return Ruta de la imagen a firmar.
     */
    public String getPathImagen()
    {
        return pathImagen;
    }

    /**
     * @param pathImagen
     *            Ruta de la imagen a firmar.
     */
    public void setPathImagen(final String pathImagen)
    {
        this.pathImagen = pathImagen;
    }

    /**
     * @return Página donde firmar.
     */
    public PaginaFirmaPdf getPaginaFirmaPdf()
    {
        return paginaFirmaPdf;
    }

    /**
     * @param paginaFirmaPdf
     *            Página donde firmar.
     */
    public void setPaginaFirmaPdf(final PaginaFirmaPdf paginaFirmaPdf)
    {
        this.paginaFirmaPdf = paginaFirmaPdf;
    }

    /**
     * @return Número de la página para firmar.
     */
    public int getPagina()
    {
        return pagina;
    }

    /**
     * @param pagina
     *            Número de la página para firmar.
     */
    public void setPagina(final int pagina)
    {
        this.pagina = pagina;
    }

    /**
     * @return Posición donde firmar en el PDF.
     */
    public PosicionFirmaPdf getPosicionFirmaPdf()
    {
        return posicionFirmaPdf;
    }

    /**
     * @param posicionFirmaPdf
     *            Posición donde firmar en el PDF.
     */
    public void setPosicionFirmaPdf(final PosicionFirmaPdf posicionFirmaPdf)
    {
        this.posicionFirmaPdf = posicionFirmaPdf;
    }

    /**
     * @return Posición X.
     */
    public float getPosicionX()
    {
        return posicionX;
    }

    /**
     * @param posicionX
     *            Posición X.
     */
    public void setPosicionX(final float posicionX)
    {
        this.posicionX = posicionX;
    }

    /**
     * @return Posición Y.
     */
    public float getPosicionY()
    {
        return posicionY;
    }

    /**
     * @param posicionY
     *            Posición Y.
     */
    public void setPosicionY(final float posicionY)
    {
        this.posicionY = posicionY;
    }

    /**
     * @return Indica si es visible o no la firma.
     */
    public boolean getVisible()
    {
        return visible;
    }

    /**
     * @param visible
     *            Indica si es visible o no la firma.
     */
    public void setVisible(final boolean visible)
    {
        this.visible = visible;
    }

    /**
     * @return TSA habilitado o no.
     */
    public boolean getTsaActive()
    {
        return tsaActive;
    }

    /**
     * @param tsaActive
     *            TSA habilitado o no.
     */
    public void setTsaActive(final boolean tsaActive)
    {
        this.tsaActive = tsaActive;
    }

    /**
     * @return URL TSA.
     */
    public String getTsaUrl()
    {
        return tsaUrl;
    }

    /**
     * @param tsaUrl
     *            URL TSA.
     */
    public void setTsaUrl(final String tsaUrl)
    {
        this.tsaUrl = tsaUrl;
    }

    /**
     * @return Indica si es visible solo la imagen.
     */
    public boolean isOnlyImageVisible()
    {
        return onlyImageVisible;
    }

    /**
     * @param onlyImageVisible
     *            Indica si es visible solo la imagen.
     */
    public void setOnlyImageVisible(final boolean onlyImageVisible)
    {
        this.onlyImageVisible = onlyImageVisible;
    }

    /**
     * @return Indica si se desea visualizar la fecha o no.
     */
    public boolean isDateVisible()
    {
        return dateVisible;
    }

    /**
     * @param dateVisible
     *            Indica si se desea visualizar la fecha o no.
     */
    public void setDateVisible(final boolean dateVisible)
    {
        this.dateVisible = dateVisible;
    }

    /**
     * @return Tamaño X.
     */
    public float getTamanioX()
    {
        return tamanioX;
    }

    /**
     * @param tamanioX
     *            Tamaño X.
     */
    public void setTamanioX(final float tamanioX)
    {
        this.tamanioX = tamanioX;
    }

    /**
     * @return Tamaño Y.
     */
    public float getTamanioY()
    {
        return tamanioY;
    }

    /**
     * @param tamanioY
     *            Tamaño Y.
     */
    public void setTamanioY(final float tamanioY)
    {
        this.tamanioY = tamanioY;
    }

    /**
     * @return Nombre del firmante.
     */
    public String getFirmante()
    {
        return firmante;
    }

    /**
     * @param firmante
     *            Nombre del firmante.
     */
    public void setFirmante(final String firmante)
    {
        this.firmante = firmante;
    }

    /**
     * @return Razón por la que firma.
     */
    public String getRazon()
    {
        return razon;
    }

    /**
     * @param razon
     *            Razón por la que firma.
     */
    public void setRazon(final String razon)
    {
        this.razon = razon;
    }

  /**
   * May return null if null was set; the default is FALSE.
   */
  public Boolean getPadesLtv() {
    return padesLtv;
  }

  public void setPadesLtv(final Boolean padesLtv) {
    this.padesLtv = padesLtv;
  }

}
