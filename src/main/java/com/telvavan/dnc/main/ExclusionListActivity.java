/*
 * Lists the stored SMS exclusions and lets the user go add one. onCreate binds an
 * ExclusionListAdapter to the list view, wires the top bar's Back button to finish and its Add
 * button to open AddExclusionActivity, and then loads the data. onResume loads the data again, so
 * entries added on the other screen appear when the user returns.
 */
package com.telvavan.dnc.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.data.SMSExclusionAdapter;
import com.telvavan.dnc.entity.SMSExclusion;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseActivity;
import com.telvavan.dnc.uc.ExclusionListAdapter;

import java.util.ArrayList;

public class ExclusionListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    Button btnBack,btnAdd;

    ArrayList<SMSExclusion> arrExclusion;
    ExclusionListAdapter exclusionListAdapter;
    ListView listviewType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusion_list);

        ApplicationTopBar objTopBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
        objTopBar.setTitle(getResources().getString(R.string.ExclusionListKey));

        exclusionListAdapter = new ExclusionListAdapter(this);
        listviewType = (ListView)findViewById(R.id.listview_type);
        listviewType.setAdapter(exclusionListAdapter);

        btnBack = (Button) findViewById(R.id.btnBack);
        objTopBar.setLeftButtonTitle(getResources().getString(R.string.BackKey));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnAdd = (Button) findViewById(R.id.btnNext);
        objTopBar.setRightButtonTitle(getResources().getString(R.string.AddKey));
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add screen is started without finishing this one, so returning from it
                // triggers onResume and a reload.
                Intent objIntent = new Intent(getApplicationContext(),AddExclusionActivity.class);
                startActivity(objIntent);

            }
        });


        initContent();
    }

    private void initContent(){
        // The data adapter needs its context field set before getAllExclusionList is called.
        SMSExclusionAdapter smsExclusionAdapter = new SMSExclusionAdapter();
        smsExclusionAdapter.context = this;
        arrExclusion = smsExclusionAdapter.getAllExclusionList();
        // Whatever getAllExclusionList returns is kept in arrExclusion and also handed to the list
        // adapter.
        exclusionListAdapter.addExclusions(arrExclusion);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this runs after onCreate's own call, so the data is loaded twice then.
        initContent();
    }
}
