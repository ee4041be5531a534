/*
 * Entry screen offering two paths, organisation and consumer, each reachable from a main label and
 * an info label. initControls finds the four labels, applies the custom font to them and shows the
 * logo as a circular bitmap. setEventListener then wires the clicks. The organisation labels open
 * OrganisationActivity and finish this screen. The consumer labels open RegisterTypeActivity and
 * leave this screen on the back stack.
 */
package com.telvavan.dnc.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.common.ImageUtil;

public class LandingActivity extends Activity {

    TextView btnConsumer,btnOrganisation,btnConsumerInfo,btnOrganisationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        initControls();
        // Listeners are attached after initControls because they use the views it assigns.
        setEventListener();
    }

    private void initControls(){

        btnConsumer = (TextView)findViewById(R.id.btnConsumer);
        btnOrganisation = (TextView)findViewById(R.id.btnOrganisation);

        btnConsumerInfo= (TextView)findViewById(R.id.btnConsumerInfo);
        btnOrganisationInfo = (TextView)findViewById(R.id.btnOrganisationInfo);

        ImageView imgTopBanner = (ImageView)findViewById(R.id.imgTopBanner);
        // The logo is decoded from resources and replaced by the result of
        // ImageUtil.getCircularBitmap before it is displayed.
        Bitmap bitBanner = BitmapFactory.decodeResource(getResources(), R.drawable.dnclogo);
        bitBanner = ImageUtil.getCircularBitmap(bitBanner);
        imgTopBanner.setImageBitmap(bitBanner);

        FontUtil.getInstance(getAssets()).setCustomFont(btnConsumer);
        FontUtil.getInstance(getAssets()).setCustomFont(btnOrganisation);
        FontUtil.getInstance(getAssets()).setCustomFont(btnConsumerInfo);
        FontUtil.getInstance(getAssets()).setCustomFont(btnOrganisationInfo);
    }

    private void setEventListener() {

        btnOrganisation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LandingActivity.this, OrganisationActivity.class);
                startActivity(intent);
                // Finishing here means pressing back from the organisation screen does not return
                // to this one.
                finish();

            }
        });
        // Has the same target as btnOrganisation, so either label leads to the organisation flow.
        btnOrganisationInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LandingActivity.this, OrganisationActivity.class);
                startActivity(intent);
                finish();

            }
        });

        btnConsumer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LandingActivity.this, RegisterTypeActivity.class);
                // There is no finish here, so pressing back from registration returns to this
                // screen.
                startActivity(intent);

            }
        });
        btnConsumerInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LandingActivity.this, RegisterTypeActivity.class);
                startActivity(intent);

            }
        });
    }

}
