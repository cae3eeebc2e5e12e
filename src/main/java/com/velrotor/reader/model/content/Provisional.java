/*
 * Holds one provisional catalog (customer, folder id and integer catalog). getProvisionals fetches
 * the XML at url_provisionals through StructureParser.getDocument and makes one entry for each
 * "provisional" element, in document order. A catalog attribute that is not an integer aborts the
 * whole list with an IOException, so network, parse and number failures all reach the caller as
 * the same exception type.
 */
package com.velrotor.reader.model.content;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.parsers.StructureParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A provisional catalog of a customer's folder.
 */
public class Provisional implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String customer;
	private final String folderId;
	private final int catalog;

	public Provisional(String customer, String folderId, int catalog) {
		this.customer = customer;
		this.folderId = folderId;
		this.catalog = catalog;
	}

	public String getCustomer() {
		return customer;
	}

	public String getFolderId() {
		return folderId;
	}

	public int getCatalog() {
		return catalog;
	}

	/**
	 * Fetches and parses the provisionals document.
	 */
	public static List<Provisional> getProvisionals(Context context) throws IOException {
		Element root = StructureParser.getDocument(context.getString(R.string.url_provisionals));
		// getElementsByTagName matches at any depth below the root, not only direct children.
		NodeList nodes = root.getElementsByTagName("provisional");
		List<Provisional> result = new ArrayList<Provisional>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			try {
				// DOM getAttribute gives an empty string for a missing attribute, so a missing
				// catalog fails parseInt too.
				result.add(new Provisional(element.getAttribute("customer"), element.getAttribute("folder_id"),
						Integer.parseInt(element.getAttribute("catalog"))));
			} catch (NumberFormatException e) {
				throw new IOException("Provisional catalog is not a number", e);
			}
		}
		return result;
	}
}
