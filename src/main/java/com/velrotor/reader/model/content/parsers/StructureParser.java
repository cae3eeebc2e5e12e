package com.velrotor.reader.model.content.parsers;

import android.app.Application;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Edition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class StructureParser {

	/**
	 * Fetches and parses the structure document.
	 *
	 * @return the root folder, whose editions are the top-level folders.
	 */
	public static Edition getStructure(Application application) throws IOException {
		// The root holds no data of its own; only its editions come from the document.
		Edition root = new Edition(null, null, null, null, null, null);
		addFolders(getDocument(application.getString(R.string.url_structure_source)), root);
		return root;
	}

	/**
	 * Fetches an XML document.
	 *
	 * @return its root element.
	 * @throws IOException when the server can't be reached or the document does not parse.
	 */
	public static Element getDocument(String url) throws IOException {
		// If opening fails, the exception leaves before the try, so there is no stream to close.
		InputStream in = new URL(url).openStream();
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (SAXException e) {
			throw new IOException("Could not parse " + url, e);
		} catch (ParserConfigurationException e) {
			// Also surfaced as IOException, so callers see a single failure type.
			throw new IOException(e);
		} finally {
			// Closed after success and after a parse failure alike.
			in.close();
		}
	}

	private static void addFolders(Element element, Edition parent) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Only direct child elements named folder count. Folders nested inside any other
			// element are not reached.
			if (node instanceof Element && "folder".equals(node.getNodeName())) {
				Element folder = (Element) node;
				// An absent action gives null, while other absent attributes come back from
				// getAttribute as empty strings.
				Edition edition = new Edition(folder.getAttribute("id"), folder.getAttribute("name"),
						folder.getAttribute("customer"), folder.getAttribute("folder_id"),
						folder.getAttribute("catalog"), folder.hasAttribute("action") ? folder.getAttribute("action") : null);
				parent.getEditions().add(edition);
				// Recursion depth equals the nesting depth of folders, and document order is kept.
				addFolders(folder, edition);
			}
		}
	}
}
