/*
 * Holds one wallet document: its server id, image file ids, name, type and optional barcode, and
 * is Serializable so it can be passed whole. The type is given as an enum at construction, and its
 * lowercase string form is computed once at that point. The static getDocumentType maps such a
 * string back to the enum. Neither constructor sets the id; it arrives later through setId.
 */
package pl.tallatia.api.soap.wallet;

import java.io.Serializable;
import java.util.ArrayList;

public class Document implements Serializable{
	private String id;
    private ArrayList<String> filesIDs;
    private String name;
    private DOCUMENT_TYPE documentType;
    private String documentTypeAsString;
    private String barcode;
    
    public enum DOCUMENT_TYPE {
        DRIVER_LICENCE, IDENTITY_CARD, GIFT_CARD, BUSINESS_CARD
    }
    
    public Document(ArrayList<String> filesIDs, String name, DOCUMENT_TYPE documentType) {
        this.filesIDs = filesIDs;
        this.name = name;
        this.documentType = documentType;
        // Cached once here; nothing in this class changes documentType afterwards, so the string
        // stays in step with the enum.
        this.documentTypeAsString = generateDocumentTypeAsString();
    }
    
    public Document(ArrayList<String> filesIDs, String name, DOCUMENT_TYPE documentType, String barcode) {
        this.filesIDs = filesIDs;
        this.name = name;
        this.documentType = documentType;
        this.documentTypeAsString = generateDocumentTypeAsString();
        this.barcode = barcode;
    }
    
    public ArrayList<String> getFilesIDs() {
        return filesIDs;
    }
    
    public void setId(String id) {
    	this.id = id;
    }
    
    public String getId() {
    	return this.id;
    }

    public String getName() {
        return name;
    }
    
    public String getDocumentTypeAsString() {
    	return documentTypeAsString;
    }
    
    /**
     * Inverse of generateDocumentTypeAsString: "identity_card" gives IDENTITY_CARD, while
     * "gift_card" and any unrecognised string fall through to GIFT_CARD; a null argument throws
     * NullPointerException.
     */
    public static DOCUMENT_TYPE getDocumentType(String documentType) {
    	if(documentType.equals("driver_license"))
    		return Document.DOCUMENT_TYPE.DRIVER_LICENCE;
    	else if(documentType.equals("identity_card"))
    		return Document.DOCUMENT_TYPE.IDENTITY_CARD;
    	else if(documentType.equals("business_card"))
    		return Document.DOCUMENT_TYPE.BUSINESS_CARD;
    	else return Document.DOCUMENT_TYPE.GIFT_CARD;    		
    }
    
    private String generateDocumentTypeAsString() {
        switch (documentType) {
        case DRIVER_LICENCE:
            return "driver_license";
        case IDENTITY_CARD:
            return "identity_card";
        case BUSINESS_CARD:
            return "business_card";            
        default:
            return "gift_card";
        }
    }
    
    

    public DOCUMENT_TYPE getDocumentType() {
        return documentType;
    }
    
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
    
    
    public String getAwersImageId()
    {
    	// The front image is the first file id; an empty list throws IndexOutOfBoundsException.
    	return filesIDs.get(0);
    }
    
    public String getRewersImageId()
    {
    	String rewersImageId = "";
    	try
    	{
    		rewersImageId = filesIDs.get(1);
    	}
    	catch(Exception e){ }
    	
    	return rewersImageId;
    }
    
    public String getBarcode(){
        return barcode;
    }

}
