/*
 * Parses an acknowledgement XML file and fills an AckDocumento with the reception status, the
 * package-level error code and description, and the per-document errors, then prints it. main
 * reads the first match of each tag, and compruebaListaErrores turns each error-codes block into a
 * SendErrorType. SAX, I/O and parser configuration failures are only logged.
 */
package prueba;

import com.ixvovel.mp08e.model.AckDocumento;
import com.ixvovel.mp08e.schemas.metapostaet.SendErrorType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PruebaACK {
	private static final Logger LOGGER = Logger
			.getLogger(PruebaACK.class.getName());

	public static void main(String[] args) {
		File fichero = new File(
				"C:\\Users\\usuario\\Desktop\\Cosas_ixvovel\\ackprueba\\25B6FAE8E67C7B2B3DF994B263852BBE201605110511093343_ACKVAL.XML");
		AckDocumento ackDoc = new AckDocumento();
		try {
			// The factory stays non-namespace-aware, so getElementsByTagName below matches the
			// literal prefixed names such as mp0:send_ErrorCode; the same elements under another
			// prefix would match nothing.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// Evita la resolución de entidades externas
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setXIncludeAware(false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fichero);
			doc.getDocumentElement().normalize();
			NodeList recepcionStado = doc
					.getElementsByTagName("mp0:send_ReceptionStatus");
			NodeList paqueteError = doc
					.getElementsByTagName("mp0:send_PackageError");
			NodeList erroresCodigo = doc
					.getElementsByTagName("mp0:send_ErrorCodes");
			// Stays empty when the file has no reception status element.
			String estado = "";

			if (recepcionStado != null && recepcionStado.item(0) != null) {
				if (recepcionStado.item(0).getTextContent() != null) {
					estado = recepcionStado.item(0).getTextContent();
				}
			}
			// Only the first package-error block is read. If it lacks either child element,
			// item(0) is null and the NullPointerException that follows is not handled by the
			// catches below.
			if (paqueteError != null && paqueteError.item(0) != null) {
				Element elementoErrorPaquete = (Element) paqueteError.item(0);
				ackDoc.setCodError(elementoErrorPaquete
						.getElementsByTagName("mp0:send_ErrorCode").item(0)
						.getTextContent());
				ackDoc.setDeseError(elementoErrorPaquete
						.getElementsByTagName("mp0:send_Error_Description")
						.item(0).getTextContent());
			}
			List<SendErrorType> listaErrores = new ArrayList<SendErrorType>();
			// getElementsByTagName returns a list rather than null, so this check comes down to
			// whether any error-codes element exists; with none, an empty list is still set on the
			// bean.
			if (erroresCodigo != null && erroresCodigo.item(0) != null) {
				compruebaListaErrores(erroresCodigo, listaErrores);
			}
			ackDoc.setListaErrores(listaErrores);
			ackDoc.setEstado(estado);
			System.out.println(ackDoc);
		} catch (SAXException e) {
			LOGGER.log(Level.SEVERE, "Exception: ", e);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Exception: ", e);
		} catch (ParserConfigurationException e) {
			LOGGER.log(Level.SEVERE, "Exception: ", e);
		}
	}

	/**
	 * Builds one SendErrorType per error-codes element found anywhere in the document, copying the
	 * code, description and sender reference from the first matching child of each. All three
	 * children must be present, or item(0) is null and the call throws.
	 */
	private static void compruebaListaErrores(NodeList erroresCodigo,
			List<SendErrorType> listaErrores) {
		for (int temp = 0; temp < erroresCodigo.getLength(); temp++) {
			Node nNode = erroresCodigo.item(temp);
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {

				Element eElement = (Element) nNode;
				SendErrorType error = new SendErrorType();

				if (eElement.getElementsByTagName("mp0:send_ErrorCode")
						.item(0).getTextContent() != null) {
					error.setSendErrorCode(eElement
							.getElementsByTagName("mp0:send_ErrorCode").item(0)
							.getTextContent());
				}
				if (eElement.getElementsByTagName("mp0:send_Error_Description")
						.item(0).getTextContent() != null) {
					error.setSendErrorDescription(eElement
							.getElementsByTagName(
									"mp0:send_Error_Description").item(0)
							.getTextContent());
				}
				if (eElement.getElementsByTagName("mp0:send_Doc_Ref_Sender")
						.item(0).getTextContent() != null) {
					error.setSendDocRefSender(eElement
							.getElementsByTagName("mp0:send_Doc_Ref_Sender")
							.item(0).getTextContent());

				}
				// Entries with a blank code are dropped: for three blocks whose codes are E1,
				// empty and E2, the list ends with two errors.
				if (error.getSendErrorCode() != null
						&& !"".equals(error.getSendErrorCode())) {
					listaErrores.add(error);
				}
			}
		}

	}
}
