/*
 * Lists in-app products from the Play Store billing service and runs their purchase. Binding in
 * onCreate leads to onServiceConnected, which calls initData; that queries SKU details on a worker
 * thread, fills mProducts and hands onLoadDone to mHandler so the list gets a ProductAdapter. The
 * row button or the confirm dialog calls onPurchase, which launches the buy flow with request code
 * 7398. onActivityResult checks the returned developer payload, sets the tread_lightly pref and,
 * when the screen was started with ON_DONE_LOGIN, continues into onShouldLogin.
 */
package com.lannefen.ui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.Pref;
import com.lannefen.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends BaseActivity {

	/**
	 * Intent extra key read in onCreate to choose what follows a successful purchase:
	 * ON_DONE_LOGIN routes to onShouldLogin, and any other value does nothing more.
	 */
	public static final String ON_DONE = "ondone";
	public static final int ON_DONE_NOTHING = -1;
	public static final int ON_DONE_LOGIN = 2;
	
	private int mOnDone = ON_DONE_NOTHING;

	private IInAppBillingService mService;
	
	/**
	 * Receives the billing binder. Product loading starts only here, so the list stays empty
	 * (getCount is 0) until the bind completes, and mService is null until then.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	       
	   	initData();
	   }
	};

	private ArrayList<JSONObject> mProducts;
	private ProductAdapter mAdapter;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A launch intent without extras makes getExtras return null; the exception is logged and
		// mOnDone keeps ON_DONE_NOTHING.
		try { mOnDone = getIntent().getExtras().getInt(ON_DONE, ON_DONE_NOTHING); }
		catch (Exception e) { Logger.l(e); }
		
		// Setting the package limits the implicit intent to the Play Store app, and
		// BIND_AUTO_CREATE starts the service if it is not running.
		bindService(new
				Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				mServiceConn, Context.BIND_AUTO_CREATE);
		
		
		initLayout();
	}
	
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_shop;
	}

	@Override
	   public void onDestroy() {
	       super.onDestroy();
	       if (mServiceConn != null) {
	           unbindService(mServiceConn);
	       }
	   }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean val;
		
		switch (item.getItemId()) {
            // The Up arrow enabled in initLayout behaves like Back.
            case android.R.id.home:
                onBackPressed();
                val = true;
            	break;
            	
            default:
            	val = super.onOptionsItemSelected(item);
            	break;
			}
		
		return val;
	}
	
	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	       // 7398 matches the request code passed to startIntentSenderForResult in onPurchase.
	       // Other requests are ignored, as are result codes other than RESULT_OK.
	       if (requestCode == 7398) {
	           int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
	           String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	           String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

	           if (resultCode == RESULT_OK) {
	               try {
	            	   // Missing purchase data makes the JSONObject constructor throw, so control
	            	   // lands in the catch and the purchase error dialog is shown.
	            	   JSONObject jo = new JSONObject(purchaseData);
	            	   String sku = jo.getString("productId");
	            	   String devPayload = jo.getString("developerPayload");
	            	   
	            	   // The payload must equal the value onPurchase sent with getBuyIntent. A
	            	   // mismatch is turned into an exception, so nothing is unlocked.
	            	   if (!devPayload.contentEquals(App.encryptPassword("airborne"))) throw new Exception("are you threatning me??");
	            	   
	            	   // The unlock flag is stored before tracking and navigation, so it stays set
	            	   // even if a later step throws.
	            	   Pref.setPrefBoolean("tread_lightly", true);
	            	   mApp.trackEvent("purchase", sku, "", 0L);
	            	   
	            	   if (mOnDone == ON_DONE_LOGIN) onShouldLogin();
	                   
	           	} catch(Exception e) {
	           		App.showErrorDialog(this, R.string.app_name, R.string.error_purchase);
	               e.printStackTrace();
	           	}
	           }
	       }
	   }
	
	private void onShouldLogin() {
		// When already logged in, the screen goes straight to MainActivity. Otherwise a dialog
		// asks: Yes opens LoginActivity and No opens MainActivity, and each button finishes this
		// screen.
		if (mApp.isLoggedIn()) {
			startActivity(new Intent(this, MainActivity.class));
	   		finish();
	   		
	   		finishWizard();
   			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.should_login_now); 
		builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			startActivity(new Intent(ShopActivity.this, LoginActivity.class));
		   	finish();
			}
		});
		
		builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			startActivity(new Intent(ShopActivity.this, MainActivity.class));
			finish();
			}
		});
		
		builder.show();
	}
	
	private void finishWizard() {
	}

	private void initLayout() {
		// Set ActionBar options
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setIcon(R.drawable.ic_action_basket_white);

		mListView = (ListView) findViewById(R.id.listView);
	}

	private void initData() {
		// Only feature_pack is requested, so the returned details can describe only that SKU.
		ArrayList<String> skuList = new ArrayList<String> ();
		skuList.add("feature_pack");
		
		final Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		
		// Runs off the main thread because getSkuDetails is a blocking binder call. mService is
		// read here, so the connection must still be up.
		new Thread(new Runnable() { public void run() { try {
      	Bundle skuDetails = mService.getSkuDetails(3,
      						getPackageName(), "inapp", querySkus);
      	
      	int response = skuDetails.getInt("RESPONSE_CODE");
      	// Any non-zero response leaves mProducts unchanged and skips onLoadDone, so the list stays
      	// empty.
      	if (response == 0) {
      	   ArrayList<String> responseList
      	      = skuDetails.getStringArrayList("DETAILS_LIST");
      	   mProducts = new ArrayList<JSONObject>();
      	   
      	   // Each entry is one SKU's details as a JSON string. A malformed entry aborts the loop
      	   // through JSONException, and onLoadDone is then not posted.
      	   for (String thisResponse : responseList) {
      	      JSONObject object = new JSONObject(thisResponse);
      	      
      	      String sku = object.getString("productId");
      	      mProducts.add(object);
      	   }
      	   
    	    mHandler.post(new Runnable() { public void run() { onLoadDone(); } });
      	}
  	} catch(RemoteException e) { e.printStackTrace(); } catch (JSONException e) { e.printStackTrace(); } } } ).start();
	}

	/**
	 * Runs through mHandler after mProducts is filled. A fresh adapter is set each time rather
	 * than notifying an old one.
	 */
	private void onLoadDone() {
	    mAdapter = new ProductAdapter();
	    mListView.setAdapter(mAdapter);
	}
	
	
	private void onPurchase(String sku) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), 
					sku, "inapp", App.encryptPassword("airborne"));
			
			// A non-zero code is routed through BillingException, whose constructor shows any
			// dialog or does any unlock itself; the catch below only logs it.
			if (buyIntentBundle.getInt("RESPONSE_CODE") != 0) throw new BillingException(buyIntentBundle.getInt("RESPONSE_CODE"), sku);
			
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			
			final IntentSender intentSender = pendingIntent.getIntentSender();

			startIntentSenderForResult(intentSender, 7398, new Intent(), Integer.valueOf(0),
					Integer.valueOf(0), Integer.valueOf(0));
		} catch (RemoteException e) { e.printStackTrace(); App.showErrorDialog(this, R.string.app_name, R.string.error_purchase); } catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
			App.showErrorDialog(this, R.string.app_name, R.string.error_purchase);
		} catch (BillingException e) { e.printStackTrace(); 
		}
	}
	
	/**
	 * Constructing this has side effects. Codes 5 and 6 show the purchase error dialog. Code 7 on
	 * feature_pack sets tread_lightly and runs onShouldLogin. Codes 1 to 4 and any other value do
	 * nothing.
	 */
	private class BillingException extends Exception {
		public BillingException(int response_code, final String sku) {
			switch(response_code) {
			case 1: break;
			case 2: break;
			case 3: break;
			case 4: break;
			case 5: // fall to 6:
			case 6:
				App.showErrorDialog(ShopActivity.this, R.string.app_name, R.string.error_purchase);
				break;
			case 7:
				if (sku.equalsIgnoreCase("feature_pack")) {
					Pref.setPrefBoolean("tread_lightly", true);
					onShouldLogin();
				}
				break;
			}
		}
	}
	
	private class ProductAdapter extends BaseAdapter {
		public ProductAdapter() { }

		@Override
		public int getCount() { return mProducts == null ? 0 : mProducts.size(); }

		@Override
		public JSONObject getItem(int i) { return mProducts.get(i); }

		@Override
		public long getItemId(int i) { return i; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.list_item_card_shop, null);
			
			JSONObject json = getItem(position);
			
			try {
			final String sku = json.getString("productId");
			// The title from the service has the literal parenthesized suffix removed before
			// display.
			String title = json.getString("title").replace(" (LANNEFEN)", "");
			String desc = json.getString("description");
			String price = json.getString("price");
			
			((TextView) view.findViewById(R.id.title)).setText(title);
			((TextView) view.findViewById(R.id.description)).setText(desc);
			((TextView) view.findViewById(R.id.price)).setText(price);
			
			
			// Both the button and a tap on the row lead to onPurchase. The row tap first asks in a
			// dialog, and only for feature_pack.
			view.findViewById(R.id.purchase_btn).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { onPurchase(sku); } } );
			
			view.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { if (sku.equalsIgnoreCase("feature_pack")) {
				AlertDialog.Builder b = new AlertDialog.Builder(ShopActivity.this);

			b.setTitle("Lannefen's Premium Pack");
			b.setMessage("Lannefen's Premium Pack lets you sync your watchlist episodes, disable reminders for specific shows, and customize when the app will notify on new episodes.");
			b.setPositiveButton("Buy now", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { onPurchase(sku); } });
			b.setNegativeButton("Nevermind...", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { } });
			b.show();
			} } } );
			} catch (JSONException je) { je.printStackTrace(); }
			
			return view;
		}
		
	}

}
