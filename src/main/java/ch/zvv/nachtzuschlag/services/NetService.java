/*
 * Sends one JSON request over HTTPS per incoming intent and reports the outcome back to the caller
 * through a Messenger. onCreate copies the configured timeout and base URL into fields, and the
 * static sendRequest reads the URL from the shared static field. onHandleIntent checks the extras
 * and the network, then picks the type to parse the answer into: a String, or the runtime class of
 * the RESPONSE_CLASS parcelable. It then sends back a Bundle holding either the parsed response or
 * a ServerException. sendRequest posts the request as JSON with a hash-based Authorization header
 * and reads the body from the input or error stream. It parses that body into the wanted class, or
 * else into a ServerException, which it throws.
 */
package ch.zvv.nachtzuschlag.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.utils.ConfigManager;
import ch.zvv.nachtzuschlag.utils.ServiceUtils;
import ch.zvv.nachtzuschlag.utils.StaticResources;
import ch.zvv.nachtzuschlag.webservice.beans.ServerException;
import ch.zvv.nachtzuschlag.webservice.enums.ServerExceptionType;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NetService extends IntentService {
	private final static String LOG_TAG = "NetService";
	
    /**
     * Intent's EXTRA fields
     */
    public final static String REQUEST_DATA = "request_data";
    public final static String REQUEST_TYPE = "request_type";
    public final static String RESPONSE_HANDLER = "response_handler";
    
    public final static String RESPONSE_CLASS = "response_class";    
    public final static String RESPONSE_CLASS_STRING = "response_class_string";
    
    public final static String RESP_ID = "resp_id";
    
    /**
     * Intent's EXTRA fields in Bundle
     */
   public final static String RESPONSE = "response";
   public final static String ERROR = "error";
   
   public static final String IMPORT_COUPON = "ImportCoupon";
    
    public final static String REGISTER_CUSTOMER_REQUEST = "RegisterCustomer";
    
    /**
     * Fixed when the class loads: in test mode the method name without SMS is used, otherwise the
     * normal one.
     */
    public final static String SEND_CODE_REQUEST = 
    		StaticResources.IS_TEST_MODE?
    				"SendCodeWithoutSMS"
    		:
    			"SendCode"
    		;
    
    public final static String CHECK_CODE_REQUEST = "CheckCode"; 
    
    public final static String RESET_USER_REQUEST = "ResetUser";
    
    public final static String GET_APP_TOKEN_REQUEST = "GetAppToken";
    
    public final static String REQUEST_NIGHT_SUPPLEMENT_REQUEST = "RequestNightSupplement";
    
    public final static String CHECK_NIGHT_SUPPLEMENT_REQUEST = "CheckNightSupplement";
    
    public final static String REQUEST_NIGHT_SUPPLEMENT_BILLING_STEP1 = "RequestNightSupplementMobileInternetBillingStep1";
    public final static String REQUEST_NIGHT_SUPPLEMENT_BILLING_STEP2 = "RequestNightSupplementMobileInternetBillingStep2";
    
    public final static String CONFIRM_NIGHT_SUPPLEMENT_RECIEVED_REQUEST = "ConfirmNightSupplementReceived";
    
    public final static String GET_SPECIAL_DAYS = "GetSpecialDays";
    public final static String SAVE_DATATRANS_DATA = "SavePaymentData"; 
    public static final String USE_COUPON = "UseCoupon";
    
    
    public final static String CHANGE_PIN = "ChangePIN";
    public final static String SAVE_USER_DATA = "SaveUserData";
    public final static String RETRIEVE_USER_DATA = "RetrieveUserData";
    
    public final static String GET_ACCESS_CODE_REQUEST = "GetAccessCodeForTEST";
        
    public final static String AUTH_NAME = StaticResources.AUTH_USER;
    
    public final static String COUPON_VALUE = "CouponValue";
    
    /**
     * The method name is appended directly, so the value must end with a slash, e.g. base +
     * "CheckCode". onCreate overwrites this default, so a static sendRequest call made before any
     * service instance exists still uses it.
     */
    public static String HTTPS_BASE_URL = "https://service-test.example/dispatcher/AppService.svc/";
                                              
    
    private static ConfigManager conf;
    
    /**
     * Milliseconds, used as both the connect and the read timeout of each request.
     */
    private int requestTimeout;
    
    
    public NetService(String name) {
        super(name);
    }
    
    /**
     * Android creates services through a no-argument constructor; the empty string is only the
     * worker thread's name.
     */
    public NetService(){
        super("");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        conf = ConfigManager.getInstance(getBaseContext());
        requestTimeout = conf.getRequestTimeout();
        // Runs after the config lookup above, so every later sendRequest in this process uses the
        // configured URL.
        HTTPS_BASE_URL = conf.getRequestUrl();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	

    	Parcelable req = intent.getParcelableExtra(REQUEST_DATA);
    	
    	
        String reqType = intent.getStringExtra(REQUEST_TYPE);
        // Only the runtime class of this extra matters: it tells Jackson which type to parse, and
        // its contents are ignored.
        Object parcelableExtra = intent.getParcelableExtra(RESPONSE_CLASS);
        
		boolean isString = intent.getBooleanExtra(RESPONSE_CLASS_STRING,false);
        
		// Swapping in a String makes sendRequest parse into String.class, and the reply below is
		// then stored with putString instead of putParcelable.
		if(isString)   parcelableExtra = new String();
		
        Messenger respHandler = intent.getParcelableExtra(RESPONSE_HANDLER);
        // Copied into message.what so the receiving handler can tell replies apart; -1 when the
        // caller set none.
        int respId = intent.getIntExtra(RESP_ID, -1);
        
        Object resp = null;
        ServerException error = null;
        
        // When a required extra is missing, the problem is only logged and no message is sent, so
        // the caller gets no reply at all.
        if(req == null){
            Log.e(LOG_TAG, "request is null");
        } else if(reqType == null){
            Log.e(LOG_TAG, "request type is null");
        } else if(parcelableExtra == null){
            Log.e(LOG_TAG, "responseClass is null");
        } else if(respHandler == null){
            Log.e(LOG_TAG, "responseHandler is null");
        } else {
            
            ConnectivityManager connec = 
                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo ni = connec.getActiveNetworkInfo();
            
            // A connection that is still coming up also passes; if it fails, the request ends in
            // the IOException branch.
            if ((ni != null) && (ni.isConnectedOrConnecting())) {
                try {
                	
                    resp = sendRequest(reqType, req, parcelableExtra.getClass(), requestTimeout);
                    
                } catch(JsonProcessingException exc){
                    Log.e(LOG_TAG, Log.getStackTraceString(exc), exc);
                    error = new ServerException();
                    error.setName(ServerExceptionType.IOException);
                    error.setDetails(getString(R.string.err_bad_json));
                } catch(IOException exc){
                    Log.e(LOG_TAG, Log.getStackTraceString(exc), exc);
                    error = new ServerException();
                    error.setName(ServerExceptionType.IOException);
                    error.setDetails(getString(R.string.err_communication_failed));
                } catch(ServerException exc){
                    error = exc;                    
                }
            } else {
                error = new ServerException();
                error.setName(ServerExceptionType.IOException);
                error.setDetails(getString(R.string.no_nework));
            }
            
            // Both keys are always written: on failure RESPONSE holds null, and on success ERROR
            // holds null.
            Message message = new Message();
            message.what = respId;
            Bundle data = new Bundle();
            
            if(isString)
            	data.putString(RESPONSE, (String)resp);
            else
            	data.putParcelable(RESPONSE, (Parcelable)resp);
            
            data.putParcelable(ERROR, error);
            
            message.setData(data);
            
            try {
                // A RemoteException means the receiving side is gone; it is only printed and the
                // reply is lost.
                respHandler.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns an instance of responseClass that the caller must cast. If the body does not fit
     * that class, the server's error is thrown as a ServerException.
     */
    public static Object sendRequest(String requestMethod, Object data, Class responseClass, int timeout) 
    		throws IOException, ServerException, JsonProcessingException{
        HttpsURLConnection con = null;
        boolean flag = false;
        InputStream in = null;
        OutputStream out = null;
        
        ObjectMapper om = new ObjectMapper();
              
        try {
            URL url = new URL(HTTPS_BASE_URL + requestMethod);
            con = (HttpsURLConnection) url.openConnection();
            
            con.setRequestMethod("POST");
            con.setConnectTimeout(timeout);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setReadTimeout(timeout);
            con.setRequestProperty("Content-type", "application/json; charset=utf-8");
            			
            // The hash covers a separate serialisation of data, so the body written below must
            // serialise to the same JSON text for the header to match it.
            con.setRequestProperty("Authorization", AUTH_NAME + ":" + ServiceUtils.hash(om.writeValueAsString(data)));  
 
            // The header properties have to be set before this call, because opening the output
            // stream connects and later header changes are rejected.
            out = con.getOutputStream();
         
            om.writeValue(out, data);
            
            Log.e(LOG_TAG, requestMethod);
            
            
            out.flush();
            
            String line;
            in = null;
            
            // For HTTP error statuses getInputStream throws, so the error stream is read instead
            // and its JSON can still be parsed into a ServerException.
            try {
                in = con.getInputStream();
                if(in == null){
                    in = con.getErrorStream();
                }
            } catch(IOException exc){
                Log.e(LOG_TAG, con.getResponseCode() + " " + con.getResponseMessage());                
                in = con.getErrorStream();
            }
            if(in == null){
                throw new IOException("input stream is null");
            }
            
            // Lines are joined without separators; for JSON this is harmless, because raw line
            // breaks occur only as whitespace between tokens.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            
            // If the body does not match responseClass, it is parsed again as a ServerException
            // and thrown. If that parse also fails, its JsonProcessingException goes out through
            // the IOException clause, and onHandleIntent turns it into err_bad_json.
            try{
                return om.readValue(sb.toString(), responseClass);
            } catch(JsonProcessingException exc){
                Log.e(LOG_TAG, exc.getMessage());
                throw om.readValue(sb.toString(), ServerException.class);
                
            }
        } catch(ServerException exc){
            throw exc;
        } catch(IOException exc){
            Log.e(LOG_TAG, con.getResponseCode() + " " + con.getResponseMessage() + " " + exc.getMessage());
            throw exc;
        } catch(Exception exc){
            Log.e(LOG_TAG, Log.getStackTraceString(exc));
            throw new IOException(exc.getMessage());
        } finally {
            if(flag){
                in.close();
            }
            if(out != null){
                out.close();
            }
            if(con != null){
                con.disconnect();
            }
        }
        
    }
}
