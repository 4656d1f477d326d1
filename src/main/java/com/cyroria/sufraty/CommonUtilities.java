package com.cyroria.sufraty;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
	
    // give your server registration url here
	
	static final String SERVER_URL = "http://www.recipes.example/gcm_server_php/register.php"; 

    
    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID"; 
    

    
    /**
     * Tag used on log messages.
     */
    static final String TAG = "AndroidHive GCM";
 
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.androidhive.pushnotifications.DISPLAY_MESSAGE";
 
    /**
     * Key under which displayMessage stores the text; receivers read the same key.
     */
    static final String EXTRA_MESSAGE = "message";
 
    /**
     * Notifies UI to display a message.
     * 
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // The action string must match the one a receiver registers for, or the broadcast reaches
        // nobody.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
       
    }

	
}
