/*
 * Extracts zip archives into a folder, zips a folder's contents, and reads the time of a REC.XML
 * entry. zipeaDir hands each top-level child of the source folder to addFolderToZip. That method
 * and addFileToZip call each other to walk the tree, passing down the entry path built so far and
 * the single ZipOutputStream they all write to. The source folder itself gets no entry.
 */
package com.ixvovel.mp08e.bo.utils;

import com.ixvovel.mp08e.bo.exception.BoException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	private static final Logger LOGGER = Logger.getLogger(ZipUtils.class.getName());
	List<String> fileList;

	public static void unZip(String zipFile, String outputFolder) throws IOException{
	     byte[] buffer = new byte[1024];  
	     
		//create output directory is not exists
		File folder = new File(outputFolder);
		if(!folder.exists()){
			folder.mkdir();
		}
		// The canonical path with a trailing separator is the prefix every entry must keep; the
		// separator stops a sibling such as out2 from passing as inside out.
		String outputPath = folder.getCanonicalPath() + File.separator;
	     
		//get the zip file content
		try(ZipInputStream zis= new ZipInputStream(new FileInputStream(zipFile))) {
		    ZipEntry ze = zis.getNextEntry();

		    while(ze!=null){
		    	String fileName = ze.getName();
		        File newFile = new File(outputFolder + File.separator + fileName);
		        // Las entradas no pueden salir del directorio destino
		        if (!(newFile.getCanonicalPath() + File.separator).startsWith(outputPath)) {
		        	throw new IOException("Entrada fuera del directorio destino: " + fileName);
		        }

		        //create folders
		        if(ze.isDirectory()){
		        	newFile.mkdirs();
		        }else{
			        // Parent folders are made here too, since an archive may list a file before
			        // its directory entry or omit that entry.
			        new File(newFile.getParent()).mkdirs(); 
			        
			        try (FileOutputStream fos = new FileOutputStream(newFile)) {
	
				        int len;
				        while ((len = zis.read(buffer)) > 0) {
				        	fos.write(buffer, 0, len);
				        }
			        }	
		        }
		        ze = zis.getNextEntry();
		    }
		    
		}
	}

	/**
	 * Zip a directory
	 * @param desde directorio a zipear (desde donde empezar)
	 * @param ficheroFinal - the path of the zip file to create
	 * @return true if the directory was zipped, otherwise false
	 */

	public static boolean zipear(String desde, String ficheroFinal) {
		boolean result = false;

		try {
			zipeaDir(desde, ficheroFinal);
			result = true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception: ", e);
		}
		return result;
	}


    public static void zipeaDir(String srcFolder, String destZipFile) throws BoException {
        try (    FileOutputStream fileWriter = new FileOutputStream(destZipFile); 
     		    ZipOutputStream zip = new ZipOutputStream(fileWriter); 
     	    ) {
            File folderInicio = new File(srcFolder);
            File[] listFiles = folderInicio.listFiles();

            // listFiles gives null when srcFolder is not a listable directory, and the resulting
            // NullPointerException is not caught here; zipear still turns it into false.
            for (int i = 0; i < listFiles.length; i++) {
                addFolderToZip("", listFiles[i].getAbsolutePath(), zip);
            }
            zip.flush();
    	}catch (IOException e) { 
    	    LOGGER.log(Level.SEVERE, "ZipUtils.zipeaDir -> ", e);
        	throw new BoException(e.getMessage());
    	} 
    }

    private static void addFileToZip(String path, String srcFile, ZipOutputStream zip, boolean flag) throws BoException {
        File folder = new File(srcFile);
        try {
            // flag is true only when addFolderToZip found an empty or unlistable path; an empty
            // folder e at the root then becomes the bare entry e/.
            if (flag && folder.isDirectory()) {
                if ("".equals(path)) {
                    zip.putNextEntry(new ZipEntry(folder.getName() + "/"));
                } else {
                    zip.putNextEntry(new ZipEntry(path + "/" + folder.getName() + "/"));
                }
            } else {
                // A top-level file arrives with flag true, since list() is null for files, and is
                // copied as entry c.txt.
                if (folder.isDirectory()) {
                    addFolderToZip(path, srcFile, zip);
                } else {
                    byte[] buf = new byte[1024];
                    int len;
                    
                    try (FileInputStream in = new FileInputStream(srcFile)) {
                    	// An empty path means the archive root, so no leading slash is added;
                    	// otherwise path a/d and name x.txt give a/d/x.txt.
                    	if("".equals(path)){
                           zip.putNextEntry(new ZipEntry(folder.getName()));
                    	}else{
                    		zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
                    	}
                        while ((len = in.read(buf)) > 0) {
                            zip.write(buf, 0, len);
                        }
                    }
                }
            }
        }catch (IOException e) { 
    	    LOGGER.log(Level.SEVERE, "ZipUtils.addFileToZip -> ", e);
        	throw new BoException(e.getMessage());
        }
    }

    private static void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws BoException {
        File folder = new File(srcFolder);
        try {
	        // Each non-empty level appends this folder's name to path: a top-level a holding
	        // d/x.txt passes path a, then a/d.
	        if (folder.list() == null || folder.list().length == 0) {
	            addFileToZip(path , srcFolder, zip, true);
	        } else {
	            for (String fileName : folder.list()) {
	            	if("".equals(path)){
	            		addFileToZip(folder.getName() , srcFolder + "/" + fileName, zip, false);
	            	}else{
	                    addFileToZip(path + "/" + folder.getName() , srcFolder + "/" + fileName, zip, false);
	            	}
	            }
	        }
        }catch (Exception e) {
    	    LOGGER.log(Level.SEVERE, "ZipUtils.addFolderToZip -> ", e);
            throw new BoException(e.getMessage());
        }
    }
	
	/**
     * Lee el ACK y devuelve la fecha de la entrada REC.XML
     * @throws IOException 
	 */
	public static Date leerFechaCreacionACK(String rutaFicheroZip) throws IOException {
        Date fechaCreacion = null;
		try(ZipFile zip = new ZipFile(rutaFicheroZip)) {
            // Iteramos todos los ficheros dentro del ACK
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while(entries.hasMoreElements()){
                ZipEntry entrada = entries.nextElement();
                // Matching is by name suffix in any letter case. If several entries match, the
                // last one listed wins, and null is returned when none matches.
                if(entrada.getName().toUpperCase().endsWith("REC.XML")) {
                	fechaCreacion = new Date(entrada.getTime());
                }
            }
		}
		
		return fechaCreacion;
	}
}
