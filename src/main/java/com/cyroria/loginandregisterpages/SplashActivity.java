/*
 * Launch screen that hosts SplashFragment and goes straight to MainActivity when the stored login
 * status is 1. onCreate publishes the instance in the static currentActivity, so
 * RegisterWithFaceBookActivity can finish it after registering. It then adds or recovers the
 * fragment, runs the login check, and logs a Base64 SHA digest of each of the app's signing
 * signatures.
 */
package com.cyroria.loginandregisterpages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.cyroria.Utilities.ConnectionDetector;
import com.cyroria.sufraty.MainActivity;
import com.cyroria.sufraty.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends FragmentActivity {
	/**
	 * Reassigned on every onCreate and never cleared here, so it keeps pointing at the last
	 * created instance even after that instance has finished.
	 */
	public static SplashActivity currentActivity;
    private SplashFragment facebookFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentActivity = this;
        // Start loading facebook fragment
        if (savedInstanceState == null) {
            facebookFragment = new SplashFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, facebookFragment)
                    
                    .commit();
        } else {
        	facebookFragment = (SplashFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        // Runs after the fragment is added, so a logged-in user sees the splash finish at once.
        checkUserLogin();
        try {
            // If this package name is not installed, NameNotFoundException is caught and nothing
            // is logged.
            PackageInfo info = getPackageManager().getPackageInfo("com.cyroria.sufraty",PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" selects SHA-1 in the standard Java providers; a fresh digest is made for
                // each signature.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
     
    // Check for login
    // if the stored login status is 1 start the main activity other wise wait for user
    private void checkUserLogin(){
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	// Defaults to -1 when nothing is stored; only exactly 1 counts as logged in, so any other
    	// stored status leaves the user on the splash screen.
    	int loginStatus = pref.getInt("status", -1);
    	if(loginStatus==1){
    	 Intent loginintent = new Intent(this,MainActivity.class);
		 	startActivity(loginintent);
		 	finish();
    	}
    }
    /*
    * Shows the splash layout only while connected to the internet.
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// If spalshlayout is not in the current view tree, the exception is swallowed and the
    	// result is still passed on below.
    	try{
    		ConnectionDetector conDetector = new ConnectionDetector(getBaseContext());
    		if(conDetector.isConnectingToInternet()){
    			findViewById(R.id.spalshlayout).setVisibility(View.VISIBLE);
    		}else{
    			findViewById(R.id.spalshlayout).setVisibility(View.GONE);
    		}
    	}catch(Exception ex){}
        // FragmentActivity dispatches results to its fragments, so this call lets SplashFragment
        // receive them.
        super.onActivityResult(requestCode, resultCode, data);
    }   
}
