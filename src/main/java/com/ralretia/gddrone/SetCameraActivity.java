/*
 * A settings screen toggles two capture options that live on the shared application object: single
 * versus multi photo mode, and a delay flag. onCreate registers the activity with the application,
 * finds the four image views, and paints them from the current flags. It then makes itself the
 * click listener for all of them. Each toggle click first flips the flag on the application and
 * then repaints, so yellow always marks the active choice and white the inactive one. Because the
 * flags are kept on the application rather than here, they carry over between visits to this
 * screen.
 */
package com.ralretia.gddrone;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class SetCameraActivity extends Activity implements View.OnClickListener{
    private TachApplication tachApp; 
    private ImageView signle_photo,mutil_photo,delay;
    private ImageView back_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_camera);
        tachApp = TachApplication.getInstance();
        // Registering lets TachApplication.exit finish this screen along with the others.
        tachApp.addActivity(this);
        initViews();
        setListener();
    }
    private void initViews(){
        signle_photo =(ImageView)this.findViewById(R.id.single_photograph);
        mutil_photo =(ImageView)this.findViewById(R.id.muti_photograph);
        delay = (ImageView)this.findViewById(R.id.delay);
        back_btn = (ImageView)this.findViewById(R.id.iv_back_Main);
        // Painting happens before any listener is attached, so the icons already match the stored
        // flags when the screen first shows.
        setMutil_photo();
        setDelay();
    }
    private void setListener(){
        signle_photo.setOnClickListener(this);
        mutil_photo.setOnClickListener(this);
        delay.setOnClickListener(this);
        back_btn.setOnClickListener(this);
    }

    /**
     * Exactly one of the two photo icons is yellow: multi when the flag is true, single when it is
     * false.
     */
    private void setMutil_photo(){
        if(tachApp.isMutilPhoto()){
            mutil_photo.setColorFilter(Color.YELLOW);
            signle_photo.setColorFilter(Color.WHITE);
        }else{
            mutil_photo.setColorFilter(Color.WHITE);
            signle_photo.setColorFilter(Color.YELLOW);
        }
    }

    private void  setDelay(){
        if(tachApp.isDelay()){
            delay.setColorFilter(Color.YELLOW);
        }else{
            delay.setColorFilter(Color.WHITE);
        }
    }

    /**
     * Flips the stored mode rather than setting it to a fixed value; the caller repaints
     * afterwards.
     */
    private void handleMutilPhoto(){
        if(tachApp.isMutilPhoto()){
            tachApp.setMutilPhoto(false);
        }else{
            tachApp.setMutilPhoto(true);
        }
    }

    private void handleDelay(){
        if(tachApp.isDelay()){
            tachApp.setDelay(false);
        }else{
            tachApp.setDelay(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both photo icons call the same toggle, so a tap on either one switches the mode,
            // even a tap on the icon that is already yellow, and then both icons are repainted.
            case R.id.single_photograph:
                handleMutilPhoto();
                setMutil_photo();
                break;
            case R.id.muti_photograph:
                handleMutilPhoto();
                setMutil_photo();
                break;
            case R.id.iv_back_Main:
                this.onBackPressed();
                break;
            // Delay is independent of the photo mode and only recolours its own icon.
            case R.id.delay:
                handleDelay();
                setDelay();
                break;
            default:
                break;
        }
    }

}
