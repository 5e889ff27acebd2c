/*
 * Sends the wallet calls of a SOAP service through a SoapEngine passed in on every call: adding,
 * listing and removing documents and receipts, and adding, editing, removing and listing shipping
 * addresses. Each public method is a wrapper around a matching Part method. All wrappers except
 * shippingsList first call autoLogin when the engine's token has gone unused for more than ten
 * minutes. The Part method builds the request with the engine's session token, sends it over a
 * fresh HttpTransportSE, and parses the reply's status, plus any list, into a new response object.
 * When that status is 5, the wrapper calls autoLogin and runs the Part once more; the engine holds
 * the token, namespace and URL that every call reads.
 */
package pl.tallatia.api.soap;

import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.tallatia.api.soap.wallet.Document;
import pl.tallatia.api.soap.wallet.Receipt;
import pl.tallatia.api.soap.wallet.WalletDocumentAddSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletDocumentRemoveSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletDocumentsListSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletReceiptAddSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletReceiptRemoveSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletReceiptsListSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletShippingAddSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletShippingEditSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletShippingRemoveSoapEngineResponse;
import pl.tallatia.api.util.Log;

/**
 * Its only field is the static log tag, so one instance can serve any number of SoapEngine
 * objects; all session data is read from the engine argument on each call.
 */
public class SoapEngineWallet
{
	
	/**
	 * The tag is taken from SoapEngine, not from this class, so log lines written here appear
	 * under SoapEngine's simple name.
	 */
	private static final String TAG = SoapEngine.class.getSimpleName();
	
	public SoapEngineWallet()
	{
		super();
	}
	
	
	/* --- Document's part ------------------------------------------------------------------------------------------*/
	public WalletDocumentAddSoapEngineResponse walletDocumentAdd(Document document, SoapEngine soapEngine)
	{
		// Adds one document with its photo IDs, then returns the reply status. The call logs in
		// again first when the token is stale, and retries once after a status 5 reply.
		Log.logCurrentMethodName(TAG);
		
		WalletDocumentAddSoapEngineResponse response = new WalletDocumentAddSoapEngineResponse();
		
		//---------------- session restoring
		if (soapEngine.getTokenLastUsageTime() + 600 * 1000 < System.currentTimeMillis()) // token unused for over 10 mins.
		{
			// Reached when last usage plus 600000 ms is earlier than now, e.g. last used at
			// 1,000,000 ms and now 1,600,001 ms gives 1,600,000 < 1,600,001. autoLogin gets this
			// response object, and when it returns false that object goes back to the caller
			// without any documentAdd request being sent.
			if (!soapEngine.autoLogin(response))
				return response;
		}
		//---------------- session restoring		
		
		response = walletDocumentAddPart(document, soapEngine);
		
		// The Part method sets connectionStatus to 0 only after it has read a numeric status, so a
		// value of 1 here is returned at once with no login and no retry.
		if (response.connectionStatus == 1)
			return response;
		
		// Status 5 gets exactly one more attempt after a fresh login; if the second call also
		// answers 5, that response is passed back as it is.
		if (response.status == 5)
		{
			if (!soapEngine.autoLogin(response))
				return response;
			
			// The retry builds the whole request again, so the token is read from the engine
			// afresh after autoLogin.
			response = walletDocumentAddPart(document, soapEngine);
		}
		
		return response;
	}
	/** Private method to use in walletDocumentAdd. */
	private WalletDocumentAddSoapEngineResponse walletDocumentAddPart(Document document, SoapEngine soapEngine)
	{
		
		// All photo IDs go into one userParam element inside photos. Each ID is added through
		// soapEngine.addUserParam with its index as a string key, e.g. two file IDs give keys "0"
		// and "1" at positions 0 and 1. An empty ID list still sends an empty userParam.
		SoapObject photos = new SoapObject(soapEngine.getNamespace(), "photos");
		SoapObject userParam = new SoapObject(soapEngine.getNamespace(), "userParam");
		
		for (int i = 0; i < document.getFilesIDs().size(); i++)
			userParam.addSoapObject(soapEngine.addUserParam(Integer.toString(i), document.getFilesIDs().get(i), i));
		
		photos.addSoapObject(userParam);
		
		//wyslanie request
		SoapObject request = soapEngine.createSoapRequest("documentAdd");
		request.addProperty("token", soapEngine.getSessionToken()); 
		request.addProperty("name", document.getName());
		request.addProperty("type", document.getDocumentTypeAsString());
		// Only gift cards send a barcode; for every other type the request carries no barcode
		// property at all.
		if (document.getDocumentType() == Document.DOCUMENT_TYPE.GIFT_CARD)
			request.addProperty("barcode", document.getBarcode());
		request.addSoapObject(photos);


		// The request is wrapped in a SOAP 1.1 envelope, and after the call the same envelope
		// holds the server's reply in bodyIn.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		//odebranie odpowiedzi
		WalletDocumentAddSoapEngineResponse response = new WalletDocumentAddSoapEngineResponse();

		// CONNECTION_TIMEOUT, 30000 ms, gives a 30 second timeout for each HTTP call. This applies
		// to both the first try and the retry.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);		
		// With logging on, ksoap2's debug flag keeps the request and response dumps on the
		// transport, which is handed to dumpConnectionLogs in the finally block.
		if (Log.ON)
			androidHttpTransport.debug = true;
		
		try
		{
			// Any exception thrown by the call returns the newly created response untouched, so
			// its status and connectionStatus keep the values the response was created with.
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		}
		catch (Exception e)
		{
			if (Log.ON)
				Log.d(TAG, Log.getCurrentMethodName(), e);
			return response;
		}
		
		finally
		{
			// The finally block runs both after a normal call and after the early return in the
			// catch, so the connection logs are dumped for every attempt.
			SoapEngine.dumpConnectionLogs(androidHttpTransport);
		}
		
		try
		{
			
			// bodyIn is cast to SoapObject. If the reply is of another kind or has no numeric
			// status, the exception is only logged and the response is returned with whatever
			// fields were already set.
			SoapObject soapObjectFromEnvelope = (SoapObject) envelope.bodyIn;
			response.status = Integer.parseInt(soapObjectFromEnvelope.getPropertyAsString("status"));
			response.connectionStatus = 0;
		}
		catch (Exception e)
		{
			if (Log.ON)
				Log.d(TAG, Log.getCurrentMethodName() + " exc", e);
		}
		
		return response;
	}
	
	/**
	 * Fetches the documents list with the same stale-token login and single status-5 retry as
	 * walletDocumentAdd. The returned response carries allDocuments as filled by
	 * walletDocumentsListPart.
	 */
	public WalletDocumentsListSoapEngineResponse walletDocumentsList(SoapEngine soapEngine)
	{
		Log.logCurrentMethodName(TAG);
		
		WalletDocumentsListSoapEngineResponse response = new WalletDocumentsListSoapEngineResponse();

		//---------------- session restoring
		if (soapEngine.getTokenLastUsageTime() + 600 * 1000 < System.currentTimeMillis()) // token unused for over 10 mins.
		{
			if (!soapEngine.autoLogin(response))
				return response;
		}
		//---------------- session restoring

		response = walletDocumentsListPart(soapEngine);
		
		// A response whose connectionStatus is still 1 returns straight away, so neither a
		// transport failure nor a reply that cannot be parsed leads to a login.
		if (response.connectionStatus == 1)
			return response;

		if (response.status == 5)
		{
			if (!soapEngine.autoLogin(response))
				return response;

			response = walletDocumentsListPart(soapEngine);
		}

		return response;
	}
	
	/** Private method to use in walletDocumentsList. */
	private WalletDocumentsListSoapEngineResponse walletDocumentsListPart(SoapEngine soapEngine)
	{
		//wyslanie request
		SoapObject request = soapEngine.createSoapRequest("documentsList");
		request.addProperty("token", soapEngine.getSessionToken()); 

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		//odebranie odpowiedzi
		WalletDocumentsListSoapEngineResponse response = new WalletDocumentsListSoapEngineResponse();

		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);		
		if (Log.ON)
			androidHttpTransport.debug = true;
		
		try
		{
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		}
		
		catch (Exception e)
		{
			if (Log.ON)
				Log.d(TAG, Log.getCurrentMethodName(), e);
			return response;
		}
		
		finally
		{
			SoapEngine.dumpConnectionLogs(androidHttpTransport);
		}

		//parsowanie response
		try
		{
			SoapObject soapObjectFromEnvelope = (SoapObject) envelope.bodyIn;
			response.status = Integer.parseInt(soapObjectFromEnvelope.getPropertyAsString("status"));
			// Status and connectionStatus are set before the list loop, so an exception on a later
			// entry leaves connectionStatus 0. In that case allDocuments holds only the entries
			// parsed before the failing one.
			response.connectionStatus = 0;
			
			// Documents are read only for status 1. For any other status, allDocuments stays as
			// the response created it.
			if(response.status == 1) // loop through all documents
			{
				SoapObject documentsResult = (SoapObject) soapObjectFromEnvelope.getProperty("documents");
				
				// Each child of documents is one document element whose photos child lists
				// elements with an id each. For example, a document with two photo elements yields
				// a two-item imagesIDs list in the same order.
				for (int i = 0; i < documentsResult.getPropertyCount(); i++) // loop through each documents'
				{
					ArrayList<String> imagesIDs = new ArrayList<String>();
					
					SoapObject docXMLResult = (SoapObject) documentsResult.getProperty(i);
					SoapObject photoResutl = (SoapObject) docXMLResult.getProperty("photos");
					
					for (int j = 0; j < photoResutl.getPropertyCount(); j++) // loop thorugh all photo IDs
					{
						SoapObject singlePhotoXMLResut = (SoapObject) photoResutl.getProperty(j);
						imagesIDs.add(singlePhotoXMLResut.getPropertyAsString("id")); // single photo ID
					}
					
					String name = null, id = null, barcode = null;
					Document document = null;
					Document.DOCUMENT_TYPE docType = null;
					
					id = docXMLResult.getPropertyAsString("id");
					name = docXMLResult.getPropertyAsString("name");
					// The type text is mapped through Document.getDocumentType, and only GIFT_CARD
					// goes through the barcode branch below.
					docType = Document.getDocumentType(docXMLResult.getPropertyAsString("type"));
					
					if (docType == Document.DOCUMENT_TYPE.GIFT_CARD)
					{
						try
						{
							// getPropertyAsString throws when the element has no barcode child.
							// The catch then still builds the gift card, with a null barcode,
							// instead of dropping it from the list.
							barcode = docXMLResult.getPropertyAsString("barcode"); // check if exists
							document = new Document(imagesIDs, name, docType, barcode);
						}
						
						catch (Exception e)
						{
							document = new Document(imagesIDs, name, docType, null);
							if (Log.ON)
							{
								Log.d(TAG, Log.getCurrentMethodName() + " "  + "Not found barcode - SoapEngine, walletDocumentsListPart()", e);
							}
						}
					}
					
					else
						document = new Document(imagesIDs, name, docType);
					
					// The server's id is set after construction, since none of the constructor
					// calls here pass it.
					document.setId(id);
					response.allDocuments.add(document);
				}
			}
		}
		
		catch (Exception e)
		{			
			if (Log.ON)
				Log.d(TAG, Log.getCurrentMethodName() + " exc", e);
		}
		
		return response;
	}

	/* --- Receipt's part ------------------------------------------------------------------------------------------*/
	
	public WalletReceiptAddSoapEngineResponse walletReceiptAdd(Receipt receipt, SoapEngine soapEngine)
	{
		// Adds one receipt with its name, amount, date and photo IDs. It follows the same
		// stale-token login and single status-5 retry as walletDocumentAdd.
		Log.logCurrentMethodName(TAG);
		
		WalletReceiptAddSoapEngineResponse response = new WalletReceiptAddSoapEngineResponse();

		//---------------- session restoring
		if (soapEngine.getTokenLastUsageTime() + 600 * 1000 < System.currentTimeMillis()) // token unused for over 10 mins.
		{
			if (!soapEngine.autoLogin(response))
				return response;
		}
		//---------------- session restoring

		response =  walletReceiptAddPart(receipt, soapEngine);
		
		if (response.connectionStatus == 1)
			return response;
		
		if (response.status == 5)
		{
			if (!soapEngine.autoLogin(response))
				return response;
			
			// The retry sends the same Receipt again, so the photo list and fields are rebuilt
			// from the object as it is at that moment.
			response =  walletReceiptAddPart(receipt, soapEngine);
		}
		
		return response;
	}
	
	/** Private method to use in walletReceiptAdd. */
	private WalletReceiptAddSoapEngineResponse walletReceiptAddPart(Receipt receipt, SoapEngine soapEngine)
	{
		SoapObject photos = new SoapObject(soapEngine.getNamespace(), "photos");
		SoapObject userParam = new SoapObject(soapEngine.getNamespace(), "userParam");
		
		// Unlike walletDocumentAddPart, every photo here is added under the key "id", and only the
		// index argument changes; e.g. three files give three "id" entries at positions 0, 1 and
		// 2.
		for (int i = 0; i < receipt.getFilesIDs().size(); i++)
			userParam.addSoapObject(soapEngine.addUserParam("id", receipt.getFilesIDs().get(i), i));
		
		photos.addSoapObject(userParam);
		
		//wyslanie request
		SoapObject request = soapEngine.createSoapRequest("receiptAdd");
		request.addProperty("token", soapEngine.getSessionToken()); 
		request.addProperty("name", receipt.getName());
		// Amount and date are passed as the receipt's getters return them, and receiptsList later
		// reads both back as strings.
		request.addProperty("amount", receipt.getAmount());
		request.addProperty("created", receipt.getDate());
		request.addSoapObject(photos);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		//odebranie odpowiedzi
		WalletReceiptAddSoapEngineResponse response = new WalletReceiptAddSoapEngineResponse();

		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);		
		if (Log.ON)
			androidHttpTransport.debug = true;
		try
		{
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		}
		catch (Exception e)
		{
			if (Log.ON)
				Log.d(TAG, Log.getCurrentMethodName(), e);
			return response;
		}
		finally
		{
			SoapEngine.dumpConnectionLogs(androidHttpTransport);
		}

		//parsowanie response

		try
		{
			SoapObject soapObjectFromEnvelope = (SoapObject) envelope.bodyIn;
			response.status = Integer.parseInt(soapObjectFromEnvelope.getPropertyAsString("status"));
			response.connectionStatus = 0;
		}
		catch (Exception e)
		{
			if (Log.ON)
				Log.d(TAG, Log.getCurrentMethodName() + " exc", e);
		}

		return response;
	}
	
	public WalletReceiptsListSoapEngineResponse walletReceiptsList(SoapEngine soapEngine)
	{
		// Fetches the receipts list; the token check, autoLogin and status-5 retry work as in
		// walletDocumentsList.
		Log.logCurrentMethodName(TAG);
		
		WalletReceiptsListSoapEngineResponse response = new WalletReceiptsListSoapEngineResponse();

		//---------------- session restoring
		if (soapEngine.getTokenLastUsageTime() + 600 * 1000 < System.currentTimeMillis()) // token unused for over 10 mins.
		{
			if (!soapEngine.autoLogin(response))
				return response;
		}
		//---------------- session restoring

		response = walletReceiptsListPart(soapEngine);
		
		if (response.connectionStatus == 1)
			return response;

		if (response.status == 5)
		{
			if (!soapEngine.autoLogin(response))
				return response;
			response = walletReceiptsListPart(soapEngine);
		}

		return response;
	}	
	
	/** Private method to use in walletReceiptsList. */
	private WalletReceiptsListSoapEngineResponse walletReceiptsListPart(SoapEngine soapEngine)
	{
		//wyslanie request
		SoapObject request = soapEngine.createSoapRequest("receiptsList");
		request.addProperty("token", soapEngine.getSessionToken()); 

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		//odebranie odpowiedzi
		WalletReceiptsListSoapEngineResponse response = new WalletReceiptsListSoapEngineResponse();
		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);		
		if (Log.ON)
			androidHttpTransport.debug = true;
		
		try
		{
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		}
		
		catch (Exception e)
		{
			if (Log.ON)
				Log.d(TAG, Log.getCurrentMethodName(), e);
			return response;
		}
		
		finally
		{
			SoapEngine.dumpConnectionLogs(androidHttpTransport);
		}
		
		try
		{
			SoapObject soapObjectFromEnvelope = (SoapObject) envelope.bodyIn;
			response.status = Integer.parseInt(soapObjectFromEnvelope.getPropertyAsString("status"));
			// As in the documents list, connectionStatus is set to 0 before the loop. A failure on
			// one receipt therefore keeps the receipts already added in allReceipts, and the
			// response still counts as connected.
			response.connectionStatus = 0;
			
			if (response.status == 1) // loop through all receipts 
			{
				SoapObject receiptsResult = (SoapObject) soapObjectFromEnvelope.getProperty("receipts");
				
				// Each receipt element must supply id, name, amount and created, and its photos
				// children supply the image IDs. A missing field throws, which ends the loop at
				// that receipt.
				for (int i = 0; i < receiptsResult.getPropertyCount(); i++)
				{
					ArrayList<String> imagesIDs = new ArrayList<String>();
					
					SoapObject receiptXMLResult = (SoapObject) receiptsResult.getProperty(i);
					SoapObject photoResult = (SoapObject) receiptXMLResult.getProperty("photos");
					
					for (int j = 0; j < photoResult.getPropertyCount(); j++) // loop thorugh all photo IDs
					{
						SoapObject singlePhotoXMLResut = (SoapObject) photoResult.getProperty(j);
						imagesIDs.add(singlePhotoXMLResut.getPropertyAsString("id")); // single photo ID
					}
					
					String id = receiptXMLResult.getPropertyAsString("id");
					String name = receiptXMLResult.getPropertyAsString("name");
					String amount = receiptXMLResult.getPropertyAsString("amount");
					String created = receiptXMLResult.getPropertyAsString("created");
					
					Receipt receipt = new Receipt(imagesIDs, name, amount, created);
					receipt.setId(id);
					
					response.allReceipts.add(receipt);
				}
			}
		}
		
		catch (Exception exc)
		{
			exc.printStackTrace();
			if (Log.ON)
				Log.d(TAG, Log.getCurrentMethodName() + " exc", exc);
		}

		return response;
	}

	public WalletReceiptRemoveSoapEngineResponse receiptRemove(String receiptId, SoapEngine soapEngine)
	{
		// Removes one receipt by its ID and returns the reply status, with the same stale-token
		// login and single status-5 retry as the other wrappers.
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		WalletReceiptRemoveSoapEngineResponse response = new WalletReceiptRemoveSoapEngineResponse();

		//---------------- session restoring
		if (soapEngine.getTokenLastUsageTime() + 600 * 1000 < System.currentTimeMillis()) // token unused for over 10 mins.
		{
			if (!soapEngine.autoLogin(response))
				return response;
		}
		//---------------- session restoring

		response = receiptRemovePart(receiptId, soapEngine);
		
		if (response.connectionStatus == 1)
			return response;

		if (response.status == 5)
		{
			if (!soapEngine.autoLogin(response))
				return response;

			response = receiptRemovePart(receiptId, soapEngine);
		}
		
		return response;
	}
	
	private WalletReceiptRemoveSoapEngineResponse receiptRemovePart(String receiptId, SoapEngine soapEngine)
	{
		SoapObject request = soapEngine.createSoapRequest("receiptRemove");
		request.addProperty("token", soapEngine.getSessionToken()); 
		request.addProperty("receiptId", receiptId);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		WalletReceiptRemoveSoapEngineResponse response = new WalletReceiptRemoveSoapEngineResponse();
		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);		
		if (Log.ON)
			androidHttpTransport.debug = true;
		
		try
		{
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		}
		
		catch (Exception e)
		{
			// Here a transport failure is handed to SoapEngine.handleException together with the
			// response, whereas the document and receipt add and list parts return the response
			// unchanged.
			if (Log.ON)
				Log.w(TAG, e);
			SoapEngine.handleException(response, e);
			return response;
		}
		
		finally
		{
			SoapEngine.dumpConnectionLogs(androidHttpTransport);
		}

		try
		{			
			// Only SoapFault is caught, which getSoapObjectFromEnvelope must be able to throw for
			// this catch to compile; it is routed to handleException as well. Other exceptions,
			// such as a NumberFormatException from a non-numeric status, leave this method.
			SoapObject soapObjectFromEnvelope = SoapEngine.getSoapObjectFromEnvelope(envelope);
			response.status = Integer.parseInt(soapObjectFromEnvelope.getPropertyAsString("status"));
			response.connectionStatus = 0;
		}
		catch (SoapFault sf)
		{
			if(Log.ON) Log.w(TAG, sf);
			SoapEngine.handleException(response, sf);
		}
		
		return response;
	}
	
	public WalletDocumentRemoveSoapEngineResponse documentRemove(String documentId, SoapEngine soapEngine) // remove method need to pass in params: 1. Session token and 2. element ID
	{
		// Removes one document by its ID, following the same sequence as receiptRemove.
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		WalletDocumentRemoveSoapEngineResponse response = new WalletDocumentRemoveSoapEngineResponse();

		//---------------- session restoring
		if (soapEngine.getTokenLastUsageTime() + 600 * 1000 < System.currentTimeMillis()) // token unused for over 10 mins.
		{
			if (!soapEngine.autoLogin(response))
				return response;
		}
		//---------------- session restoring

		response = documentRemovePart(documentId, soapEngine);
		
		// As in receiptRemove, a response still at connectionStatus 1 goes back to the caller
		// without a login or retry.
		if (response.connectionStatus == 1)
			return response;

		if (response.status == 5)
		{
			if (!soapEngine.autoLogin(response))
				return response;
			
			response = documentRemovePart(documentId, soapEngine);
		}

		return response;
	}
	
	private WalletDocumentRemoveSoapEngineResponse documentRemovePart(String docId, SoapEngine soapEngine)
	{
		SoapObject request = soapEngine.createSoapRequest("documentRemove");
		request.addProperty("token", soapEngine.getSessionToken()); 
		request.addProperty("documentId", docId);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		WalletDocumentRemoveSoapEngineResponse response = new WalletDocumentRemoveSoapEngineResponse();
		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);		
		if (Log.ON)
			androidHttpTransport.debug = true;
		
		try
		{
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		}
		
		catch (Exception e)
		{
			if (Log.ON)
				Log.w(TAG, e);
			SoapEngine.handleException(response, e);
			return response;
		}
		
		finally
		{
			SoapEngine.dumpConnectionLogs(androidHttpTransport);
		}

		try
		{			
			// Fault replies and transport failures both pass through handleException, so the
			// caller sees both kinds of failure on the same response fields.
			SoapObject soapObjectFromEnvelope = SoapEngine.getSoapObjectFromEnvelope(envelope);
			response.status = Integer.parseInt(soapObjectFromEnvelope.getPropertyAsString("status"));
			response.connectionStatus = 0;
		}
		catch(SoapFault sf)
		{
			if(Log.ON) Log.w(TAG, sf);
			SoapEngine.handleException(response, sf);
		}
				
		return response;
	}
	
	public WalletShippingAddSoapEngineResponse shippingAdd(Address address, SoapEngine soapEngine)
	{
		// Adds a shipping address. The first response object is used only for the stale-token
		// check; the Part result is kept in response2, and from there on autoLogin and every
		// return use response2.
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		WalletShippingAddSoapEngineResponse response = new WalletShippingAddSoapEngineResponse();

		//---------------- session restoring
		if (soapEngine.getTokenLastUsageTime() + 600 * 1000 < System.currentTimeMillis()) // token unused for over 10 mins.
		{
			if (!soapEngine.autoLogin(response))
				return response;
		}
		//---------------- session restoring

		WalletShippingAddSoapEngineResponse response2 = shippingAddPart(address, soapEngine);
		
		if(response2.connectionStatus == 1)
			return response2;
		
		if (response2.status == 5)
		{
			if (!soapEngine.autoLogin(response2))
				return response2;

			response2 = shippingAddPart(address, soapEngine);
		}

		return response2;
	}
	
	private WalletShippingAddSoapEngineResponse shippingAddPart(Address address, SoapEngine soapEngine)
	{
		//wyslanie request
		SoapObject request = soapEngine.createSoapRequest("shippingAdd");
		request.addProperty("token", soapEngine.getSessionToken()); 
		
		SoapObject addressAddXMLRequest = new SoapObject(soapEngine.getNamespace(), "address");
		// The add request sends an empty id field, whereas shippingEditPart sends address.getId()
		// in the same place. The other seven fields are the same in both.
		addressAddXMLRequest.addProperty("id", ""); // dodawanie ze smieciem
		addressAddXMLRequest.addProperty("street", address.getStreet());
		addressAddXMLRequest.addProperty("number", address.getNumber());
		addressAddXMLRequest.addProperty("apartment", address.getApartment());
		addressAddXMLRequest.addProperty("city", address.getCity());
		addressAddXMLRequest.addProperty("zipcode", address.getZipcode());
		addressAddXMLRequest.addProperty("countryCode", address.getCountryCode());
		// The getter is named getCountrySubvision, but the element is named countrySubdivision;
		// shippingsListPart maps that element back through setCountrySubvision.
		addressAddXMLRequest.addProperty("countrySubdivision", address.getCountrySubvision());
		
		request.addSoapObject(addressAddXMLRequest);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		WalletShippingAddSoapEngineResponse response = new WalletShippingAddSoapEngineResponse();
		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);		
		if (Log.ON)
			androidHttpTransport.debug = true;
		
		try
		{
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		}
		
		catch (Exception e)
		{
			if (Log.ON)
				Log.w(TAG, e);
			// Failures are recorded on the response through handleException before it returns, so
			// shippingAdd's connectionStatus check sees what handleException set.
			SoapEngine.handleException(response, e);
			return response;
		}
		
		finally
		{
			SoapEngine.dumpConnectionLogs(androidHttpTransport);
		}

		try
		{
			SoapObject soapObjectFromEnvelope = SoapEngine.getSoapObjectFromEnvelope(envelope);
			response.status = Integer.parseInt(soapObjectFromEnvelope.getPropertyAsString("status"));
			response.connectionStatus = 0;
		}
		
		catch(SoapFault sf)
		{
			if(Log.ON) Log.w(TAG, sf);
			SoapEngine.handleException(response, sf);
		}
		
		return response;
	}
	

	public WalletShippingEditSoapEngineResponse shippingEdit(Address address, SoapEngine soapEngine)
	{
		// Edits an existing shipping address, which the server identifies by address.getId(). It
		// splits its response objects the same way as shippingAdd.
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		WalletShippingEditSoapEngineResponse response = new WalletShippingEditSoapEngineResponse();

		//---------------- session restoring
		if (soapEngine.getTokenLastUsageTime() + 600 * 1000 < System.currentTimeMillis()) // token unused for over 10 mins.
		{
			if (!soapEngine.autoLogin(response))
				return response;
		}
		//---------------- session restoring

		WalletShippingEditSoapEngineResponse response2 = shippingEditPart(address, soapEngine);
		
		if (response2.connectionStatus == 1)
			return response2;
		
		if (response2.status == 5)
		{
			if (!soapEngine.autoLogin(response2))
				return response2;
			
			response2 = shippingEditPart(address, soapEngine);
		}

		return response2;
	}
	
	private WalletShippingEditSoapEngineResponse shippingEditPart(Address address, SoapEngine soapEngine)
	{
		//wyslanie request
		SoapObject request = soapEngine.createSoapRequest("shippingEdit");
		// The token is added before the address element, so it precedes the address in the request
		// body.
		request.addProperty("token", soapEngine.getSessionToken()); 
		
		SoapObject addressEditXMLRequest = new SoapObject(soapEngine.getNamespace(), "address");
		
		addressEditXMLRequest.addProperty("id", address.getId()); // dodaje ID addressu, ktory jest edytowany
		addressEditXMLRequest.addProperty("street", address.getStreet());
		addressEditXMLRequest.addProperty("number", address.getNumber());
		addressEditXMLRequest.addProperty("apartment", address.getApartment());
		addressEditXMLRequest.addProperty("city", address.getCity());
		addressEditXMLRequest.addProperty("zipcode", address.getZipcode());
		addressEditXMLRequest.addProperty("countryCode", address.getCountryCode());
		addressEditXMLRequest.addProperty("countrySubdivision", address.getCountrySubvision());
		
		request.addSoapObject(addressEditXMLRequest);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		WalletShippingEditSoapEngineResponse response = new WalletShippingEditSoapEngineResponse();
		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);		
		if (Log.ON)
			androidHttpTransport.debug = true;
		
		try
		{
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		}
		
		catch (Exception e)
		{
			if (Log.ON)
				Log.w(TAG, e);
			SoapEngine.handleException(response, e);
			return response;
		}
		
		finally
		{
			SoapEngine.dumpConnectionLogs(androidHttpTransport);
		}

		try
		{	
			SoapObject soapObjectFromEnvelope = SoapEngine.getSoapObjectFromEnvelope(envelope);
			response.status = Integer.parseInt(soapObjectFromEnvelope.getPropertyAsString("status"));
			response.connectionStatus = 0;
		}
		
		catch(SoapFault sf)
		{
			if(Log.ON) Log.w(TAG, sf);	
			SoapEngine.handleException(response, sf);
		}
				
		return response;
	}
	
	public WalletShippingRemoveSoapEngineResponse shippingRemove(String addressId, SoapEngine soapEngine)
	{
		// Removes one shipping address by ID, using the same two response objects and single retry
		// as shippingAdd.
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		WalletShippingRemoveSoapEngineResponse response = new WalletShippingRemoveSoapEngineResponse();

		//---------------- session restoring
		if (soapEngine.getTokenLastUsageTime() + 600 * 1000 < System.currentTimeMillis()) // token unused for over 10 mins.
		{
			if (!soapEngine.autoLogin(response))
				return response;
		}
		//---------------- session restoring

		WalletShippingRemoveSoapEngineResponse response2 = shippingRemovePart(addressId, soapEngine);
		
		if (response2.connectionStatus == 1)
			return response2;
		
		if (response2.status == 5)
		{
			if (!soapEngine.autoLogin(response2))
				return response2;

			response2 = shippingRemovePart(addressId, soapEngine);
		}

		return response2;
	}
	
	private WalletShippingRemoveSoapEngineResponse shippingRemovePart(String shippingId, SoapEngine soapEngine)
	{
		//wyslanie request
		SoapObject request = soapEngine.createSoapRequest("shippingRemove");
		request.addProperty("token", soapEngine.getSessionToken()); 
		// The Part parameter is named shippingId, and its value, the addressId passed to
		// shippingRemove, is sent as the addressId property.
		request.addProperty("addressId", shippingId);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		WalletShippingRemoveSoapEngineResponse response = new WalletShippingRemoveSoapEngineResponse();
		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);		
		if (Log.ON)
			androidHttpTransport.debug = true;
		
		try
		{
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		}
		
		catch (Exception e)
		{
			if (Log.ON)
				Log.w(TAG, e);
			SoapEngine.handleException(response, e);
			return response;
		}
		
		finally
		{
			SoapEngine.dumpConnectionLogs(androidHttpTransport);
		}

		try
		{
			SoapObject soapObjectFromEnvelope = SoapEngine.getSoapObjectFromEnvelope(envelope);			
			response.status = Integer.parseInt(soapObjectFromEnvelope.getPropertyAsString("status"));
			response.connectionStatus = 0;
		}
		
		catch(SoapFault sf)
		{
			if(Log.ON) Log.w(TAG, sf);	
			SoapEngine.handleException(response, sf);
		}

		return response;
	}
	
	public ShippingsListSoapEngineResponse shippingsList(SoapEngine soapEngine)
	{
		// Returns the stored shipping addresses in alAddresses. A login happens here only after a
		// status 5 reply, which is then followed by one retry.
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		ShippingsListSoapEngineResponse response = new ShippingsListSoapEngineResponse();

		// no session restoring before the request; an expired session is handled by the status 5 retry
		soapEngine.getTokenLastUsageTime();
		System.currentTimeMillis();

		response = shippingsListPart(soapEngine);
		
		if (response.connectionStatus == 1)
			return response;
		
		if (response.status == 5)
		{
			if (!soapEngine.autoLogin(response))
				return response;
			
			response = shippingsListPart(soapEngine);
		}

		return response;
	}
	
	/**
	 * Unlike the other Part methods, this one is public, so a caller can run a single
	 * shippingsList request with no login or retry around it.
	 */
	public ShippingsListSoapEngineResponse shippingsListPart(SoapEngine soapEngine)
	{
		//wyslanie request
		SoapObject request = soapEngine.createSoapRequest("shippingsList");
		request.addProperty("token", soapEngine.getSessionToken()); 

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		//odebranie odpowiedzi
		ShippingsListSoapEngineResponse response = new ShippingsListSoapEngineResponse();
		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);		
		if (Log.ON)
			androidHttpTransport.debug = true;
		
		try
		{
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		}
		
		catch (Exception e)
		{
			if (Log.ON)
				Log.d(TAG, Log.getCurrentMethodName(), e);
			return response;
		}
		
		finally
		{
			SoapEngine.dumpConnectionLogs(androidHttpTransport);
		}

		try
		{
			SoapObject soapObjectFromEnvelope = (SoapObject) envelope.bodyIn;
			// Status is read here, but connectionStatus is left untouched until the whole address
			// loop has finished.
			response.status = Integer.parseInt(soapObjectFromEnvelope.getPropertyAsString("status"));
			
			if(response.status == 1)
			{
				SoapObject shippingsList = (SoapObject) soapObjectFromEnvelope.getProperty("addresses");
				
				// Each child of addresses becomes one Address built field by field. id, street,
				// number, city, zipcode, countryCode and countrySubdivision must all be present,
				// or the loop ends at that entry.
				for(int i = 0; i < shippingsList.getPropertyCount(); i++)
				{
					SoapObject addressXML = (SoapObject) shippingsList.getProperty(i); // get (i)th address!
					
					Address address = new Address();
					
					address.setId(addressXML.getPropertyAsString("id"));
					address.setStreet(addressXML.getPropertyAsString("street"));
					address.setNumber(addressXML.getPropertyAsString("number"));
					
					// Apartment is optional: both a null value and a lookup that throws store "",
					// so a missing apartment never ends the loop.
					try // szukamy apartment
					{
						if(addressXML.getPropertyAsString("apartment") == null)
							address.setApartment("");
						
						else
							address.setApartment(addressXML.getPropertyAsString("apartment"));
					}
					
					catch(Exception e)
					{
						address.setApartment("");
					}
					
					address.setCity(addressXML.getPropertyAsString("city"));
					address.setZipcode(addressXML.getPropertyAsString("zipcode"));
					address.setCountryCode(addressXML.getPropertyAsString("countryCode"));
					address.setCountrySubvision(addressXML.getPropertyAsString("countrySubdivision"));
					
					response.alAddresses.add(address);
				}				
			}
			
			// Because this line comes after the loop, a failure on any address leaves
			// connectionStatus as the response was created. alAddresses still keeps the addresses
			// added before the failure.
			response.connectionStatus = 0;
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
			if (Log.ON)
				Log.d(TAG, Log.getCurrentMethodName() + " exc", e);
		}

		return response;
	}
}
