/*
 * Connects the Unity game to the in-app billing helper. onCreate registers the product IDs and a
 * result callback, and purchase and restoreOrder pass requests to that shared helper.
 * onActivityResult hands billing results back to the helper, and onDestroy calls exit. The
 * callback first consumes each paid order and tells the game about success only after the consume
 * step succeeds. Every result reaches Unity as a string sent to the ObjPay object.
 */
package com.game.unuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.game.google.GooglePayCB;
import com.game.google.GooglePayHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CityRacingActivity extends UnityPlayerActivity{
	private static Activity mActivity;
	//支付公钥
	private static String base64EncodedPublicKey = 
			"YOUR_BASE64_ENCODED_PUBLIC_KEY";
	//商品ID列表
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
    	mActivity = this;
    	//支付初始化
    	init(base64EncodedPublicKey, productIdArray);
    }
   
    @Override  
    public void onDestroy() {  
    	super.onDestroy(); 
    	//支付退出
    	GooglePayHelper.getInstance().exit(); 
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays false unless the helper says it handled the result. That flag decides whether the
		// superclass also gets the result.
		boolean result = false;
		//支付请求码
        if (10001 == requestCode){
        	// Only request code 10001 is offered to the helper. Any other code skips it and goes
        	// straight to the superclass.
        	result = GooglePayHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        
        if (!result)
        	super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void init(String base, String[] product){
		//初始化支付
		GooglePayHelper.getInstance().init(this, base, product, new GooglePayCB() {
			@Override
			public void PayResult(GooglePayFlag flag, String result) {
				Log.i("GooglePayment", "flag = "+  flag + ", reslut = " + result);
				// A paid order is not reported yet. Its itemType, data and signature are read from
				// the result JSON and consumed, and the game hears of it only when ConsumeSuccess
				// arrives.
				if (GooglePayFlag.PaySuccess == flag){//支付成功，消耗对应订单
					JSONObject object;
					try {
						object = new JSONObject(result);
						//将订单消耗
						GooglePayHelper.getInstance().consumerOrder(object.getString("itemType"), object.getString("data"), object.getString("signature"));
					} catch (JSONException e) {
						// If the success payload can't be parsed, it is only printed. Nothing is
						// consumed and Unity gets no message.
						e.printStackTrace();
					}
				}
				else if (GooglePayFlag.ConsumeSuccess == flag){//消耗完成,给客户端回调
					// Success always carries code 0, so Unity receives success#0.
					SendMessage(true, 0);
				}
				else{//购买出错
					try {
						JSONObject object = new JSONObject(result);
						// The error code comes from the result's code field. For example, code 7
						// sends failed#7.
						SendMessage(false, Integer.valueOf(object.getString("code")));
					} catch (JSONException e) {
						e.printStackTrace();
						// If the error payload can't be parsed, failure code 1 is sent instead.
						SendMessage(false, 1);
					}
				}
				
			}
		});
	}
	
	public void restoreOrder(){
		GooglePayHelper.getInstance().restoreOrder();
	}
	
	public void purchase(String productId, String extraData){
		Log.i("GooglePayment", "start purchase id = " + productId);
		// Always requests an inapp purchase and passes extraData to the helper as given.
		GooglePayHelper.getInstance().purchase(productId, "inapp", extraData);
	}
	
	/**
	 * Builds success#param or failed#param and sends it to the onPayResult method of the Unity
	 * object ObjPay.
	 */
	public static void SendMessage(boolean isSuccess, int param){
		if(isSuccess){
			UnityPlayer.UnitySendMessage("ObjPay", "onPayResult", "success#" + param);
		}else{
			UnityPlayer.UnitySendMessage("ObjPay", "onPayResult", "failed#" + param);
		}
	}
}
