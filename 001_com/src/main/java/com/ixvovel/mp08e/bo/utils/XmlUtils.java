package com.ixvovel.mp08e.bo.utils;

import com.ixvovel.mp08e.model.IxvovelDB;

import java.io.File;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlUtils {

	private static final XmlUtils INSTANCE = new XmlUtils();

	
	public static XmlUtils getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Metodo que se encarga de convertir un objeto pojo a un xml
	 * @param source objeto a convertir
	 * @param type clases para el contexto JAXB
	 * @return xml generado
	 */
	public String pojoToXml(Object source, Class... type) {
	    StringWriter sw = new StringWriter();

	    try {
	        // A new JAXB context is built on every call; any marshalling error is rethrown
	        // unchecked as IllegalArgumentException.
	        JAXBContext context = JAXBContext.newInstance(type);
	        Marshaller marshaller = context.createMarshaller();
	        marshaller.marshal(source, sw);

	        return sw.toString();
	    } catch (JAXBException e) {
	        throw new IllegalArgumentException(e);
	    }
	}
	
	/**
	 * Metodo encargado de transformar un xml en db a objeto POJO
	 * @param xml fichero xml a leer
	 * @return objeto IxvovelDB
	 */
	public IxvovelDB xmlToPojo(File xml) {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(com.ixvovel.mp08e.model.IxvovelDB.class);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			// Parser sin resolucion de entidades externas
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// The JAXB model may depend on namespaces, so the SAX reader must report them.
			parserFactory.setNamespaceAware(true);
			// These three features stop the parser fetching external entities and external DTDs,
			// so a file cannot make it read other files or network resources while unmarshalling.
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
			// Parsing goes through the configured reader; passing the file straight to the
			// unmarshaller would bypass those settings.
			SAXSource source = new SAXSource(xmlReader, new InputSource(xml.toURI().toString()));
			return (IxvovelDB) unmarshaller.unmarshal(source);
			
		} catch (JAXBException | ParserConfigurationException | SAXException e) {
			 // Parse and binding failures reach the caller as IllegalArgumentException, not
			 // checked exceptions.
			 throw new IllegalArgumentException(e);
		}
	}
}
