/*
 * Shows one image full screen, loaded through Picasso from a URL passed as "image_url" or, when
 * that extra is absent, from a file path passed as "image_uri". A placeholder appears until
 * loading finishes; if neither extra is present, the view keeps whatever the layout gives it.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ShowFullPicActivity extends Activity {

	private ImageView iv_image;
	private Picasso picassoImageLoader;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requesting to turn the title OFF
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.showfullpic_layout);
        
        picassoImageLoader = Picasso.with(this);
        
        iv_image = (ImageView) findViewById(R.id.iv_Image);
        
        try{
		        // The URL extra wins. When both extras are set, the file path is ignored.
		        if (getIntent().getStringExtra("image_url") != null){
		        	picassoImageLoader
				    .load(getIntent().getStringExtra("image_url"))
				    .placeholder(R.drawable.defaultpic)
				    .into(iv_image);	
		        }
		        else if (getIntent().getStringExtra("image_uri") != null){
		        	picassoImageLoader
				    .load(new File(getIntent().getStringExtra("image_uri")))
				    .placeholder(R.drawable.defaultpic)
				    .into(iv_image);	
		        }
        	}catch(Exception e){
        		// Reached only by exceptions thrown while the request is built here, not by
        		// failures during Picasso's background load.
        		Toast.makeText(ShowFullPicActivity.this, "error downloading image.", Toast.LENGTH_LONG).show();
        		e.printStackTrace();
        	}
    }
	
}
