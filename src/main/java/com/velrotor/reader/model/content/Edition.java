package com.velrotor.reader.model.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the publication's structure, with its subfolders.
 */
public class Edition implements Serializable {
	/**
	 * Editions travel as intent extras and in saved state, so the serialized form must stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;
	private final String customer;
	private final String folderId;
	private final String catalog;
	private final String action;
	/**
	 * Returned as is, not copied. The parser adds subfolders through getEditions.
	 */
	private final List<Edition> editions = new ArrayList<Edition>();
	/**
	 * The only mutable field, set after construction. Being Serializable, it travels with the
	 * folder.
	 */
	private Provisional provisional;

	public Edition(String id, String name, String customer, String folderId, String catalog, String action) {
		this.id = id;
		this.name = name;
		this.customer = customer;
		this.folderId = folderId;
		this.catalog = catalog;
		this.action = action;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCustomer() {
		return customer;
	}

	public String getFolderId() {
		return folderId;
	}

	public String getCatalog() {
		return catalog;
	}

	/**
	 * @return the click-action text of the folder, null when the structure gives none.
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @return the subfolders, empty when none.
	 */
	public List<Edition> getEditions() {
		return editions;
	}

	public boolean hasSubFolders() {
		// A leaf is a folder whose subfolder list is empty.
		return !editions.isEmpty();
	}

	public Provisional getProvisional() {
		return provisional;
	}

	public void setProvisional(Provisional provisional) {
		this.provisional = provisional;
	}

	/** The name, as a list shows it. */
	@Override
	public String toString() {
		// ArrayAdapter labels rows by toString, so the list shows names.
		return name;
	}
}
