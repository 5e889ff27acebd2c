/*
 * Groups the string keys and integer codes that activities share: intent extra names, activity
 * result codes, request codes for started activities and dialog ids. Each nested class is its own
 * namespace, so FIRST_USER has a different value in each.
 */
package pl.tallatia.api.core;

public class TallaTiaApiConsts
{
	/**
	 * The writer and the reader of an extra must use the same key, so changing a value here
	 * changes what readers find in the intent.
	 */
	public static final class IntentExtra
	{
		public final static String INTENT_EXTRA_PHONE = "phone";

		public final static String INTENT_EXTRA_REDIRECT_URL = "rediredt_url";

		public final static String INTENT_EXTRA_EMAIL = "email";

		public final static String INTENT_EXTRA_NAME = "name";
		public final static String INTENT_EXTRA_SURNAME = "surname";
		public final static String INTENT_EXTRA_ACCEPT_MAILING = "accept_mailing";

		public final static String INTENT_EXTRA_CARD = "card";
		public final static String INTENT_EXTRA_CARD_LIST = "card_list";
		public final static String INTENT_EXTRA_CARD_ADDED = "card_added";
	}

	/**
	 * Values start at 1, clear of the platform's RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final class ResultCode
	{
		public final static int PHONE_CHARGE_AGAIN = 1;

		/**
		 * Błąd wykonania operacji.
		 */
		public final static int RESULT_FAIL = 2;

		public final static int FIRST_USER = 3;
	}

	/**
	 * Passed when starting an activity for a result and matched on return to tell which request
	 * finished.
	 */
	public static final class RequestCode
	{
		public final static int CREATE_ACCOUNT = 1001;
		public final static int ADD_CARD = 1002;
		public final static int PICK_CONTACT = 1002;
		public final static int SELECT_CARD = 1003;
		public final static int PHONE_CHARGE_RESULT = 1004;
		public final static int REGISTER = 1005;
		public final static int CARD_AUTH = 1006;
		public final static int FIRST_USER = 1007;
		public final static int MASTERPASS = 1008;
	}

	public static final class DialogId
	{
		/**
		 * Wyświetlic okno z danymi numeru telefonu
		 */
		public final static int PHONE_NUMBER = 1001;

		/**
		 * Wyświetlic okno dodawania/edycji tokena logowania.
		 */
		public final static int LOGIN_TOKEN = 1002;

		/**
		 * Wysłać ponownie token logowania.
		 */
		public final static int LOGIN_TOKEN_SEND_AGAIN = 1003;

		/**
		 * Wyświetlic okno postępu.
		 */
		public final static int PROGRESS_DIALOG = 1004;

		public final static int FIRST_USER = 1005;
	}
}
