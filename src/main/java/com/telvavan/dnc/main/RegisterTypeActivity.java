/*
 * Shows the screen where the user picks how to register. It has a top bar, a list of three rows
 * built on this screen, and a tappable text that opens a web page in the browser. onCreate
 * attaches the adapter and the click listener before initContent fills the list. A tap on any row
 * after the first opens RegisterDNCActivity with the chosen method's index.
 */
package com.telvavan.dnc.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.entity.ParamEntity;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseActivity;
import com.telvavan.dnc.uc.RegisterTypeAdapter;

import java.util.ArrayList;

public class RegisterTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	ListView listviewType;
	RegisterTypeAdapter registerTypeAdapter;
	TextView txtMoreInfo;
	ArrayList<ParamEntity> types;
	Button btnMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register_type);
		
		ApplicationTopBar objTopBar = (ApplicationTopBar)findViewById(R.id.top_bar_application);

		objTopBar.setTitle(getResources().getString(R.string.RegisterDNCKey));
		
		registerTypeAdapter = new RegisterTypeAdapter(this);
		
        listviewType = (ListView) findViewById(R.id.listview_type);
        
        listviewType.setAdapter(registerTypeAdapter);
        
        listviewType.setOnItemClickListener(this);
        
        SharedPreferences cacheContent = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
        String strDateAgreeTOS = cacheContent.getString(Consts.CACHE_HASTOS,"");
   	
        txtMoreInfo = (TextView)findViewById(R.id.txtMoreInfo);
        // Opens the fixed web page through ACTION_VIEW, so the system chooses which app shows it.
        txtMoreInfo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String url = "http://www.dnc.gov.sg/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
        });
        
        initContent();
	}
	
	/**
	 * Adds the rows in display order, with the info row first, then call, then SMS. onItemClick
	 * maps list positions to method indexes, so reordering these blocks changes which method each
	 * row opens.
	 */
	private void initContent(){
		
		types = new ArrayList<ParamEntity>();
		
		// MyValue03 holds the drawable resource id of the row icon
		ParamEntity objInfo = new ParamEntity();
		// The info row sets no MyValue02, unlike the two method rows below it.
		objInfo.setMyValue01(getResources().getString(R.string.RegisterDNCInfoKey));
		objInfo.setMyValue03("2130837643");
		types.add(objInfo);
		
		ParamEntity objCall = new ParamEntity();
		objCall.setMyValue01(getResources().getString(R.string.RegisterViaCallKey));
		objCall.setMyValue02(getResources().getString(R.string.RegisterViaCallInfoKey));
		objCall.setMyValue03("2130837642");
		types.add(objCall);

		ParamEntity objSMS = new ParamEntity();
		objSMS.setMyValue01(getResources().getString(R.string.RegisterViaSMSKey));
		objSMS.setMyValue02(getResources().getString(R.string.RegisterViaSMSInfoKey));
		objSMS.setMyValue03("2130837644");
		types.add(objSMS);
				
		registerTypeAdapter.addContent(types);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the info row and opens nothing. Positions 1 and 2 are shifted down by one,
		// so tapping the SMS row at position 2 passes 1 under EXTRA_PARAM_ENTITY.
		if (position > 0){
			Bundle bundle = new Bundle();
			Intent intent = new Intent(getApplicationContext(), RegisterDNCActivity.class);
			bundle.putInt(Consts.EXTRA_PARAM_ENTITY, position - 1);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
