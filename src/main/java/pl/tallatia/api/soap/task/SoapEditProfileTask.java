/*
 * Sends a profile edit request off the UI thread and reports the server's status code to a
 * SoapEditProfileListener. The constructor copies the seven profile values out of
 * SoapEditProfileData. onPreExecute clears the cancel flag and signals start, and doInBackground
 * passes the values to SoapEngine.editProfile. onPostExecute signals the end and then picks one
 * status callback.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.SoapEngineResponse;
import pl.tallatia.api.soap.data.SoapEditProfileData;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapEditProfileListener;

public class SoapEditProfileTask extends AsyncTask<Void,Void,SoapEngineResponse> {
        private String phone;
        private String email;
        private String firstName;
        private String lastName;
        private String street;
        private String city;
        private String zipCode;
        private boolean isCanceled = false;
        private SoapEditProfileListener soapEditProfileListener;
        /**
         * Taken from TallatiaApiEngine when the task object is created, not when it runs.
         */
        private SoapEngine soapEngine = TallatiaApiEngine.getSoapEngine();
    
        /**
         * The values are read from data once, here, so changes made to that object after
         * construction do not reach the request; data must not be null.
         */
        public SoapEditProfileTask (SoapEditProfileListener soapEditProfileListener,SoapEditProfileData data) {
            this.soapEditProfileListener = soapEditProfileListener;
            this.phone = data.getPhone();
            this.email = data.getEmail();
            this.firstName = data.getFirstName();
            this.lastName = data.getLastName();
            this.street = data.getStreet();
            this.city = data.getCity();
            this.zipCode = data.getZipCode();
        }
    
        /**
         * Only sets a flag. The background call still runs and onPostExecute still calls
         * onTaskEnd, but the status callbacks are skipped.
         */
        public void cancelTask() {
            isCanceled = true;
        }
    
        @Override
        public void onPreExecute() {
            // Resets the flag at start, so a cancelTask() called before execute() has no effect:
            // cancel, then execute, still ends in a status callback.
            isCanceled = false;
            soapEditProfileListener.onTaskStart();
        }
    
        @Override
        protected SoapEngineResponse doInBackground(Void... params) {
            return soapEngine.editProfile(this.phone,this.email,this.firstName,this.lastName,this.street,this.city,this.zipCode);
        }
        
        @Override
        protected void onPostExecute(SoapEngineResponse result) {
            soapEditProfileListener.onTaskEnd();
            // Assumes a non-null response. Codes without a case, such as 4, fall to default and
            // call onUnexpectedError.
            if (!isCanceled) {
                switch (result.getStatus()) {
                case 1:
                    soapEditProfileListener.onStatusOk();
                    break;
                case 2:
                    soapEditProfileListener.onStatusPhoneAlreadyInDb();
                    break;
                case 3:
                    soapEditProfileListener.onStatusInvalidPhoneFormat();
                    break;
                case 5:
                    soapEditProfileListener.onStatusSessionExpired();
                    break;
                case 6:
                    soapEditProfileListener.onStatusEmailAlreadyInDb();
                    break;
                case 7:
                    soapEditProfileListener.onStatusInvalidEmailFormat();
                    break;
                case 8:
                    soapEditProfileListener.onStatusNoDataToEdit();
                    break;
                default:
                    soapEditProfileListener.onUnexpectedError();
                    break;
                }
            }
        }
}
