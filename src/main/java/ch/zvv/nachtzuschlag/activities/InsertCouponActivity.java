/*
 * Imports a coupon from the link that opened this activity. The coupon number is parsed from the
 * intent's data URI and combined with preference values into an ImportCouponRequest. That request
 * goes to NetService with a Messenger for the reply, while a spinner covers the wait. On a named
 * server error the handler shows the details and returns to MainActivity. Otherwise it starts a
 * coupon-list refresh and shows the server's title and text in a dialog. A URI that can't be
 * parsed ends the activity with a toast.
 */
package ch.zvv.nachtzuschlag.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.services.AsyncTaskParams;
import ch.zvv.nachtzuschlag.services.GetCouponsListAsyncTask;
import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.utils.StaticResources;
import ch.zvv.nachtzuschlag.webservice.beans.ImportCouponRequest;
import ch.zvv.nachtzuschlag.webservice.beans.ImportCouponResponse;
import ch.zvv.nachtzuschlag.webservice.beans.ServerException;
import ch.zvv.nachtzuschlag.widget.SpinnerPopUp;

import com.flurry.android.FlurryAgent;

public class InsertCouponActivity extends Activity {
    private Activity activity = InsertCouponActivity.this;
    
    /**
     * Sent as resp_id and matched against msg.what in the reply handler.
     */
    public static final int IMPORT_COUPON = 6;
    
    private Dialog loadingDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileCouponApplication.clearLogcat();
        
        showLoadingSpinner();
        
        Uri uri = getIntent().getData();
        String uriString = uri.toString();
        String couponNumber = null;
        try {
	        // Coupon number is either a query parameter or the fourth path segment
	        if (uriString.indexOf("couponNumber") > 0) {
		        uriString = uriString.split("[?]")[1];
		        String[] params = null;
		        if (uriString.contains("&")) {
		        	params = uriString.split("&");
		        }
		        else {
		        	params = new String[] { uriString };
		        }
		        for (String param : params) {
			        String[] paramStr = param.split("=");
			        if (paramStr[0].equalsIgnoreCase("couponNumber")) {
				        couponNumber = paramStr[1];
			        }
		        }
	        }
	        else {
	        	couponNumber = uriString.split("/")[3];
	        }
        }
        catch(Exception e) {
        	Toast.makeText(activity, "Unable to retrieve coupon number from url", Toast.LENGTH_SHORT).show();
        	hideLoadingSpinner();
        	activity.finish();
        	return;
        }

        Intent intent = new Intent(activity,NetService.class);
        ImportCouponRequest req = new ImportCouponRequest(MobileCouponModule.getInstance().getPreferences().getServiceID()
              ,""+MobileCouponModule.getInstance().getPreferences().getVersion(), MobileCouponModule.getInstance().getPreferences().getPhone(), 
              MobileCouponModule.getInstance().getPreferences().getAuthGuid(), couponNumber, MobileCouponModule.getInstance().getPreferences().getAppToken());
        
        intent.putExtra("request_data" , req);
        intent.putExtra("request_type" , "ImportCoupon");
        intent.putExtra("response_class" , new ImportCouponResponse());
        intent.putExtra("resp_id" , IMPORT_COUPON);
        // The service reply is delivered through this Messenger, whose Handler is the netHandler
        // field below.
        intent.putExtra("response_handler", netHandler);
        activity.startService(intent);
        
        
    }
    
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, StaticResources.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        MobileCouponApplication.writeLogcat("InsertCouponActivity");
    }
    
    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and may show toasts and dialogs.
     */
    private Messenger  netHandler = new Messenger(new Handler()
    {
          @Override
          public void handleMessage(Message msg)
          {
        	  hideLoadingSpinner();
        	ServerException e = (ServerException) msg.getData().getSerializable("error");
              // An error only counts when it has a name. Its details are then shown, and the user
              // is sent to MainActivity.
              if ( e != null && e.getName() != null){
                  Toast.makeText(activity, e.getDetails(), Toast.LENGTH_LONG).show();
                  activity.finish();
                  Intent intent = new Intent(activity, MainActivity.class);
                  activity.startActivity(intent);
              }
              else {
            	  switch (msg.what) {
	                case IMPORT_COUPON:
	                	ImportCouponResponse r = msg.getData().getParcelable("response");

	            		// Starts a coupon-list refresh in the background while the result dialog
	            		// is shown.
	            		new GetCouponsListAsyncTask().execute(new AsyncTaskParams(activity));
	                	
	    				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
	 					alertDialogBuilder.setTitle(r.getTitle());
	 					// The dialog is not cancelable, so OK is the only way out; it finishes
	 					// this activity and opens MainActivity.
	 					alertDialogBuilder.setMessage(r.getText()).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
	 						@Override
	 						public void onClick(DialogInterface dialog,int id) {
	 								activity.finish();
	 				                Intent intent = new Intent(activity, MainActivity.class);
	 				                activity.startActivity(intent);
	 							dialog.dismiss();
	 						}
	 					});
	 					AlertDialog alertDialog = alertDialogBuilder.create();
	 					alertDialog.show();
	                	break;
            	  }
              }
          }
    });
    
    private void showLoadingSpinner () {
    	// Dismisses any earlier spinner first, so a second call does not leave an unreachable
    	// dialog on screen.
    	hideLoadingSpinner();
    	loadingDialog = new SpinnerPopUp(activity);
    	loadingDialog.show();
    }
    
	private void hideLoadingSpinner () {
    	// Does nothing if no spinner was created or it is already dismissed.
    	if (loadingDialog != null && loadingDialog.isShowing()) {
    		loadingDialog.dismiss();
    	}
	}
}
