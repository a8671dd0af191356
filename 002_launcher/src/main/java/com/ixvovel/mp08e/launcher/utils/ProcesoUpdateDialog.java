/*
 * Shows a modal SWT dialog with a message, a progress bar from 0 to 100 and an accept button that
 * starts disabled and closes the shell when pressed. open() builds the widgets and starts an
 * UpdateThread with the display and this dialog. It then packs, opens and centers the shell and
 * runs the event loop until the shell is disposed, so open() blocks its caller until then. The
 * getters and setters expose the widgets, the server version and the correcto flag to code that
 * holds the dialog, such as that thread.
 */
package com.ixvovel.mp08e.launcher.utils;

import com.ixvovel.mp08e.gui.utils.DialogUtils;
import com.ixvovel.mp08e.utils.I18nUtils;
import com.ixvovel.mp08e.gui.utils.PanelUtils;
import com.ixvovel.mp08e.utils.ImageUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MPAWTButton;
import org.eclipse.swt.widgets.MPLabel;
import org.eclipse.swt.widgets.MPShell;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.mp.extensions.MPAWTButtonUtils;

public class ProcesoUpdateDialog extends Dialog
{
    private static final Logger LOGGER = Logger.getLogger(ProcesoUpdateDialog.class.getName());

    private Display display;
    private Shell shell;
    private ProgressBar progressBar;
    private MPAWTButton aceptarButton;
    private Label messageLabel;
    /**
     * Starts false. Inside this class only setCorrecto changes it.
     */
    private boolean correcto = false;

    /**
     * The server version passed to the constructor, kept for readers of getVersionServidor.
     */
    String versionServidor;

    /**
     * Constructor
     * @param parent Padre de la ventana
     */
    public ProcesoUpdateDialog(Shell parent, String versionServidor) {
        super(parent);
        this.versionServidor = versionServidor;
    }

    /**
     * Needs open() to have run first, because before that shell is null. Disposing the shell ends
     * the event loop in open().
     */
    public void close(){
        shell.dispose();
    }

    /**
     * Open del dialog
     */
    public void open()
    {
    	LOGGER.fine("ProcesoExportarDialog.open -> start ");
        Shell parent = getParent();
        // The style has a title but no close button, and together with the disabled Escape key the
        // user cannot dismiss the dialog until the accept button is enabled.
        shell = new MPShell(parent, SWT.BORDER | SWT.TITLE | SWT.APPLICATION_MODAL);
        display = shell.getDisplay();

        // Disable closing with scape
        DialogUtils.getInstance().disableClosingWithScape(shell);

        shell.setImage(ImageUtils.getInstance().getImage(display, ImageUtils.ImageEnum.SMALL_ICON));

        // Shell properties
        shell.setText(I18nUtils.getInstance().getText("versionUpdateDialog.process.title.text"));
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 10;
        gridLayout.horizontalSpacing = 40;

        // Set layout
        shell.setLayout(gridLayout);
        shell.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

     // Message label
        GridData messageGridData = new GridData(GridData.CENTER, GridData.CENTER, false, false);
        messageGridData.minimumWidth = 300;
        messageGridData.widthHint = 300;

        messageLabel = new MPLabel(shell, SWT.NULL);
        messageLabel.setLayoutData(messageGridData);
        messageLabel.setText(I18nUtils.getInstance().getText("versionUpdateDialog.message.text"));

        // Progress bar
        progressBar = new ProgressBar(shell, SWT.SMOOTH | SWT.HORIZONTAL);
        GridData progressGridData = new GridData(GridData.CENTER, GridData.CENTER, false, false);
        progressGridData.widthHint = 300;
        progressBar.setLayoutData(progressGridData);
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);

        // Ok button
        aceptarButton = new MPAWTButton(MPAWTButtonUtils.oneColumnKeypadStructure(shell), I18nUtils.getInstance().getText("versionUpdateDialog.actualizar.text"), null);
        // Nothing in this class enables the button. Code that holds the dialog has to enable it
        // through getAceptarButton.
        aceptarButton.setEnabled(false);
        aceptarButton.addEventActionListener(new Runnable() {

			@Override
			public void run() {
				 close();
			}
		});

        // The thread starts before the shell is shown. SWT only allows widget access on the UI
        // thread, so any widget update from the thread has to go through the display passed here.
        new UpdateThread(display, this).start();

        shell.pack();
        shell.open();

        // Centrar ventana (despues de hacer pack y open)
        PanelUtils.getInstance().centerShellOnParent(getParent(), shell);

        // Main loop
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }

        LOGGER.fine("ProcesoExportarDialog.open -> end ");
    }

    /**
     * Destructor del dialog
     */
    public void dispose() {
        // Unlike close(), this checks for a null or already disposed shell and logs any failure
        // instead of throwing.
        try {
            if (shell != null && !shell.isDisposed())
                shell.dispose();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ProcesoExportarDialog ERROR", e);
        }
    }

    /**
     * Retorna el display del dialog
     */
    public Display getDisplay() {
        return display;
    }

    /**
     * Establece el display del dialog
     */
    public void setDisplay(Display display) {
		this.display = display;
	}

    /**
     * Retorna el shell del dialog
     */
	public Shell getShell() {
		return shell;
	}

	/**
	 * Establece el shell del dialog
	 */
	public void setShell(Shell shell) {
		this.shell = shell;
	}

	 /**
     * Retorna la barra de progreso
     * @return
     */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	 /**
     * Establece la barra de progreso
     * @param progressBar Barra de progreso
     */
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public String getVersionServidor() {
		return versionServidor;
	}

	public void setVersionServidor(String versionServidor) {
		this.versionServidor = versionServidor;
	}

	public MPAWTButton getAceptarButton() {
		return aceptarButton;
	}

	public void setAceptarButton(MPAWTButton aceptarButton) {
		this.aceptarButton = aceptarButton;
	}

	public Label getMessageLabel() {
		return messageLabel;
	}

	public void setMessageLabel(Label messageLabel) {
		this.messageLabel = messageLabel;
	}

	public boolean isCorrecto() {
		return correcto;
	}

	public void setCorrecto(boolean correcto) {
		this.correcto = correcto;
	}

}
