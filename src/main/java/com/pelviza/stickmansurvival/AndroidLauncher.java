/*
 * Hosts the libGDX game in a full-screen Android activity, with the game view and a bottom-centred
 * banner ad sharing one RelativeLayout. The game receives this activity as its
 * IActivityRequestHandler. Its showAds and showInter calls only post message codes to the handler,
 * which changes the ad views on the thread that created it. The banner joins the layout only once
 * an ad has loaded. The interstitial reuses the banner's AdRequest and is reloaded after every
 * show request.
 */
package com.pelviza.stickmansurvival;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AndroidLauncher extends AndroidApplication implements View.OnClickListener,IActivityRequestHandler {

	private static final String APP_API_KEY = "YOUR_APP_API_KEY";
	private static final String LOCATION_CODE = "inapp";
	private static final String LOCATION_CODE_VIDEO = "video";

	/**
	 * Message codes read by the handler's switch, so they must stay distinct.
	 */
	private final int HIDE_ADS = 0;
	private final int SHOW_ADS = 1;
	private final int SHOW_INTER = 2;

	RelativeLayout layout;
	int W;
	int H;
	
	RelativeLayout.LayoutParams adParams;
	AdRequest request;
	AdView adMob;
	

	private InterstitialAd inter;

	/**
	 * Opens the URL in whatever app handles ACTION_VIEW for it.
	 */
	public void openURL(String url){
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layout = new RelativeLayout(this);
		
		// Android requires window features to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Passing this activity lets the game call back into showAds.
		View gameView = initializeForView(new StickmanSurvival(this));

		layout.addView(gameView);		
		AddAdMob();
		
		setContentView(layout);

	}

	
	
	public void AddAdMob(){
		int w = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int h = RelativeLayout.LayoutParams.WRAP_CONTENT;
		adParams = new RelativeLayout.LayoutParams(w,h);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		request = new AdRequest.Builder().build();
		
		adMob = new AdView(this);
		adMob.setAdUnitId("YOUR_AD_UNIT_ID");
		adMob.setAdSize(AdSize.BANNER);
		adMob.loadAd(request);
		// The interstitial loads in the background now so it can be ready when showInter is first
		// called.
		inter = new InterstitialAd(this);
		inter.loadAd(request);
		// onAdLoaded can fire again when the banner refreshes. The listener removes the banner
		// before re-adding it because Android rejects adding a view that already has a parent.
		adMob.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		        // Attach the banner at the bottom of the layout once an ad is available
		        layout.removeView(adMob);
		        layout.addView(adMob, adParams);
		    }

		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		    }
		});
	
	}
	
	
	public void AddLeadBolt(){
		
		
	}
	
	@Override
	public void showAds(boolean show) {
		// The call may come from the game's render thread, so the visibility change is handed to
		// the handler rather than done here.
		handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS);
	}

	public void showInter(){
		handler.sendEmptyMessage(SHOW_INTER);	
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread building the activity, which is the
	 * main thread, so the view changes run there.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case HIDE_ADS:
				adMob.setVisibility(View.GONE);
				break;
			case SHOW_ADS:
				adMob.setVisibility(View.VISIBLE);
				break;			
			case SHOW_INTER:
				// If the interstitial is not ready, the request is dropped, and loadAd still runs
				// so a later call can succeed.
				if(inter.isLoaded())inter.show();
				inter.loadAd(request);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
	}
	public void OpenLink(){
		String url = "https://play.google.com/store/apps/details?id=com.pelviza.mergecars";
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


}
