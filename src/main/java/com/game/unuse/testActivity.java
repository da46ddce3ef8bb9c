/*
 * A standalone screen for testing the billing helper without Unity. onCreate sets up the helper
 * with the product IDs and a callback, then builds one button that buys the first product. The
 * callback logs every result and only acts on a successful purchase, which it consumes. Billing
 * results with request code 10001 go to the helper, and the helper is shut down in onDestroy.
 */
package com.game.unuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.game.google.GooglePayCB;
import com.game.google.GooglePayHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class testActivity extends Activity{
	private static String base64EncodedPublicKey = 
			"YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * The order matters because the button always buys the entry at index 0.
     */
    private String[] productIdArray = new String[] {
            "com.celery.car.cityracing.coins1",
			"com.celery.car.cityracing.coins2",
			"com.celery.car.cityracing.coins3",
			"com.celery.car.cityracing.nitr1",
			"com.celery.car.cityracing.nitr2",
			"com.celery.car.cityracing.nitr3",
			"com.celery.car.cityracing.911",
			"com.celery.car.cityracing.v8",
			"com.celery.car.cityracing.ferrari",
			"com.celery.car.cityracing.veneno",
			"com.celery.car.cityracing.huayra",
			"com.celery.car.cityracing.agera",
			"com.celery.car.cityracing.paints",
			"com.celery.car.cityracing.lycan",
			"com.celery.car.cityracing.ssc",
			"com.celery.car.cityracing.gift1",
			"com.celery.car.cityracing.gift2",
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The helper is set up before initView runs, so it is ready before the button can start a
    	// purchase.
    	GooglePayHelper.getInstance().init(this, base64EncodedPublicKey, productIdArray, new GooglePayCB() {
			@Override
			public void PayResult(GooglePayFlag flag, String result) {
				Log.i("Pay", "flag = "+  flag + ", reslut = " + result);
				// A successful purchase is consumed at once, using itemType, data and signature
				// from the result JSON. Any later flag, including the consume result, is only
				// logged.
				if (GooglePayFlag.PaySuccess == flag){
					JSONObject object;
					try {
						object = new JSONObject(result);
						GooglePayHelper.getInstance().consumerOrder(object.getString("itemType"), object.getString("data"), object.getString("signature"));
					} catch (JSONException e) {
						// If the success payload can't be parsed, it is only printed and the order
						// stays unconsumed.
						e.printStackTrace();
					}
				}
			}
		});
    	
    	initView();
    }
   
    @Override  
    public void onDestroy() {  
    	super.onDestroy();  
    	GooglePayHelper.getInstance().exit(); 
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays false when the code is not 10001 or the helper does not handle the result. In
		// either case the superclass receives it.
		boolean result = false;
		//支付请求码
        if (10001 == requestCode){
        	result = GooglePayHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        
        if (!result)
        	super.onActivityResult(requestCode, resultCode, data);
	}
	
    private void initView(){
    	LinearLayout root = CreateDefaultLayout(this);
    	Button tmpButton = CreateButton(this, "购买物品");
    	tmpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buys productIdArray[0] as an inapp item, with 401 as the extra data.
				GooglePayHelper.getInstance().purchase(productIdArray[0], "inapp", "401");
			}
		});
    	root.addView(tmpButton);
    	setContentView(root);
    }
	
	private LinearLayout CreateDefaultLayout(Context ctx) {
		LinearLayout root = new LinearLayout(ctx);
		// The root fills the window and stacks its children vertically. FILL_PARENT is the older
		// name for MATCH_PARENT.
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		root.setLayoutParams(rootParams);
		root.setOrientation(LinearLayout.VERTICAL);
		return root;
	}

	private Button CreateButton(Context ctx, String text) {
		Button btn = new Button(ctx);
		btn.setText(text);
		// Buttons span the full width but are only as tall as their text.
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(btnParams);

		return btn;
	}
}
