/*
 * Shows saved logos one per page in a ViewPager backed by LogoAdapter and shares the logo on the
 * page currently shown through a send intent.
 */
package ixrelin.logomaker3d;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

public class MyLogos extends Activity implements View.OnClickListener{
	
	ViewPager logoPage;
	LogoAdapter myLogoAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylogos);
		myLogoAdapter=new LogoAdapter(this);
		findViewById(R.id.share).setOnClickListener(this);
		logoPage=findViewById(R.id.logopager);
		logoPage.setAdapter(myLogoAdapter);
	}
	

	/**
	 * Shares the file LogoAdapter returns for the current page index; any NullPointerException
	 * while building the intent becomes a toast instead.
	 */
	@Override
	public void onClick(View view) {
		try{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myLogoAdapter.getCurrentImage(logoPage.getCurrentItem())));
		intent.setType("image/jpeg");
		startActivity(intent);
		}catch(NullPointerException ex){
			Toast.makeText(getApplicationContext(), "Nothing to share", Toast.LENGTH_LONG).show();
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

}
