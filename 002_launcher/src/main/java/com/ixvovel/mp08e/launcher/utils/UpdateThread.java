/*
 * Runs an update off the SWT UI thread. It turns the locally stored version into a six-digit code,
 * downloads the update zip from the configured URL and unpacks it into the working directory
 * through ZipUtils, which skips SQL scripts that are not newer than that code. Progress and the
 * final message go to the ProcesoUpdateDialog passed in, and every widget call is wrapped in
 * display.syncExec because SWT widgets may only be touched on the UI thread. The dialog's correcto
 * flag is set true before the download and false on any failure, so the caller can read the
 * outcome after the dialog closes.
 */
package com.ixvovel.mp08e.launcher.utils;

import com.ixvovel.mp08e.gui.utils.DialogUtils;
import com.ixvovel.mp08e.utils.I18nUtils;
import com.ixvovel.mp08e.utils.GeneralUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MPShell;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class UpdateThread.
 */
public class UpdateThread extends Thread {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = Logger.getLogger(UpdateThread.class.getName());
	/** The Constant UPDATE_ZIP_URL. */
	private static final String UPDATE_ZIP_URL = PropertiesReader.getInstance().getPropertyAsString("mp08e.update.zipUrl");
	/** The dialog. */
	private ProcesoUpdateDialog dialog;
	/** The progress bar. */
	private ProgressBar progressBar;
	/** The version servidor. */
	String versionServidor;
	/** The display. */
	private Display display;

	/**
	 * Instantiates a new update thread.
	 *
	 * @param display the display
	 * @param procesoUpdateDialog the proceso update dialog
	 */
	public UpdateThread(Display display, ProcesoUpdateDialog procesoUpdateDialog) {
		this.display = display;
		dialog = procesoUpdateDialog;
		progressBar = procesoUpdateDialog.getProgressBar();
		versionServidor = procesoUpdateDialog.getVersionServidor();
	}

	/**
	 * Run.
	 */
	public void run() {
		LOGGER.fine("UpdateThread -> start");

		String versionAntes = getVersionActual();
		// Example: "1.2" is padded to 1, 2, 0 and becomes "010200". ZipUtils compares this as an
		// integer with each SQL script name.
		final String versionActual = parsearVersion(versionAntes, false);

		// syncExec blocks this thread until the UI thread has applied the progress value, so the
		// steps appear in order.
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				DialogUtils.getInstance().setProgressValue(progressBar, 10, 50l, 1);
			}

		});

		LOGGER.fine("UpdateUtils.instalarActualizacion -> start ");

		// The flag is published as true up front, and only the catch path below clears it.
		boolean correcto = true;
		dialog.setCorrecto(correcto);

		// The stream is closed when the block ends, even when extraction throws. Any exception,
		// not just an IO failure, leads to the failure path.
		try (final InputStream inputStream = UrlUtils.getInstance().getUrl(UPDATE_ZIP_URL)) {

			final File baseUpdateFolder = new File(".");
			ZipUtils.getInstance().updateFolder(baseUpdateFolder, inputStream, versionActual);

		} catch (Exception e) {
			correcto = false;
			dialog.setCorrecto(correcto);

			try {
				// Appends one timestamped line to ErrorUpdateProcess.log in the working directory.
				// If that write fails, the error is only logged at FINE.
				File fichero = new File("ErrorUpdateProcess.log");
				String timeStamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
				String texto = timeStamp + "-->Excepcion en update: " + e + "\n";
				List<String> lineas = new ArrayList<String>();
				lineas.add(texto);
				FileUtils.writeLines(fichero, lineas, true);
			} catch (IOException e1) {
				correcto = false;
				dialog.setCorrecto(correcto);

				LOGGER.log(Level.FINE, " ", e1);
			}

			display.syncExec(new Runnable() {
				public void run() {
					DialogUtils.getInstance().showInfoNotifDialog(new MPShell(),
							I18nUtils.getInstance().getText("versionUpdateDialog.message.error"));

					// Once the notice call returns, every shell of the default display is
					// disposed, which closes the update dialog along with any other window.
					Shell[] shells = Display.getDefault().getShells();
					for (Shell shell : shells) {
						shell.dispose();
					}
				}
			});

		}

		// correcto is false only after the failure path has run, so the accept button then stays
		// disabled and no success text is shown.
		if (correcto) {

			LOGGER.fine("UpdateUtils.instalarActualizacion -> end ");

			// The bar is stepped to 40, 60 and 100 only after extraction has fully finished, so
			// these steps do not track the download.
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					DialogUtils.getInstance().setProgressValue(progressBar, 40, 50l, 1);
				}

			});
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					DialogUtils.getInstance().setProgressValue(progressBar, 60, 50l, 1);
				}

			});
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					DialogUtils.getInstance().setProgressValue(progressBar, 100, 50l, 1);
				}

			});

			// Holds the full bar for one second before the success text appears and the accept
			// button is enabled, the only place this class enables it.
			GeneralUtils.getInstance().sleep(1000);

			display.syncExec(new Runnable() {
				public void run() {
					dialog.getMessageLabel().setText(I18nUtils.getInstance().getText("versionUpdateDialog.message.actualizado.text"));
					dialog.getAceptarButton().setEnabled(true);
				}
			});

			LOGGER.fine("UpdateThread -> end");

		}

	}

	/**
	 * Parsear version.
	 *
	 * @param version the version
	 * @param splitted the splitted
	 * @return the string
	 */
	private String parsearVersion(String version, boolean splitted) {

		String retorno = "";

		if (!splitted) {
			String[] split = version.split("\\.");
			if (split.length < 3) {
				String[] completo = Arrays.copyOf(split, 3);
				for (int i = split.length; i < 3; i++) {
					completo[i] = "0";
				}
				split = completo;
			}
			for (String parte : split) {
				retorno = retorno.concat(StringUtils.leftPad(parte, 2, '0'));
			}
		}

		else {
			// With splitted true, the dotted form is returned. Fewer than three parts get one ".0"
			// appended, so "1.2" gives "1.2.0" and "1" gives "1.0", while three or more parts keep
			// only the first three.
			String[] split = version.split("\\.");
			if (split.length < 3) {
				for (int i = split.length - 1; i >= 0; i--) {
					String parte = split[i];
					if (i == split.length - 1)
						retorno = parte + ".0";
					else
						retorno = parte + "." + retorno;
				}
			} else
				retorno = split[0] + "." + split[1] + "." + split[2];
		}

		return retorno;
	}

	/**
	 * Gets the version actual.
	 *
	 * @return the version actual
	 */
	private String getVersionActual() {
		LOGGER.fine("UpdateUtils.getVersionActual -> start ");

		// This is the same property that UpdateUtils rewrites with the server version after a
		// successful update.
		String versionActual = PropertiesReader.getInstance().getPropertyAsString("mp08e.versionActual");

		LOGGER.fine("UpdateUtils.getVersionActual -> end ");
		return versionActual;

	}

}
