/*
 * Serializable wallet receipt. Its photo ids, name, amount and date come from the constructor,
 * while the id is set later through setId and is null before that.
 */
package pl.tallatia.api.soap.wallet;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A receipt kept in the wallet, with the ids of its photos.
 */
public class Receipt implements Serializable {
	private String id;
	private ArrayList<String> filesIDs;
	private String name;
	private String amount;
	private String date;

	public Receipt(ArrayList<String> filesIDs, String name, String amount, String date) {
		// The list is kept as passed, not copied, so later changes by the caller show through
		// getFilesIDs.
		this.filesIDs = filesIDs;
		this.name = name;
		this.amount = amount;
		this.date = date;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public ArrayList<String> getFilesIDs() {
		return filesIDs;
	}

	public String getName() {
		return name;
	}

	public String getAmount() {
		return amount;
	}

	public String getDate() {
		return date;
	}
}
