package pl.tallatia.api.soap;

import java.util.ArrayList;

/**
 * Class represents ShippingsList response from server.
 */
public class ShippingsListSoapEngineResponse extends SoapEngineResponse
{
	/**
	 * Response returned with success.
	 */
	public static final int STATUS_OK = 1;
	/**
	 * Server error.
	 */
	public static final int STATUS_ERROR = 2;
	/**
	 * User not found.
	 */
	public static final int STATUS_USER_NOT_FOUND = 5;
	
	/**
	 * Package-private and created empty. setAddresses can replace it, including with null.
	 */
	ArrayList<Address> alAddresses = new ArrayList<Address>();
	/**
	 * Get shippings' addresses.
	 * @return List of shipping's addresses.
	 */
	public ArrayList<Address> getAddresses() {
		return alAddresses;
	}
	/**
	 * Set shipping's addreses.
	 * @param alAddresses List of shipping's addresses.
	 */
	public void setAddresses(ArrayList<Address> alAddresses) {
		this.alAddresses = alAddresses;
	}

}
