/*
 * Wraps the card-related operations of a SOAP service in ksoap2 calls: listing, adding, editing,
 * removing and choosing a default card, freezing money, authorizing, resetting and changing the
 * MPIN, and starting and verifying 3DS. Each public method follows one pattern. It checks a token
 * time against a ten-minute window and calls soapEngine.autoLogin if needed. It then runs its
 * private ...Part method, and when that reply has status 5 it logs in again and repeats the part
 * call once. Each part method sends the session token and its own parameters in a SOAP 1.1
 * envelope to soapEngine.getUrl() and parses the reply's status into a fresh response object.
 * Exceptions from the call go to SoapEngine.handleException and come back on the response instead
 * of being thrown.
 */
package pl.tallatia.api.soap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.tallatia.api.util.Log;

/**
 * Holds no session state of its own: the token, URL, login logic and helpers all come from the
 * SoapEngine passed to each method, so every call depends on that engine's current token.
 */
public class SoapEngineCards{
	
	/**
	 * Tag used by every Log call in this class, both for the method-name traces at each public
	 * entry and for the warnings logged when a call fails.
	 */
	private static final String TAG = SoapEngine.class.getSimpleName();
	

	/**
	 * Returns the user's cards, renewing the session first if needed; on status 1 alCards holds
	 * every card the service returned, with a default card placed at the front.
	 */
	public CardsListSoapEngineResponse cardsList(SoapEngine soapEngine){
		
		/* Debug info */
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		/* Var */
		CardsListSoapEngineResponse cardsListSoapEngineResponse = new CardsListSoapEngineResponse();
		
		// Milliseconds since the engine last used the token; for example, a last use at time t
		// with the clock now at t+700000 gives 700000.
		long difference = System.currentTimeMillis() - soapEngine.getTokenLastUsageTime();
		
		// 10*60*1000 is 600000 ms, ten minutes, so 700000 triggers a login before the list call
		// while 600000 exactly does not.
		if (difference > 10*60*1000) {
			// If the login fails, the response handed to autoLogin is returned as it stands and no
			// list request is sent at all.
			if (soapEngine.autoLogin(cardsListSoapEngineResponse)==false) return cardsListSoapEngineResponse;
		}
		
		/* Executes cards list actual call */
		cardsListSoapEngineResponse = cardsListPart(soapEngine);
		
		/* No connection */
		if(cardsListSoapEngineResponse.connectionStatus != 1){
		}else{
			// A connectionStatus of 1 ends the method here with no re-login. The part call sets 0
			// once it has parsed a reply, so parsed replies fall through to the session check
			// below.
			return cardsListSoapEngineResponse;
		}
		
		/* Session error */
		if(cardsListSoapEngineResponse.status == 5){
			// When this re-login fails, the first call's response, which autoLogin also received,
			// is what the caller gets back.
			if(soapEngine.autoLogin(cardsListSoapEngineResponse)==false) return cardsListSoapEngineResponse;
			
			/* Executes cards list actual call */
			cardsListSoapEngineResponse = cardsListPart(soapEngine);
		}
		
		/* Return response */
		return cardsListSoapEngineResponse;
	}
	
	/**
	 * Sends one cardsList request with the engine's current token and parses it. There is no retry
	 * here: session renewal is left to cardsList.
	 */
	private CardsListSoapEngineResponse cardsListPart(SoapEngine soapEngine){
		
        SoapObject request = soapEngine.createSoapRequest("cardsList");
        
        // Adding parameters...
        request.addProperty("token", soapEngine.getSessionToken());
        
        // The same envelope carries the request out and, after call returns, holds the reply that
        // getSoapObjectFromEnvelope reads back.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        
        /* Response */
        CardsListSoapEngineResponse response = new CardsListSoapEngineResponse();
        
        /* Create HTTP call object */
        HttpTransportSE transportSE = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);
		
		/* Turn on debugging */
		if(Log.ON) transportSE.debug = true;
		
        // handleHttpStatus sits inside the try, so anything it throws is handled by the same catch
        // as network and transport errors.
        try{
            // Blocks until the reply arrives or CONNECTION_TIMEOUT runs out; the first argument is
            // the SOAPAction, which here is the service URL itself.
            transportSE.call(soapEngine.getUrl(), envelope);
            
            SoapEngine.handleHttpStatus(transportSE, response);
        }catch (Exception exception){
        	if(Log.ON) Log.w(TAG, exception);
        	// Any exception ends the call here: it is recorded on the response and the response is
        	// returned, so the caller never sees the exception itself.
        	SoapEngine.handleException(response, exception);
			return response; 
        }finally{
        	// The finally block runs on both paths, so the connection dump also happens before the
        	// early return in the catch above.
        	SoapEngine.dumpConnectionLogs(transportSE);
        }
        
        try{
	        // The catch below handles only SoapFault, which can come from reading the reply.
	        SoapObject respLevel1 = SoapEngine.getSoapObjectFromEnvelope(envelope);
	        // A status that is not a number makes parseInt throw NumberFormatException, which this
	        // try does not catch, so it leaves the method.
	        response.status = Integer.parseInt(respLevel1.getPropertyAsString("status"));
	        
	        /* Status OK */
	        if(response.status == 1){
		        // Only status 1 fills the list; any other status leaves alCards as the response
		        // created it and still reaches the connectionStatus assignment below.
		        SoapObject cards = (SoapObject) respLevel1.getProperty("cards");
		        
		        
		        // An empty cards element gives a count of 0, so the loop does nothing and alCards
		        // stays empty while the status remains 1.
		        int countCards = cards.getPropertyCount();
		        for(int i=0;i<countCards;i++){
		        	// Each child is cast to SoapObject by position, so cards are read in the order
		        	// the service sent them.
		        	SoapObject card = (SoapObject) cards.getProperty(i);
		        	
		        	Card newCard = new Card();
		        	
		        	newCard.setCardId(card.getPropertyAsString("id"));
		        	newCard.setCardNumber(card.getPropertyAsString("pan"));
		        	// Each boolean flag here and below matches only the exact lowercase text
		        	// "true"; any other value, such as "True" or "1", reads as false.
		        	newCard.setDefaultCard(card.getPropertyAsString("default").equals("true"));
		        	newCard.setExpirationDate(card.getPropertyAsString("exp_date"));
		        	newCard.setCardType(card.getPropertyAsString("card_type"));
		        	// The longest escaped form of the entity is replaced first, then the shorter
		        	// ones. If the single form ran first, it would match the tail of a longer form
		        	// and leave its extra "&amp;" prefix in the name. Each match becomes U+FFFD.
		        	newCard.setCardName(card.getPropertyAsString("nickname").replaceAll("&amp;amp;amp;oacute;", "\ufffd"));
		        	newCard.setCardName(newCard.getCardName().replaceAll("&amp;amp;oacute;", "\ufffd"));
		        	newCard.setCardName(newCard.getCardName().replaceAll("&amp;oacute;", "\ufffd"));
		        	newCard.setAuthorized(card.getPropertyAsString("authorized").equals("true"));
		        	newCard.setLocked(card.getPropertyAsString("locked").equals("true"));
		        	newCard.setUsed(card.getPropertyAsString("used").equals("true"));
		        	newCard.setFreezed(card.getPropertyAsString("freezed").equals("true"));
		        	newCard.setCardSm(card.getPropertyAsString("SM_name"));
		        	newCard.setAuthType(card.getPropertyAsString("auth_type"));
		        	newCard.setFrontImage(card.getPropertyAsString("front_img"));
		        	
		        	// back_img is optional. If reading it throws, for example because the property
		        	// is absent, the card gets an empty string instead of failing the whole list.
		        	try {
		        		newCard.setBackImage(card.getPropertyAsString("back_img"));
					} catch (Exception e) {
						newCard.setBackImage("");
					}
		        	
		        	/* Default card goes first */
		        	if(newCard.isDefaultCard()){
		        		// Default cards go to index 0 and the rest to the end. For A, B (default),
		        		// C the list grows [A], then [B, A], then [B, A, C]. With two defaults,
		        		// the later one ends up first.
		        		response.alCards.add(0, newCard);
		        	}else{
		        		response.alCards.add(newCard);
		        	}
		        }
	        }
	        
	      	// Reached only after the status and every card have been parsed, so a 0 here marks a
	      	// reply that was handled in full.
	      	response.connectionStatus = 0;
        }catch (SoapFault soapFault){
        	if(Log.ON) Log.w(TAG, soapFault);
        	SoapEngine.handleException(response, soapFault);
        	return response;
        }
        
		return response;
	}
	
    /**
     * Registers a new card. On status 1 it also writes the id assigned by the service and the card
     * type back into the given Card object.
     */
    public CardsAddSoapEngineResponse cardsAdd(final Card card, SoapEngine soapEngine) {
    	
    	/* Debug info */
    	if(Log.ON) Log.logCurrentMethodName(TAG);
    	
    	/* Var */
    	CardsAddSoapEngineResponse cardsAddSoapEngineResponse = new CardsAddSoapEngineResponse();
    	
    	/* check token expiration time */
    	if (	(SoapEngine.getTokenExpirationTime() + 10*60*1000) 
    			< System.currentTimeMillis() ) {
    		// Unlike the other calls, this check uses the static getTokenExpirationTime. Login
    		// runs once that time plus 600000 ms lies in the past; for example, an expiration at t
    		// with the clock at t+600001.
    		if (soapEngine.autoLogin(cardsAddSoapEngineResponse)==false) return cardsAddSoapEngineResponse;
    	}
    	
    	/* Executes cards add actual call */
    	cardsAddSoapEngineResponse = cardsAddPart(card, soapEngine);
    	
    	/* No connection */
    	if(cardsAddSoapEngineResponse.connectionStatus != 1){
    	}else{
    		return cardsAddSoapEngineResponse;
    	}
    	
    	/* Session error */
    	if(cardsAddSoapEngineResponse.status == 5){
    		// Status 5 means one re-login and one repeat with the same Card. If the login fails,
    		// the first response is returned unchanged.
    		if(soapEngine.autoLogin(cardsAddSoapEngineResponse)==false) return cardsAddSoapEngineResponse;
    		
    		/* Executes cards add actual call */
    		cardsAddSoapEngineResponse = cardsAddPart(card, soapEngine);
    	}
    	
    	/* Return response */
    	return cardsAddSoapEngineResponse;
    }
	
	/**
	 * Sends one cardAdd request built from the Card's number, expiry and nickname. The service's
	 * reply id and type are copied onto that same object.
	 */
	private CardsAddSoapEngineResponse cardsAddPart(final Card card, SoapEngine soapEngine){
		SoapObject request = soapEngine.createSoapRequest("cardAdd");
        
        // Adding parameters...
        request.addProperty("token", soapEngine.getSessionToken());
        // Spaces are stripped from the card number before sending, so "4111 1111 1111 1111" goes
        // out as "4111111111111111"; other characters are kept.
        request.addProperty("pan", card.getCardNumber().replace(" ", ""));
        request.addProperty("exp_date", card.getExpirationDate());
        request.addProperty("nickname", card.getCardName());
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        
        /* Response */
        CardsAddSoapEngineResponse cardsAddSoapEngineResponse = new CardsAddSoapEngineResponse();
        
        /* Create HTTP call object */
        HttpTransportSE transportSE = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);
		
		/* Turn on debugging */
		if(Log.ON) transportSE.debug = true;
        
        try{
        	// The service URL is passed both as the endpoint and as the SOAPAction, as in every
        	// call in this class.
        	transportSE.call(soapEngine.getUrl(), envelope);
        
            // As in cardsListPart, handleHttpStatus is inside the try, so anything it throws goes
            // to the catch below.
            SoapEngine.handleHttpStatus(transportSE, cardsAddSoapEngineResponse);
        }catch (Exception exception){
        	if(Log.ON) Log.w(TAG, exception);
        	SoapEngine.handleException(cardsAddSoapEngineResponse, exception);
			return cardsAddSoapEngineResponse; 
        }finally{
        	SoapEngine.dumpConnectionLogs(transportSE);
        }
        
        try{
	        SoapObject respLevel1 = SoapEngine.getSoapObjectFromEnvelope(envelope);
	        cardsAddSoapEngineResponse.status = Integer.parseInt(respLevel1.getPropertyAsString("status"));
	        
	        /* Status OK */
	        if(cardsAddSoapEngineResponse.status == 1){
	        	// The new id is read from the nested card element, and reading it throws if that
	        	// element is missing, whereas card_type is read from the top-level reply.
	        	SoapObject cardObj = (SoapObject) respLevel1.getProperty("card");
	        	cardsAddSoapEngineResponse.cardId = cardObj.getPropertyAsString("id");
	        	// This changes the caller's Card in place, so code holding that object sees the
	        	// new id without reading the response.
	        	card.setCardId(cardsAddSoapEngineResponse.cardId);
	        	// getPropertySafelyAsString does not throw when card_type is absent, so a reply
	        	// with only an id still succeeds.
	        	card.setCardType(respLevel1.getPropertySafelyAsString("card_type"));
	        }
	        
	      	// Set only after the status and, on status 1, the id and type have been read.
	      	cardsAddSoapEngineResponse.connectionStatus = 0;
        }catch (SoapFault soapFault){
        	if(Log.ON) Log.w(TAG, soapFault);
        	SoapEngine.handleException(cardsAddSoapEngineResponse, soapFault);
        	return cardsAddSoapEngineResponse;
        }
        
		return cardsAddSoapEngineResponse;
	}
	
	/**
	 * Edits a card's nickname and expiry, and its number too when pan is not null. It builds the
	 * expiry text from the month and year and sends it with the same retry pattern as the other
	 * calls.
	 */
	public CardsEditSoapEngineResponse cardsEdit(	String cardId,
											String nickname, 
											int month, 
											int year, 
											String pan, SoapEngine soapEngine){

		/* Debug info */
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		/* Generate expire */
		StringBuilder expire = new StringBuilder();
		// Single-digit months get a leading zero so the month always has two characters: month 3
		// gives "03", month 11 gives "11".
		if(month < 10) expire.append('0');
		expire.append(month);
		expire.append('/');
		// For years in the 2000s the remainder keeps the last digits, so month 3 and year 2025
		// give "03/25" and month 11 and year 2030 give "11/30".
		expire.append(year % 2000);

		/* Response */
		CardsEditSoapEngineResponse cardsEditResponse = new CardsEditSoapEngineResponse();
		
		/* Check token */
		if(soapEngine.getTokenLastUsageTime() + 10*60*1000 <  System.currentTimeMillis()){
			// As in the other calls, a failed login returns the empty response before any edit
			// request is built or sent.
			if(soapEngine.autoLogin(cardsEditResponse) == false) return cardsEditResponse;
		}
		
		/* Call actual edit part */
		cardsEditResponse = cardsEditPart(cardId, nickname, expire.toString(), pan, soapEngine);
		
		/* Return or repeat if needed */
		if(cardsEditResponse.connectionStatus != 1){
		} else return cardsEditResponse;
		
		// Status 5 means one re-login and one repeat; the retry sends the same expiry string built
		// above.
		if(cardsEditResponse.status == 5){
			if(soapEngine.autoLogin(cardsEditResponse) == false) return cardsEditResponse;
			
			// expire.toString() is called again on the unchanged builder, so the retry sends
			// exactly the same text as the first attempt.
			cardsEditResponse = cardsEditPart(cardId, nickname, expire.toString(), pan, soapEngine);
		}
		
		/* Return processed response */
		return cardsEditResponse;
		
	}

	/**
	 * Sends one cardEdit request. Only the reply's status is parsed, and connectionStatus is set
	 * to 0 once that succeeds.
	 */
	private CardsEditSoapEngineResponse cardsEditPart(String cardId, String nickname, String expire, String pan, SoapEngine soapEngine){
		
		// Create request
		SoapObject request = soapEngine.createSoapRequest("cardEdit");
		
		request.addProperty("token", 		soapEngine.getSessionToken());
		request.addProperty("id", 			cardId);
		request.addProperty("nickname", 	nickname);
		// The expiry goes out already formatted as MM/YY by cardsEdit; this method sends it
		// without any check.
		request.addProperty("exp_date", 	expire);
		
		
		// Add pan if needed
		if(pan != null) {
			// A null pan leaves the pan property out of the request entirely. A given pan has its
			// spaces removed, as in cardsAddPart.
			request.addProperty("pan", pan.replace(" ", ""));
		}
		
		// Create envelope        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        
        // Create response
        CardsEditSoapEngineResponse cardsEditResponse = new CardsEditSoapEngineResponse();
        
        // Create HTTP call object
        HttpTransportSE transportSE = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);
        
        // This call runs without the transport debug flag or a connection dump; failures still go
        // to handleException and come back on the response.
        try{
        	transportSE.call(soapEngine.getUrl(), envelope);
        }catch (Exception exception){
        	if(Log.ON) Log.w(TAG, exception);
        	SoapEngine.handleException(cardsEditResponse, exception);
			return cardsEditResponse; 
        }

        try{
	        SoapObject respLevel1 = SoapEngine.getSoapObjectFromEnvelope(envelope);
	        // Only the status is read. A non-numeric status throws NumberFormatException, which
	        // the SoapFault catch does not handle.
	        cardsEditResponse.status = Integer.parseInt(respLevel1.getPropertyAsString("status"));
	      	cardsEditResponse.connectionStatus = 0;
        }catch (SoapFault soapFault){
        	if(Log.ON) Log.w(TAG, soapFault);
        	SoapEngine.handleException(cardsEditResponse, soapFault);
        	return cardsEditResponse;
        }
        
		return cardsEditResponse;
	}
	
	
	
	/**
	 * Freezes money on a card, with force adding an extra flag to the request. It uses the same
	 * token check and single status-5 retry as the other calls.
	 */
	public CardsFreezeMoneySoapEngineResponse freezeMoney(	String cardId,
															String mpin, 
															boolean force,
															SoapEngine soapEngine){
		/* Debug info */
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		// This fresh response is returned only when the first login fails; every later path
		// returns a part result.
		CardsFreezeMoneySoapEngineResponse cardFreezeMoneySoapEngineResponse = new CardsFreezeMoneySoapEngineResponse();
		
		/* Check token */
		if(soapEngine.getTokenLastUsageTime() + 10*60*1000 <  System.currentTimeMillis()){
			if(soapEngine.autoLogin(cardFreezeMoneySoapEngineResponse) == false) return cardFreezeMoneySoapEngineResponse;
		}
		
		/* Call actual freeze money part */
		cardFreezeMoneySoapEngineResponse = freezeMoneyPart(cardId, mpin, force, soapEngine);
		
		/* Return or repeat if needed */
		if(cardFreezeMoneySoapEngineResponse.connectionStatus != 1){
			
		}else{
			// connectionStatus 1 returns without retry; other values continue to the status check.
			return cardFreezeMoneySoapEngineResponse;
		}
		
		// The retry passes the same mpin and force values, so a repeated call sends the same
		// request with the renewed token.
		if(cardFreezeMoneySoapEngineResponse.status == 5){
			if(soapEngine.autoLogin(cardFreezeMoneySoapEngineResponse) == false) return cardFreezeMoneySoapEngineResponse;
			
			cardFreezeMoneySoapEngineResponse = freezeMoneyPart(cardId, mpin, force, soapEngine);
		}
		
		/* Return processed response */
		return cardFreezeMoneySoapEngineResponse;
	}
	
	/**
	 * Sends one freezeMoney request and parses only its status.
	 */
	private CardsFreezeMoneySoapEngineResponse freezeMoneyPart(String cardId, String mpin, boolean force, SoapEngine soapEngine){
		// Create request
		SoapObject request = soapEngine.createSoapRequest("freezeMoney");

        // Add parameters
		request.addProperty("token", 		soapEngine.getSessionToken());
		// The mpin argument is sent under the property name cvc2.
		request.addProperty("cvc2", 		mpin);
		request.addProperty("id", 			cardId);
		
		// force is sent as the integer 1 only when true. When false, the property is left out
		// rather than sent as 0.
		if(force) request.addProperty("force", 1);
		
		// Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        
        // Create response
        CardsFreezeMoneySoapEngineResponse cardsFreezeMoneySoapEngineResponse = new CardsFreezeMoneySoapEngineResponse();
        
        // Create HTTP call object
        HttpTransportSE transportSE = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);

        try{
        	transportSE.call(soapEngine.getUrl(), envelope);
        }catch (Exception exception){
        	if(Log.ON) Log.w(TAG, exception);
        	SoapEngine.handleException(cardsFreezeMoneySoapEngineResponse, exception);
			return cardsFreezeMoneySoapEngineResponse; 
        }

        try{
	        SoapObject respLevel1 = SoapEngine.getSoapObjectFromEnvelope(envelope);
	        // Status and connectionStatus are both set here, in the same way as in cardsEditPart.
	        cardsFreezeMoneySoapEngineResponse.status = Integer.parseInt(respLevel1.getPropertyAsString("status"));
	      	cardsFreezeMoneySoapEngineResponse.connectionStatus = 0;
        }catch (SoapFault soapFault){
        	if(Log.ON) Log.w(TAG, soapFault);
        	SoapEngine.handleException(cardsFreezeMoneySoapEngineResponse, soapFault);
        	return cardsFreezeMoneySoapEngineResponse;
        }

		return cardsFreezeMoneySoapEngineResponse;
	}
	
	
	/**
	 * Removes the card with the given id, with the shared token check and single status-5 retry.
	 */
	public CardsRemoveSoapEngineResponse cardsRemove(String cardId, SoapEngine soapEngine){
		/* Debug info */
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		CardsRemoveSoapEngineResponse cardsRemoveSoapEngineResponse = new CardsRemoveSoapEngineResponse();
		
		/* Check token */
		if(soapEngine.getTokenLastUsageTime() + 10*60*1000 <  System.currentTimeMillis()){
			// A failed login returns before any remove request is sent.
			if(soapEngine.autoLogin(cardsRemoveSoapEngineResponse) == false) return cardsRemoveSoapEngineResponse;
		}
		
		/* Call actual delete part */
		cardsRemoveSoapEngineResponse = cardsRemovePart(cardId, soapEngine);
		
		/* Return or repeat if needed */
		if(cardsRemoveSoapEngineResponse.connectionStatus != 1){
			
		}else{
			return cardsRemoveSoapEngineResponse;
		}
		
		// Status 5 leads to one re-login and one repeat; the repeat's outcome is final.
		if(cardsRemoveSoapEngineResponse.status == 5){
			if(soapEngine.autoLogin(cardsRemoveSoapEngineResponse) == false) return cardsRemoveSoapEngineResponse;
			
			cardsRemoveSoapEngineResponse = cardsRemovePart(cardId, soapEngine);
		}
		
		/* Return processed response */
		return cardsRemoveSoapEngineResponse;
		
	}
	
	/**
	 * Sends one cardRemove request with the token and card id, and parses only its status.
	 */
	private CardsRemoveSoapEngineResponse cardsRemovePart(String cardId, SoapEngine soapEngine){
		// Create request
        SoapObject request = soapEngine.createSoapRequest("cardRemove");
        
        // Adding parameters...
        request.addProperty("token", 	soapEngine.getSessionToken());
        request.addProperty("id", cardId);
        
        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        // Create response
        CardsRemoveSoapEngineResponse cardsRemoveSoapEngineResponse = new CardsRemoveSoapEngineResponse();

        // Create HTTP call object
        HttpTransportSE transportSE = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);
		
		/* Turn on debugging */
		if(Log.ON) transportSE.debug = true;
		
        // With Log.ON the transport keeps debug data, which the finally block below passes to
        // dumpConnectionLogs.
        try{
        	transportSE.call(soapEngine.getUrl(), envelope);
        }catch (Exception exception){
        	if(Log.ON) Log.w(TAG, exception);
        	SoapEngine.handleException(cardsRemoveSoapEngineResponse, exception);
			return cardsRemoveSoapEngineResponse; 
        }finally{
        	// The finally block runs on both the success path and the exception path, so the dump
        	// happens before the early return too.
        	SoapEngine.dumpConnectionLogs(transportSE);
        }
        
        try{
	        SoapObject respLevel1 = SoapEngine.getSoapObjectFromEnvelope(envelope);
	        // Any status other than 5, failures included, goes back to the caller as it stands,
	        // because cardsRemove retries only on 5.
	        cardsRemoveSoapEngineResponse.status = Integer.parseInt(respLevel1.getPropertyAsString("status"));
	      	cardsRemoveSoapEngineResponse.connectionStatus = 0;
        }catch (SoapFault soapFault){
        	if(Log.ON) Log.w(TAG, soapFault);
        	SoapEngine.handleException(cardsRemoveSoapEngineResponse, soapFault);
        	return cardsRemoveSoapEngineResponse;
        }
        
		return cardsRemoveSoapEngineResponse;
	}
	
	/**
	 * Authorizes a card with a code and mpin, following the shared token check and single status-5
	 * retry.
	 */
	public CardsAuthorizeSoapEngineResponse authorizeCard(String code, String cardId, String mpin, SoapEngine soapEngine){
		/* Debug info */
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		CardsAuthorizeSoapEngineResponse cardAuthorizeSoapEngineResponse = new CardsAuthorizeSoapEngineResponse();
		
		/* Check token */
		if(soapEngine.getTokenLastUsageTime() + 10*60*1000 <  System.currentTimeMillis()){
			// The login happens before the first authorize attempt, so the first request always
			// carries a freshly checked token.
			if(soapEngine.autoLogin(cardAuthorizeSoapEngineResponse) == false) return cardAuthorizeSoapEngineResponse;
		}
		
		/* Call actual card verify part */
		cardAuthorizeSoapEngineResponse = authorizeCardPart(code, cardId, mpin, soapEngine);
		
		/* Return or repeat if needed */
		if(cardAuthorizeSoapEngineResponse.connectionStatus != 1){
			
		}else{
			return cardAuthorizeSoapEngineResponse;
		}
		
		// On status 5 the same code, card id and mpin are sent again once the session has been
		// renewed.
		if(cardAuthorizeSoapEngineResponse.status == 5){
			if(soapEngine.autoLogin(cardAuthorizeSoapEngineResponse) == false) return cardAuthorizeSoapEngineResponse;
			
			cardAuthorizeSoapEngineResponse = authorizeCardPart(code, cardId, mpin, soapEngine);
		}
		
		/* Return processed response */
		return cardAuthorizeSoapEngineResponse;
	}
	
	/**
	 * Sends one cardAuthorize request and parses only its status. Debug is enabled under Log.ON,
	 * but no connection dump follows.
	 */
	private CardsAuthorizeSoapEngineResponse authorizeCardPart(String code, String cardId, String mpin, SoapEngine soapEngine){
		// Create request
        SoapObject request = soapEngine.createSoapRequest("cardAuthorize");
        
        // Adding parameters...
        request.addProperty("token", 	soapEngine.getSessionToken());
        // code, id and mpin are sent exactly as given, with no trimming or checks here.
        request.addProperty("code",		code);
        request.addProperty("id",		cardId);
        request.addProperty("mpin", 	mpin);
        
        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        // Create response
        CardsAuthorizeSoapEngineResponse cardsAuthorizeSoapEngineResponse = new CardsAuthorizeSoapEngineResponse();

        // Create HTTP call object
        HttpTransportSE transportSE = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);
		
		/* Turn on debugging */
		if(Log.ON) transportSE.debug = true;
		
        try{
        	transportSE.call(soapEngine.getUrl(), envelope);
        }catch (Exception exception){
        	if(Log.ON) Log.w(TAG, exception);
        	SoapEngine.handleException(cardsAuthorizeSoapEngineResponse, exception);
			return cardsAuthorizeSoapEngineResponse; 
        }
        
        try{
	        SoapObject respLevel1 = SoapEngine.getSoapObjectFromEnvelope(envelope);
	        // A reply without a status property makes this read throw; only a SoapFault is turned
	        // into a response below.
	        cardsAuthorizeSoapEngineResponse.status = Integer.parseInt(respLevel1.getPropertyAsString("status"));
	      	cardsAuthorizeSoapEngineResponse.connectionStatus = 0;
        }catch (SoapFault soapFault){
        	if(Log.ON) Log.w(TAG, soapFault);
        	SoapEngine.handleException(cardsAuthorizeSoapEngineResponse, soapFault);
        	return cardsAuthorizeSoapEngineResponse;
        }
        
		return cardsAuthorizeSoapEngineResponse;
	}

	/**
	 * Marks the given card as the default one, with the shared token check and single status-5
	 * retry.
	 */
	public CardsDefaultSoapEngineResponse cardsDefault(String cardId, SoapEngine soapEngine){
		/* Debug info */
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		CardsDefaultSoapEngineResponse cardsDefaultSoapEngineResponse = new CardsDefaultSoapEngineResponse();
		
		/* Check token */
		if(soapEngine.getTokenLastUsageTime() + 10*60*1000 <  System.currentTimeMillis()){
			if(soapEngine.autoLogin(cardsDefaultSoapEngineResponse) == false) return cardsDefaultSoapEngineResponse;
		}
		
		/* Call actual default card part */
		cardsDefaultSoapEngineResponse = cardsDefaultPart(cardId, soapEngine);
		
		/* Return or repeat if needed */
		if(cardsDefaultSoapEngineResponse.connectionStatus != 1){
			
		}else{
			return cardsDefaultSoapEngineResponse;
		}
		
		if(cardsDefaultSoapEngineResponse.status == 5){
			if(soapEngine.autoLogin(cardsDefaultSoapEngineResponse) == false) return cardsDefaultSoapEngineResponse;
			
			cardsDefaultSoapEngineResponse = cardsDefaultPart(cardId, soapEngine);
		}
		
		/* Return processed response */
		return cardsDefaultSoapEngineResponse;
		
	}
	
	/**
	 * Sends one cardDefault request and parses only its status; the new default shows up at the
	 * front of the next cardsList result.
	 */
	private CardsDefaultSoapEngineResponse cardsDefaultPart(String cardId, SoapEngine soapEngine){
		// Create request
        SoapObject request = soapEngine.createSoapRequest("cardDefault");
        
        // Adding parameters...
        request.addProperty("token", 	soapEngine.getSessionToken());
        request.addProperty("id", cardId);
        
        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        // Create response
        CardsDefaultSoapEngineResponse cardsDefaultSoapEngineResponse = new CardsDefaultSoapEngineResponse();

        // Create HTTP call object
        HttpTransportSE transportSE = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);
		
		/* Turn on debugging */
		if(Log.ON) transportSE.debug = true;
		
        try{
        	transportSE.call(soapEngine.getUrl(), envelope);
        }catch (Exception exception){
        	if(Log.ON) Log.w(TAG, exception);
        	SoapEngine.handleException(cardsDefaultSoapEngineResponse, exception);
			return cardsDefaultSoapEngineResponse; 
        }finally{
        	// The finally block runs whether the call succeeded or threw, so the dump happens on
        	// both paths.
        	SoapEngine.dumpConnectionLogs(transportSE);
        }
        
        try{
	        SoapObject respLevel1 = SoapEngine.getSoapObjectFromEnvelope(envelope);
	        cardsDefaultSoapEngineResponse.status = Integer.parseInt(respLevel1.getPropertyAsString("status"));
	      	cardsDefaultSoapEngineResponse.connectionStatus = 0;
        }catch (SoapFault soapFault){
        	if(Log.ON) Log.w(TAG, soapFault);
        	SoapEngine.handleException(cardsDefaultSoapEngineResponse, soapFault);
        	return cardsDefaultSoapEngineResponse;
        }
        
        
		return cardsDefaultSoapEngineResponse;
	}

	/**
	 * Requests an MPIN reset for a card, using the shared token check and single status-5 retry.
	 */
	public CardsResetMpinSoapEngineResponse resetMpin(String cardId, SoapEngine soapEngine){
		/* Debug info */
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		CardsResetMpinSoapEngineResponse cardsResetMpinSoapEngineResponse = new CardsResetMpinSoapEngineResponse();
		
		/* Check token */
		if(soapEngine.getTokenLastUsageTime() + 10*60*1000 <  System.currentTimeMillis()){
			if(soapEngine.autoLogin(cardsResetMpinSoapEngineResponse) == false) return cardsResetMpinSoapEngineResponse;
		}
		
		/* Call actual reset pin part */
		cardsResetMpinSoapEngineResponse = resetMpinPart(cardId, soapEngine);
		
		/* Return or repeat if needed */
		if(cardsResetMpinSoapEngineResponse.connectionStatus != 1){
			
		}else{
			return cardsResetMpinSoapEngineResponse;
		}
		
		if(cardsResetMpinSoapEngineResponse.status == 5){
			if(soapEngine.autoLogin(cardsResetMpinSoapEngineResponse) == false) return cardsResetMpinSoapEngineResponse;
			
			cardsResetMpinSoapEngineResponse = resetMpinPart(cardId, soapEngine);
		}
		
		/* Return processed response */
		return cardsResetMpinSoapEngineResponse;
		
	}
	
	/**
	 * Sends one cardResetMpin request and parses only its status; the transport debug flag is not
	 * set here.
	 */
	private CardsResetMpinSoapEngineResponse resetMpinPart(String cardId, SoapEngine soapEngine){
		// Create request
        SoapObject request = soapEngine.createSoapRequest("cardResetMpin");
        
        // Adding parameters...
        request.addProperty("token", 	soapEngine.getSessionToken());
        // The card id is the only argument besides the token.
        request.addProperty("id", cardId);
        
        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        // Create response
        CardsResetMpinSoapEngineResponse cardsResetMpinSoapEngineResponse = new CardsResetMpinSoapEngineResponse();

        // Create HTTP call object
        HttpTransportSE transportSE = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);
        
        try{
        	transportSE.call(soapEngine.getUrl(), envelope);
        }catch (Exception exception){
        	if(Log.ON) Log.w(TAG, exception);
        	SoapEngine.handleException(cardsResetMpinSoapEngineResponse, exception);
			return cardsResetMpinSoapEngineResponse; 
        }
        
        try{
	        SoapObject respLevel1 = SoapEngine.getSoapObjectFromEnvelope(envelope);
	        cardsResetMpinSoapEngineResponse.status = Integer.parseInt(respLevel1.getPropertyAsString("status"));
	      	cardsResetMpinSoapEngineResponse.connectionStatus = 0;
        }catch (SoapFault soapFault){
        	if(Log.ON) Log.w(TAG, soapFault);
        	SoapEngine.handleException(cardsResetMpinSoapEngineResponse, soapFault);
        	return cardsResetMpinSoapEngineResponse;
        }
        
		return cardsResetMpinSoapEngineResponse;
	}

	/**
	 * Starts 3DS for a card. On status 1 the response carries a paymentId and possibly
	 * pageContent, for use in the later verify step.
	 */
	public CardsInitialize3DSSoapEngineResponse cardsInitialize3DS(String cardId, SoapEngine soapEngine){
		/* Debug info */
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		CardsInitialize3DSSoapEngineResponse cardInitialize3DSSoapEngineResponse = new CardsInitialize3DSSoapEngineResponse();
		
		/* Check token */
		if(soapEngine.getTokenLastUsageTime() + 10*60*1000 <  System.currentTimeMillis()){
			if(soapEngine.autoLogin(cardInitialize3DSSoapEngineResponse) == false) return cardInitialize3DSSoapEngineResponse;
		}
		
		/* Call actual card initialize3ds part */
		cardInitialize3DSSoapEngineResponse = cardsInitialize3DSPart(cardId, soapEngine);
		
		/* Return or repeat if needed */
		if(cardInitialize3DSSoapEngineResponse.connectionStatus != 1){
			
		}else{
			return cardInitialize3DSSoapEngineResponse;
		}
		
		// Status 5 means one re-login and one repeat; a repeat with status 1 fills paymentId as
		// described above.
		if(cardInitialize3DSSoapEngineResponse.status == 5){
			if(soapEngine.autoLogin(cardInitialize3DSSoapEngineResponse) == false) return cardInitialize3DSSoapEngineResponse;
			
			cardInitialize3DSSoapEngineResponse = cardsInitialize3DSPart(cardId, soapEngine);
		}
		
		/* Return processed response */
		return cardInitialize3DSSoapEngineResponse;
		
	}
	
	/**
	 * Sends one initialize3DS request. Besides the status, it reads payment_id and page_content
	 * only when the status is 1.
	 */
	private CardsInitialize3DSSoapEngineResponse cardsInitialize3DSPart(String cardId, SoapEngine soapEngine){
		// Create request
        SoapObject request = soapEngine.createSoapRequest("initialize3DS");
        
        // Adding parameters...
        request.addProperty("token", 	soapEngine.getSessionToken());
        // Here the card goes out under the name cardId, not id as in most other calls in this
        // class.
        request.addProperty("cardId", 	cardId);
        
        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        // Create response
        CardsInitialize3DSSoapEngineResponse cardsInitialize3DSSoapEngineResponse = new CardsInitialize3DSSoapEngineResponse();

        // Create HTTP call object
        HttpTransportSE transportSE = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);
		
		/* Turn on debugging */
		if(Log.ON) transportSE.debug = true;
		
        try{
        	transportSE.call(soapEngine.getUrl(), envelope);
        }catch (Exception exception){
        	if(Log.ON) Log.w(TAG, exception);
        	SoapEngine.handleException(cardsInitialize3DSSoapEngineResponse, exception);
			return cardsInitialize3DSSoapEngineResponse; 
        }finally{
        	SoapEngine.dumpConnectionLogs(transportSE);
        }
        
        try{
        	SoapObject respLevel1 = SoapEngine.getSoapObjectFromEnvelope(envelope);
        	cardsInitialize3DSSoapEngineResponse.status = Integer.parseInt(respLevel1.getPropertyAsString("status"));
        	// Here connectionStatus is set right after the status is parsed, before the status-1
        	// fields are read.
        	cardsInitialize3DSSoapEngineResponse.connectionStatus = 0;
        	
        	/* Status OK */
        	if(cardsInitialize3DSSoapEngineResponse.status == 1){
            	// payment_id must be numeric text. If it is not, parseInt throws
            	// NumberFormatException, which the SoapFault catch below does not handle.
            	cardsInitialize3DSSoapEngineResponse.paymentId = Integer.parseInt(respLevel1.getPropertyAsString("payment_id"));
            	
            	try{
            		// page_content is optional. A value read as null stays null, and an absent
            		// property throws into the catch, which also leaves null, so null covers both
            		// cases.
            		if(respLevel1.getPropertyAsString("page_content") == null){
            			cardsInitialize3DSSoapEngineResponse.pageContent = null;
            		}else{
            			cardsInitialize3DSSoapEngineResponse.pageContent = respLevel1.getPropertyAsString("page_content");
            		}
            	}catch (Exception e) {
            		// This debug line is written whatever Log.ON is set to, unlike the guarded
            		// calls elsewhere in this class.
            		Log.d(TAG, "page_content not found in cardinitialize3ds response");
            		cardsInitialize3DSSoapEngineResponse.pageContent = null;
				}
            }else{
            	// Any status other than 1 clears pageContent, so callers can test it for null
            	// without checking the status first.
            	cardsInitialize3DSSoapEngineResponse.pageContent = null;
            }
        }catch (SoapFault soapFault){
        	if(Log.ON) Log.w(TAG, soapFault);
        	SoapEngine.handleException(cardsInitialize3DSSoapEngineResponse, soapFault);
        	return cardsInitialize3DSSoapEngineResponse;
          }
        
        
		return cardsInitialize3DSSoapEngineResponse;
	}

	/**
	 * Changes a card's MPIN from the old value to the new one, using the shared token check and
	 * single status-5 retry.
	 */
	public CardsChangeMPINSoapEngineResponse cardsChangeMPIN(String cardId, String old_cvc2, String new_cvc2, SoapEngine soapEngine){
		/* Debug info */
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		CardsChangeMPINSoapEngineResponse cardsChangeMPINSoapEngineResponse = new CardsChangeMPINSoapEngineResponse();
		
		/* Check token */
		if(soapEngine.getTokenLastUsageTime() + 10*60*1000 <  System.currentTimeMillis()){
			if(soapEngine.autoLogin(cardsChangeMPINSoapEngineResponse) == false) return cardsChangeMPINSoapEngineResponse;
		}
		
		/* Call actual CHANGE MPIN part */
		cardsChangeMPINSoapEngineResponse = cardsChangeMPINPart(cardId, old_cvc2, new_cvc2, soapEngine);
		
		/* Return or repeat if needed */
		if(cardsChangeMPINSoapEngineResponse.connectionStatus != 1){
			
		}else{
			return cardsChangeMPINSoapEngineResponse;
		}
		
		if(cardsChangeMPINSoapEngineResponse.status == 5){
			if(soapEngine.autoLogin(cardsChangeMPINSoapEngineResponse) == false) return cardsChangeMPINSoapEngineResponse;
			
			cardsChangeMPINSoapEngineResponse = cardsChangeMPINPart(cardId, old_cvc2, new_cvc2, soapEngine);
		}
		
		/* Return processed response */
		return cardsChangeMPINSoapEngineResponse;
		
	}
	
	private CardsChangeMPINSoapEngineResponse cardsChangeMPINPart(String cardId, String old_cvc2, String new_cvc2, SoapEngine soapEngine){
		// Create request
        SoapObject request = soapEngine.createSoapRequest("cardChangeMpin");
        
        
        // Adding parameters...
        request.addProperty("token", 		soapEngine.getSessionToken());
        request.addProperty("id", 			cardId);
        // old_cvc2 and new_cvc2 are sent under the property names old_mpin and new_mpin.
        request.addProperty("old_mpin", 	old_cvc2);
        request.addProperty("new_mpin", 	new_cvc2);
        
        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        // Create response
        CardsChangeMPINSoapEngineResponse cardsChangeMPINSoapEngineResponse = new CardsChangeMPINSoapEngineResponse();

        // Create HTTP call object
        HttpTransportSE transportSE = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);

        try{
        	transportSE.call(soapEngine.getUrl(), envelope);
        }catch (Exception exception){
        	if(Log.ON) Log.w(TAG, exception);
        	SoapEngine.handleException(cardsChangeMPINSoapEngineResponse, exception);
			return cardsChangeMPINSoapEngineResponse; 
        }
        
        try{
	        SoapObject respLevel1 = SoapEngine.getSoapObjectFromEnvelope(envelope);
	        // Only the status is parsed; a non-numeric value throws NumberFormatException out of
	        // this method.
	        cardsChangeMPINSoapEngineResponse.status = Integer.parseInt(respLevel1.getPropertyAsString("status"));
	        cardsChangeMPINSoapEngineResponse.connectionStatus = 0;
        }catch (SoapFault soapFault){
        	if(Log.ON) Log.w(TAG, soapFault);
        	SoapEngine.handleException(cardsChangeMPINSoapEngineResponse, soapFault);
        	return cardsChangeMPINSoapEngineResponse;
          }  
        
		return cardsChangeMPINSoapEngineResponse;
	}
	
	
	/**
	 * Completes 3DS for a card with the given payment id, cvc and mpin. pares is added only when
	 * it is not null.
	 */
	public CardsVerify3DSSoapEngineResponse cardsVeryfy3DS(	String card_id,
															int payment_id,
															String cvc,
															String mpin,
															String pares,
															SoapEngine soapEngine){
		/* Debug info */
		if(Log.ON) Log.logCurrentMethodName(TAG);
		
		CardsVerify3DSSoapEngineResponse cardsVerify3DSSoapEngineResponse = new CardsVerify3DSSoapEngineResponse();
		
		/* Check token */
		if(soapEngine.getTokenLastUsageTime() + 10*60*1000 <  System.currentTimeMillis()){
			if(soapEngine.autoLogin(cardsVerify3DSSoapEngineResponse) == false) return cardsVerify3DSSoapEngineResponse;
		}
		
		/* Call actual verify 3DS part */
		cardsVerify3DSSoapEngineResponse = cardsVerify3DSPart(card_id, payment_id, cvc, mpin, pares, soapEngine);
		
		/* Return or repeat if needed */
		if(cardsVerify3DSSoapEngineResponse.connectionStatus != 1){
			
		}else{
			return cardsVerify3DSSoapEngineResponse;
		}
		
		// On status 5 the retry sends the same payment id, cvc, mpin and pares after the re-login.
		if(cardsVerify3DSSoapEngineResponse.status == 5){
			if(soapEngine.autoLogin(cardsVerify3DSSoapEngineResponse) == false) return cardsVerify3DSSoapEngineResponse;
			
			cardsVerify3DSSoapEngineResponse = cardsVerify3DSPart(card_id, payment_id, cvc, mpin, pares, soapEngine);
		}
		
		/* Return processed response */
		return cardsVerify3DSSoapEngineResponse;
		
	}
	
	/**
	 * Sends one cardVerify3DS request and parses only its status, with a connection dump in the
	 * finally block.
	 */
	private CardsVerify3DSSoapEngineResponse cardsVerify3DSPart(String card_id, int payment_id, String cvc, String mpin, String pares, SoapEngine soapEngine){
		// Create request
        SoapObject request = soapEngine.createSoapRequest("cardVerify3DS");
        
        
        // Adding parameters...
        request.addProperty("token", 		soapEngine.getSessionToken());
        request.addProperty("card_id", 		card_id);
        // The int payment_id is boxed to an Integer property; the envelope serializes it as a
        // number rather than a string.
        request.addProperty("payment_id", 	payment_id);
        
        request.addProperty("cvc", 			cvc);
        request.addProperty("mpin", 		mpin);
        // A null pares leaves the property out of the request entirely instead of sending an empty
        // value.
        if(pares != null) request.addProperty("pares", 			pares);
        
        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        // Create response
        CardsVerify3DSSoapEngineResponse cardsVerify3DSSoapEngineResponse = new CardsVerify3DSSoapEngineResponse();

        // Create HTTP call object
        HttpTransportSE transportSE = new HttpTransportSE(soapEngine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);
		
		/* Turn on debugging */
		if(Log.ON) transportSE.debug = true;
		
        try{
        	transportSE.call(soapEngine.getUrl(), envelope);
        }catch (Exception exception){
        	if(Log.ON) Log.w(TAG, exception);
        	SoapEngine.handleException(cardsVerify3DSSoapEngineResponse, exception);
			return cardsVerify3DSSoapEngineResponse; 
        }finally{
        	SoapEngine.dumpConnectionLogs(transportSE);
        }
        
        try{
	        SoapObject respLevel1 = SoapEngine.getSoapObjectFromEnvelope(envelope);
	        // Status and connectionStatus are set together only after the status parses, so a
	        // SoapFault leaves the fields exactly as handleException sets them.
	        cardsVerify3DSSoapEngineResponse.status = Integer.parseInt(respLevel1.getPropertyAsString("status"));
	        cardsVerify3DSSoapEngineResponse.connectionStatus = 0;
        }catch (SoapFault soapFault){
        	if(Log.ON) Log.w(TAG, soapFault);
        	SoapEngine.handleException(cardsVerify3DSSoapEngineResponse, soapFault);
        	return cardsVerify3DSSoapEngineResponse;
          }  
        
		return cardsVerify3DSSoapEngineResponse;
	}
}
