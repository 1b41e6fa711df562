package com.raldanex.ovoweb.intro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.util.ToastUtils;
import com.raldanex.ovoweb.views.ImageIntroView;

/**
 * Runtime permission requests only exist from API 23 (Android 6.0) on; below that,
 * hasAllPermissions skips the check.
 */
@TargetApi(23)
public class PermissionsActivity extends AppCompatActivity {


    /**
     * Every entry must be granted. A single denial makes hasAllPermissions false and closes this
     * screen without starting the intro.
     */
    public static String[] REQUIRED_PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.VIBRATE,
            android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
            android.Manifest.permission.WAKE_LOCK,
            android.Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
    };


    private static int PERMISSION_REQUEST_CODE = 1;


    /**
     * Returns true on pre-6.0 devices, where permissions are granted at install time.
     */
    public static boolean hasAllPermissions(Activity activity)
    {
        // Any version lower than 6.0 dont need this check
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Loop though required permissions
            for(String permission : REQUIRED_PERMISSIONS)
            {
                // Any result other than PERMISSION_GRANTED counts as missing.
                if( ContextCompat.checkSelfPermission(activity,permission) != PackageManager.PERMISSION_GRANTED)// Check if a permission is missing
                {
                    return false; // Return, don't need to continue
                }
            }
        }
        //we have all permissions
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //Show the intro image behind the permission dialog
        FrameLayout frameLayout = new FrameLayout(this);
        // The intro image stays behind the system permission dialog so the screen is not blank
        // while it is open.
        this.setContentView(frameLayout);
        ImageIntroView imageIntroView = new ImageIntroView(this);
        imageIntroView.setImageResource(R.drawable.intro);
        frameLayout.addView(imageIntroView);

        //Request permissions
        ActivityCompat.requestPermissions(this,REQUIRED_PERMISSIONS,PERMISSION_REQUEST_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if( requestCode == PERMISSION_REQUEST_CODE)
        {
            boolean granted = false;
            // Android returns empty arrays when the request is interrupted, so an empty or
            // mismatched result counts as a denial.
            if (grantResults.length > 0 && permissions.length == grantResults.length) {
                for (int i=0;i<permissions.length;i++) {


                    if( grantResults[i] == PackageManager.PERMISSION_GRANTED)// This permission was granted
                    {
                        granted = true;
                    }else{

                        // This permission was denied
                        granted = false;
                    }
                    if(!granted)// Permission required has not been granted
                    {
                        // Stopping at the first denial keeps granted false. Otherwise a later
                        // granted entry would overwrite it.
                        break;// Break loop and exit, can't continue
                    }
                }
            } else {
                // Permission request was cancelled or returned mismatched results
                granted = false;
            }


            if( granted )// All permissions were granted
            {
                Intent intentRun = new Intent(this, IntroActivity.class);
                startActivity(intentRun);
            }else{
                //Some permissions are missing
                ToastUtils.show(this,"App requires all permissions");
            }
            //Either started the intro, or closing due to missing permissions
            finish();
        }
    }
}
