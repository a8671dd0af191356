package com.ixvovel.mp08e.bo.model;

import com.ixvovel.mp08e.integracion.ws.ixvovel.MPMultiSenderET;
import com.ixvovel.mp08e.model.Sender;
import com.ixvovel.mp08e.model.beans.RequestLoginBean;
import com.ixvovel.mp08e.model.beans.ServiceResponseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The Class DatosAutenticacion.
 */
public final class DatosAutenticacion extends Observable {

    /** The instance. */
    private static final DatosAutenticacion INSTANCE = new DatosAutenticacion();

    /** The id sender. */
    private Integer idSender;

    /** The oid sender. */
    private String oidSender;

    /** The usuario. */
    private String usuario;

    /** The password. */
    private String password;

    /** The ind avanzado. */
    private boolean indAvanzado;

    /** The ind metabox. */
    private boolean indMetabox;

    /** The es pyme. */
    private boolean esPyme;

    /** The es corporate. */
    private boolean esCorporate;

    /**
     * Stored and returned as given, so callers share the same list rather than a copy.
     */
    private List<MPMultiSenderET> multiSenderStructure;

    /**
     * Nothing in this class reads or fills this list; observers registered through addObserver are
     * held by Observable, not here.
     */
    List<Observer> lobservers = new ArrayList<Observer>();

    /**
     * Gets the single instance of DatosAutenticacion.
     * 
     * @return single instance of DatosAutenticacion
     */
    public static DatosAutenticacion getInstance() {
        // Eagerly created at class load, so every caller shares one set of credentials and flags
        // for the whole process.
        return INSTANCE;
    }

    /**
     * Instantiates a new datos autenticacion.
     */
    private DatosAutenticacion() {
        super();
    }

    /**
     * Cargar datos autenticacion.
     * 
     * @param responseLogin
     *            the response login
     * @param requestLogin
     *            the request login
     */
    public void cargarDatosAutenticacion(ServiceResponseBean responseLogin, RequestLoginBean requestLogin) {
        // Only the sender oid, user and password are replaced; idSender and the flags keep
        // whatever earlier calls set.
        this.oidSender = responseLogin.getOidSender();
        this.usuario = requestLogin.getUsuario();
        this.password = requestLogin.getPassword();
    }

    /**
     * Cargar id sender.
     * 
     * @param sender
     *            the sender
     */
    public void cargarIdSender(Sender sender) {
        // Kept apart from the login load because the numeric id comes from a Sender, not from the
        // login response.
        this.idSender = sender.getId();
    }

    /**
     * Gets the id sender.
     * 
     * @return the id sender
     */
    public Integer getIdSender() {
        return idSender;
    }

    /**
     * Sets the id sender.
     * 
     * @param idSender
     *            the new id sender
     */
    public void setIdSender(Integer idSender) {
        this.idSender = idSender;
    }

    /**
     * Gets the oid sender.
     * 
     * @return the oidSender
     */
    public String getOidSender() {
        return oidSender;
    }

    /**
     * Sets the oid sender.
     * 
     * @param oidSender
     *            the oidSender to set
     */
    public void setOidSender(String oidSender) {
        this.oidSender = oidSender;
    }

    /**
     * Gets the usuario.
     * 
     * @return the usuario
     */
    public String getUsuario() {
        return usuario;
    }

    /**
     * Sets the usuario.
     * 
     * @param usuario
     *            the usuario to set
     */
    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    /**
     * Gets the password.
     * 
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the password.
     * 
     * @param password
     *            the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Checks if is ind avanzado.
     * 
     * @return true, if is ind avanzado
     */
    public boolean isIndAvanzado() {
        return indAvanzado;
    }

    /**
     * Sets the ind avanzado.
     * 
     * @param indAvanzado
     *            the new ind avanzado
     */
    public void setIndAvanzado(boolean indAvanzado) {
        this.indAvanzado = indAvanzado;
        // setChanged must come first, otherwise notifyObservers sends nothing; observers hear of
        // it even when the value is unchanged.
        this.setChanged();
        // Only this flag notifies observers; the other setters change state without telling them.
        this.notifyObservers();
    }

    /**
     * Checks if is ind metabox.
     * 
     * @return true, if is ind metabox
     */
    public boolean isIndMetabox() {
        return indMetabox;
    }

    /**
     * Sets the ind metabox.
     * 
     * @param indMetabox
     *            the new ind metabox
     */
    public void setIndMetabox(boolean indMetabox) {
        this.indMetabox = indMetabox;
    }

    /**
     * Checks if is es pyme.
     * 
     * @return true, if is es pyme
     */
    public boolean isEsPyme() {
        return esPyme;
    }

    /**
     * Sets the es pyme.
     * 
     * @param esPyme
     *            the new es pyme
     */
    public void setEsPyme(boolean esPyme) {
        this.esPyme = esPyme;
    }

    /**
     * Checks if is corporate.
     * 
     * @return true, if is corporate
     */
    public boolean isEsCorporate() {
        return esCorporate;
    }

    /**
     * Sets the corporate.
     * 
     * @param esCorporate
     *            the new corporate
     */
    public void setEsCorporate(Boolean esCorporate) {
        // The Boolean is unboxed here, so passing null throws NullPointerException.
        this.esCorporate = esCorporate;
    }

    public List<MPMultiSenderET> getMultiSenderStructure() {
        return multiSenderStructure;
    }

    public void setMultiSenderStructure(List<MPMultiSenderET> multiSenderStructure) {
        this.multiSenderStructure = multiSenderStructure;
    }

}
